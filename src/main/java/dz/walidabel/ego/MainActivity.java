/*
 * Hosts the user's screens in one container and swaps in a new fragment each time an item of the
 * bottom navigation is chosen.
 */
package dz.walidabel.ego;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The user's main screen: one of the four user fragments at a time, chosen from the bottom
 * navigation. HomeFragment comes first.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navigation = findViewById(R.id.bottomNavigation);
        // Each selection builds a fresh fragment and replaces the current one, and returning true
        // marks the item as selected. Any id other than the three named ones, the home item
        // included, falls to HomeFragment.
        navigation.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.navOrders:
                    show(new OrdersFragment());
                    break;
                case R.id.navNotifications:
                    show(new NotificationsFragment());
                    break;
                case R.id.navAccount:
                    show(new AccountFragment());
                    break;
                default:
                    show(new HomeFragment());
            }
            return true;
        });
        // After a recreation the fragment manager restores the fragment that was showing, so Home
        // is added only on a first start. Adding it again would replace the restored screen.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }
}
