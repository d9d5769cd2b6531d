/*
 * Validates the sign-up form and creates a Firebase Auth account. It then stores the user's
 * profile in Firestore under the new uid, signs the user out again and returns to the login
 * screen. The progress dialog stays up across both requests, and failed closes it on either
 * failure.
 */
package dz.walidabel.ego;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs a new user up: creates the account, writes Users/{uid}, sends the verification e-mail and
 * goes back to the login screen, where the account can be used once it is activated.
 */
public class RegisterActivity extends AppCompatActivity {
    private TextInputEditText fullName, address, phone, password;
    private AlertDialog mDialog5;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The dialog reuses the login layout with its own message and cannot be cancelled, so it
        // covers the form until a request finishes.
        View view = LayoutInflater.from(this).inflate(R.layout.login_dialog, null);
        TextView message = view.findViewById(R.id.alertMessage);
        message.setText("إنشاء الحساب..");
        mDialog5 = new AlertDialog.Builder(this).setCancelable(false).setView(view).create();

        fullName = findViewById(R.id.registerName);
        address = findViewById(R.id.registerEmail);
        phone = findViewById(R.id.registerPhone);
        password = findViewById(R.id.registerPassword);
        mAuth = FirebaseAuth.getInstance();

        findViewById(R.id.registerOk).setOnClickListener(v -> register());
        findViewById(R.id.registerHaveAccount).setOnClickListener(v -> {
            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
            finish();
        });
    }

    private void register() {
        String name = fullName.getText().toString().trim();
        String email = address.getText().toString().trim();
        String phonee = phone.getText().toString().trim();
        String passwordd = password.getText().toString().trim();
        // The first empty or invalid field gets the error and the focus, and nothing is sent. The
        // e-mail check only looks for an @. Passwords shorter than six characters are refused
        // before Firebase sees them, which matches Firebase Auth's own minimum.
        if (name.equals("")) {
            refuse(fullName, "ملا الخانة");
        } else if (email.equals("")) {
            refuse(address, "ملا الخانة");
        } else if (!email.contains("@")) {
            refuse(address, "الايميل غير صحيح");
        } else if (phonee.equals("")) {
            refuse(phone, "ملا الخانة");
        } else if (passwordd.equals("")) {
            refuse(password, "ملا الخانة");
        } else if (passwordd.length() < 6) {
            refuse(password, "كلمة السر فصيرة");
        } else {
            mDialog5.show();
            // A successful creation also signs the new account in, which is why getCurrentUser
            // yields its uid right away.
            mAuth.createUserWithEmailAndPassword(email, passwordd).addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    failed(task.getException());
                    return;
                }
                String uid = mAuth.getCurrentUser().getUid();
                Map<String, Object> user = new HashMap<>();
                user.put("Uid", uid);
                user.put("Name", name);
                user.put("Email", email);
                user.put("Phone", phonee);
                // Nbrt starts as the string "0", the form that PayNow parses and increments for
                // each order.
                user.put("Nbrt", "0");
                FirebaseFirestore.getInstance().collection("Users").document(uid).set(user)
                        .addOnSuccessListener(aVoid -> {
                            // Verification has to be requested while the new user is still signed
                            // in. Signing out afterwards keeps the unverified account from staying
                            // logged in. The verification request itself is not awaited.
                            mAuth.getCurrentUser().sendEmailVerification();
                            mAuth.signOut();
                            mDialog5.dismiss();
                            Toast.makeText(RegisterActivity.this, "تم إنشاء الحساب، يرجى تفعيله من الرسالة المرسلة إلى إيميلك", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                            finish();
                        }).addOnFailureListener(this::failed);
            });
        }
    }

    /**
     * Marks the field and moves focus to it, so the user sees which entry to fix.
     */
    private void refuse(TextInputEditText field, String error) {
        field.setError(error);
        field.requestFocus();
    }

    /**
     * Closes the dialog so the form can be used again, and shows the exception text.
     */
    private void failed(Exception e) {
        mDialog5.dismiss();
        Toast.makeText(RegisterActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
    }
}
