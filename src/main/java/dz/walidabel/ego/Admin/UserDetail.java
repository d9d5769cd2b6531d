/*
 * Shows a Usert passed under "User" and lets the admin send that user a custom notification. The
 * notify view opens a dialog with title, body and a radio group. Checking a radio button stores it
 * in radioButton, and Send takes the type from it. All three values must be non-empty before a
 * document is added under Notifications/{uid}/Notifications, with the same fields OrderDetail
 * writes.
 */
package dz.walidabel.ego.Admin;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import dz.walidabel.ego.R;
import dz.walidabel.ego.Usert;

import java.util.HashMap;
import java.util.Map;

public class UserDetail extends AppCompatActivity {


    private Usert user;
    private FirebaseFirestore db;
    private TextView nbrt, phone, notify;
    /**
     * Last checked button. As a field, it stays set across later openings of the dialog in the
     * same activity.
     */
    private RadioButton radioButton;

    /**
     * Written by the dialog's listeners and read in the Send handler.
     */
    private String stitle, sbody, stype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        // OrderDetail supplies this extra after loading the user's Firestore document.
        user = getIntent().getParcelableExtra("User");
        TextView fullName = findViewById(R.id.admin_fullName_user);
        TextView email = findViewById(R.id.admin_email_user);
        TextView uid = findViewById(R.id.admin_uid_user);
        phone = findViewById(R.id.admin_phone_user);
        notify = findViewById(R.id.admin_notify);
        nbrt = findViewById(R.id.admin_nbrt_user);

        fullName.setText(user.getName());
        email.setText(user.getEmail());
        uid.setText(user.getUid());
        phone.setText(user.getPhone());
        nbrt.setText(user.getNbrT());

        notify.setOnClickListener(view -> showDialogNotification());
    }

    private void showDialogNotification() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.notify);
        // Context.getDrawable(int) exists only from API 21, so older devices keep the default
        // dialog background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.dialog_background));
        }
        // Full screen width with height fitted to the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);


        TextView send = dialog.findViewById(R.id.admin_notify_send);
        TextView title = dialog.findViewById(R.id.admin_notify_title);
        TextView body = dialog.findViewById(R.id.admin_notify_body);
        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroupNotify);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radiogroup, int checkedId) {
                // Reads the checked id back from the group; for a single check this equals
                // checkedId.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                radioButton = dialog.findViewById(selectedId);
                stype = radioButton.getText().toString();

            }
        });
        send.setOnClickListener(view -> {
            // The dialog is closed before validation, so missing input shows a toast and the admin
            // has to reopen the dialog and type again.
            dialog.dismiss();
            stitle = title.getText().toString();
            sbody = body.getText().toString();
            // No type is selected until a radio button has been checked
            stype = radioButton != null ? radioButton.getText().toString() : "";

            // Only empty strings are rejected; text made of spaces passes.
            if (!stitle.equals("") && !sbody.equals("") && !stype.equals("")) {
                try {
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.login_dialog, null);
                    TextView text = dialogView.findViewById(R.id.alertMessage);
                    text.setText("إرسال الإشعار.. ");
                    AlertDialog mDialog = new AlertDialog.Builder(this).setCancelable(false).setView(dialogView).create();
                    mDialog.show();
                    // onCreate does not set db, so it is taken here before use.
                    db = FirebaseFirestore.getInstance();

                    Map<String, Object> infos = new HashMap<>();
                    infos.put("Tamp", "" + System.currentTimeMillis());
                    infos.put("Type", stype);
                    infos.put("Title", stitle);
                    infos.put("Body", sbody);

                    // Same path and field names as OrderDetail.sendNotification, so admin messages
                    // and order results land in one per-user collection.
                    db.collection("Notifications")
                            .document(user.getUid())
                            .collection("Notifications")
                            .add(infos)
                            .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                @Override
                                public void onSuccess(DocumentReference documentReference) {
                                    mDialog.dismiss();
                                    Toast.makeText(UserDetail.this, "تم إرسال الإشعار", Toast.LENGTH_SHORT).show();

                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    mDialog.dismiss();
                                    Toast.makeText(UserDetail.this, "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                } catch (Exception e) {
                    Toast.makeText(this, "" + e.toString(), Toast.LENGTH_LONG).show();
                }

            } else
                Toast.makeText(this, "برجى ملأ جمبع البيانات", Toast.LENGTH_SHORT).show();

        });

        dialog.show();
    }
}
