/*
 * Login screen for email and password accounts through FirebaseAuth. onStart reads two boolean
 * flags from the "seen_intro" preferences and skips straight to MainActivity or AdminPanel when a
 * previous login set one. In onCreate, the login button validates the input, then routes two fixed
 * admin addresses to AdminPanel and every other account to MainActivity, but only once its email
 * is verified. A successful login stores the matching flag through updateUserLogged. The screen
 * also offers a password-reset dialog and a link to registration.
 */
package dz.walidabel.ego;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import dz.walidabel.ego.Admin.AdminPanel;

public class LoginActivity extends AppCompatActivity {
    private TextInputEditText address ,password ;
    private TextView haveAccount ;
    private String email , passwordd ;
    /**
     * One progress dialog is shared by both sign-in paths. Each path shows it before calling
     * Firebase and dismisses it in every completion branch.
     */
    private AlertDialog mDialog5 ;
    private FirebaseAuth mAuth ;
    private SharedPreferences sharedprefrences;
    private Button login;
    private TextView forget;


    @Override
    protected void onStart() {
        super.onStart();
        // The preferences are assigned here, and updateUserLogged relies on that. onStart always
        // runs before any click listener can fire, so the field is set by then.
        sharedprefrences = getSharedPreferences("seen_intro", MODE_PRIVATE);
        boolean logged = sharedprefrences.getBoolean("logged", false);
        // "logged" is checked first, so if both flags are true the user lands on MainActivity
        // rather than AdminPanel.
        if (logged) {
            Intent intent = new Intent(LoginActivity.this , MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // finish() removes the login screen, so Back from the destination does not return to
            // it.
            finish();


        }else if(sharedprefrences.getBoolean("logged_admin",false)){
            Intent intent = new Intent(LoginActivity.this , AdminPanel.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
        View view = inflater.inflate(R.layout.login_dialog, null);
        TextView message = view.findViewById(R.id.alertMessage);
        message.setText("تسجيل الدخول..");

        mDialog5 = new AlertDialog.Builder(this).setCancelable(false).setView(view).create();


        address = findViewById(R.id.loginEmail);
        password = findViewById(R.id.loginPassword);
        haveAccount = findViewById(R.id.loginHaveAccount);
        forget = findViewById(R.id.forget);
        login = findViewById(R.id.loginOk);

        mAuth = FirebaseAuth.getInstance();


        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(LoginActivity.this);
                View mView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.forget_password, null);
                EditText textEmail = mView.findViewById(R.id.forgetPasswordEmail);
                Button send = mView.findViewById(R.id.forgetPasswordSend);
                mBuilder.setView(mView);
                AlertDialog dialog2 = mBuilder.create();
                dialog2.show();

                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String forget = textEmail.getText().toString();
                        // The reset address is checked in two steps: empty, then missing "@". For
                        // example, "user.mail" fails the second check, while any string containing
                        // "@" is sent to Firebase.
                        if (forget.equals("")){
                            textEmail.setError("يرجى إدخال الإيميل");
                            textEmail.requestFocus();
                        }else if (!forget.contains("@")){
                            textEmail.setError("الإيميل غير صحيح");
                            textEmail.requestFocus();
                        }else{
                            // The reset dialog closes on both success and failure, and a toast
                            // reports which happened.
                            mAuth.sendPasswordResetEmail(forget).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    dialog2.dismiss();
                                    Toast.makeText(LoginActivity.this, "لقد تم إرسال رابط إعادة تعيين كلمة السر", Toast.LENGTH_SHORT).show();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    dialog2.dismiss();
                                    Toast.makeText(LoginActivity.this, ""+e.toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        });



        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, including the password. For example, " abc123 " is sent
                // as "abc123".
                email = address.getText().toString().trim();
                passwordd = password.getText().toString().trim();
                if(email.equals("")){
                    address.setError("ملا الخانة");
                    address.requestFocus();
                }else if(passwordd.equals("")){
                    password.setError("ملا الخانة");
                    password.requestFocus();
                }else if(passwordd.length()<6){
                    password.setError("كلمة السر فصيرة");
                    password.requestFocus();
                }else if (email.equals("admin1@mail.example") || email.equals("admin2@mail.example")){
                    // admin accounts go to the admin panel instead of the main screen; Firebase checks their password
                    mDialog5.show();
                    // This admin branch skips the email-verification check that the general branch
                    // below applies.
                    mAuth.signInWithEmailAndPassword(email,passwordd).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if(task.isSuccessful()){
                                Intent intent = new Intent(LoginActivity.this , AdminPanel.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The "logged_admin" flag is saved before navigating, so the next
                                // onStart redirects to AdminPanel without asking for credentials.
                                updateUserLogged("logged_admin");
                                mDialog5.dismiss();
                                startActivity(intent);
                                finish();
                            }else{
                                mDialog5.dismiss();
                                // On a failed task getException() holds the cause, and its text is
                                // shown as-is.
                                Toast.makeText(LoginActivity.this, ""+task.getException().toString(), Toast.LENGTH_SHORT).show();                            }
                        }
                    });
                }else if (!email.contains("@")){
                    address.setError("الايميل غير صحيح");
                    address.requestFocus();
                }else{
                    mDialog5.show();
                    mAuth.signInWithEmailAndPassword(email,passwordd).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if(task.isSuccessful()){
                                mDialog5.dismiss();
                                // A verified email is required for normal users. If sign-in
                                // succeeds but the email is unverified, only a notice is shown, no
                                // flag is saved, and the user stays on this screen.
                                if(!mAuth.getCurrentUser().isEmailVerified()){
                                    new AlertDialog.Builder(LoginActivity.this).setCancelable(true).setTitle("تنبيه").setMessage("يرجى تفعيل الحساب وإعادة الدخول").create().show();
                                }else{
                                    updateUserLogged("logged");
                                    Intent intent = new Intent(LoginActivity.this , MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            }else{
                                mDialog5.dismiss();
                                Toast.makeText(LoginActivity.this, ""+task.getException().toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });



        haveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() drops the login screen, so the registration screen does not sit above
                // it in the back stack.
                startActivity(new Intent(LoginActivity.this , RegisterActivity.class));
                finish();
            }
        });
    }

    /**
     * The argument is the preference key to set, either "logged" or "logged_admin". This method
     * only ever writes true, and the logout in AccountFragment is what writes "logged" back to
     * false.
     */
    private void updateUserLogged(String logged) {
        SharedPreferences.Editor edit = sharedprefrences.edit();
        edit.putBoolean(logged, true);
        edit.apply();
        Toast.makeText(this, "تم تسجيل الدخول", Toast.LENGTH_SHORT).show();
    }
}
