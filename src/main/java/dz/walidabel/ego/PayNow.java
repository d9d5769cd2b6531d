/*
 * Lets a user pay for one offer by attaching a photo of the payment receipt and, for game offers,
 * the account to top up. onCreate reads the offer from the Intent and shapes the form, and
 * onActivityResult keeps the chosen image. send then validates the form and chains the upload, the
 * URL lookup, the two database writes and countOrder. One progress dialog covers the whole chain:
 * the shared failure listener closes it at whichever step fails, and only the final success closes
 * the screen.
 */
package dz.walidabel.ego;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Places an order for the offer that OffersActivity hands on ("Name Of Offer", "Price Of Offer",
 * "Type Of Offer"): the receipt goes to Storage at Recus/{Tamp}, the order under "Orders" and
 * "Orders Users/{uid}", and the user's Nbrt counts it. Game orders carry the account to top up.
 */
public class PayNow extends AppCompatActivity {
    /**
     * Request code that ties the gallery result back to this screen in onActivityResult.
     */
    private static final int PICK_RECEIPT = 1;
    private String name, price, type;
    private Uri receipt;
    private ImageView receiptImage;
    private TextInputEditText accountType, adress, password;
    private AlertDialog mDialog;
    /**
     * Attached to every step of the send chain, so any failing step hides the non-cancelable
     * progress dialog and shows the exception text instead of leaving the dialog on screen.
     */
    private final OnFailureListener failure = e -> {
        mDialog.dismiss();
        Toast.makeText(PayNow.this, "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_now);
        name = getIntent().getStringExtra("Name Of Offer");
        price = getIntent().getStringExtra("Price Of Offer");
        type = getIntent().getStringExtra("Type Of Offer");
        TextView nameText = findViewById(R.id.payNowName);
        TextView priceText = findViewById(R.id.payNowPrice);
        ImageView typeImage = findViewById(R.id.payNowType);
        receiptImage = findViewById(R.id.payNowReceipt);
        accountType = findViewById(R.id.payNowAccountType);
        adress = findViewById(R.id.payNowAdress);
        password = findViewById(R.id.payNowPassword);
        nameText.setText(name);
        priceText.setText(price + " DA");
        // Only these three types get an image, and any other type keeps the layout's default.
        // Netflix also hides the account section, since send collects no account data for it.
        switch (type) {
            case "Pubg":
                typeImage.setImageResource(R.drawable.pubg);
                break;
            case "Free Fire":
                typeImage.setImageResource(R.drawable.freefire);
                break;
            case "Netflix":
                typeImage.setImageResource(R.drawable.netflix);
                findViewById(R.id.payNowAccount).setVisibility(View.GONE);
                break;
        }

        // The progress dialog is built once here and reused for each send; setCancelable(false)
        // keeps the user from dismissing it while the requests run.
        View view = LayoutInflater.from(this).inflate(R.layout.login_dialog, null);
        TextView message = view.findViewById(R.id.alertMessage);
        message.setText("إرسال الطلب..");
        mDialog = new AlertDialog.Builder(this).setCancelable(false).setView(view).create();

        findViewById(R.id.payNowPick).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_RECEIPT));
        findViewById(R.id.payNowSend).setOnClickListener(v -> send());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI leaves any earlier receipt in place.
        if (requestCode == PICK_RECEIPT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            receipt = data.getData();
            receiptImage.setImageURI(receipt);
        }
    }

    private void send() {
        // Every type other than Netflix counts as a game and must supply the three account fields,
        // while Netflix orders store empty strings for them.
        boolean game = !type.equals("Netflix");
        String accountTypeS = game ? accountType.getText().toString().trim() : "";
        String adressS = game ? adress.getText().toString().trim() : "";
        String passwordS = game ? password.getText().toString().trim() : "";
        // The checks run in order and stop at the first problem, so only one message shows at a
        // time: a missing receipt comes first, then account type, address and password.
        if (receipt == null) {
            Toast.makeText(this, "يرجى اختيار صورة وصل الدفع", Toast.LENGTH_SHORT).show();
        } else if (game && accountTypeS.equals("")) {
            accountType.setError("ملا الخانة");
            accountType.requestFocus();
        } else if (game && adressS.equals("")) {
            adress.setError("ملا الخانة");
            adress.requestFocus();
        } else if (game && passwordS.equals("")) {
            password.setError("ملا الخانة");
            password.requestFocus();
        } else {
            mDialog.show();
            // The same millisecond stamp names the receipt file Recus/{tamp} and is stored as the
            // order's Tamp, which is what lets the admin side delete the right receipt when it
            // handles the order.
            String tamp = "" + System.currentTimeMillis();
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            StorageReference reference = FirebaseStorage.getInstance().getReference("Recus").child(tamp);
            // Each step starts only after the previous one succeeds: the upload first, then the
            // download URL of the stored file, which goes into the order as Uri.
            reference.putFile(receipt).addOnFailureListener(failure).addOnSuccessListener(snapshot ->
                    reference.getDownloadUrl().addOnFailureListener(failure).addOnSuccessListener(uri -> {
                        Map<String, Object> order = new HashMap<>();
                        order.put("Type", type);
                        order.put("AccountType", accountTypeS);
                        order.put("Name", name);
                        order.put("Total", price);
                        order.put("Uri", uri.toString());
                        order.put("Tamp", tamp);
                        order.put("Uid", uid);
                        order.put("Adress", adressS);
                        order.put("Password", passwordS);
                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        // The same map is pushed to the global Orders list and to the user's own
                        // list. whenAll succeeds only when both writes do, and only then is the
                        // user's counter raised.
                        Tasks.whenAll(database.getReference("Orders").push().setValue(order),
                                database.getReference("Orders Users").child(uid).push().setValue(order))
                                .addOnFailureListener(failure).addOnSuccessListener(aVoid -> countOrder(uid));
                    }));
        }
    }

    private void countOrder(String uid) {
        DocumentReference user = FirebaseFirestore.getInstance().collection("Users").document(uid);
        user.get().addOnFailureListener(failure).addOnSuccessListener(document -> {
            Map<String, Object> map = new HashMap<>();
            // Nbrt is stored as a decimal string, so it is parsed, incremented and written back as
            // a string; for example "4" becomes "5". A value that is not a number makes parseInt
            // throw.
            map.put("Nbrt", "" + (Integer.parseInt(document.getString("Nbrt")) + 1));
            // The dialog closes and the screen finishes only after the new count is saved.
            user.update(map).addOnFailureListener(failure).addOnSuccessListener(aVoid -> {
                mDialog.dismiss();
                Toast.makeText(PayNow.this, "تم إرسال طلبك بنجاح", Toast.LENGTH_SHORT).show();
                finish();
            });
        });
    }
}
