/*
 * Gives the admin a start screen with three buttons. Two open the offer list and the order list.
 * The third logs out: it clears the logged_admin preference, signs out of Firebase and restarts
 * the login screen as the only activity of a new task.
 */
package dz.walidabel.ego.Admin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import dz.walidabel.ego.LoginActivity;
import dz.walidabel.ego.R;

/**
 * The admins' start screen: opens the offers and the orders, and logs the admin out.
 */
public class AdminPanel extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_panel);
        findViewById(R.id.adminPanelOffres).setOnClickListener(v -> startActivity(new Intent(this, Offres.class)));
        findViewById(R.id.adminPanelOrders).setOnClickListener(v -> startActivity(new Intent(this, Orders.class)));
        findViewById(R.id.adminPanelLogout).setOnClickListener(v -> {
            // The logged_admin flag lives in the seen_intro preferences, and writing false here
            // undoes the true value that an admin login leaves there.
            SharedPreferences.Editor edit = getSharedPreferences("seen_intro", MODE_PRIVATE).edit();
            edit.putBoolean("logged_admin", false);
            edit.apply();
            FirebaseAuth.getInstance().signOut();
            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TASK takes effect only together with NEW_TASK, so the two flags drop the panel
            // and everything under it, and Back cannot return to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }
}
