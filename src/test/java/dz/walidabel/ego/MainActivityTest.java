/*
 * Checks MainActivity's navigation. A verified user's login must land on it with HomeFragment
 * shown and the logged flag saved. Each bottom bar item must swap the fragment in
 * fragmentContainer, and the home entries must open OffersActivity with the matching category or a
 * web page.
 */
package dz.walidabel.ego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void verifiedUserLogsInToHomeAndEachBottomItemShowsItsFragment() throws Exception {
        user("amine@mail.example", "secret1");
        // The signOut makes login(...) go through the form, so the logged preference and the
        // landing screen both come from its success path.
        FirebaseAuth.getInstance().signOut();
        MainActivity main = (MainActivity) login("amine@mail.example", "secret1");
        assertTrue(app.getSharedPreferences("seen_intro", 0).getBoolean("logged", false));
        assertTrue(shown(main) instanceof HomeFragment);

        BottomNavigationView navigation = main.findViewById(R.id.bottomNavigation);
        // Parallel arrays; Home comes last, after the container has moved away from it, so its
        // switch back is checked too.
        int[] items = {R.id.navOrders, R.id.navNotifications, R.id.navAccount, R.id.navHome};
        Class<?>[] fragments = {OrdersFragment.class, NotificationsFragment.class, AccountFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            // idle() runs before the container is read, so the selection's fragment transaction
            // has been applied.
            idle();
            assertEquals(fragments[i], shown(main).getClass());
        }
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void homeOpensEachCategoryAndTheContactPage() {
        MainActivity main = start(MainActivity.class);
        int[] entries = {R.id.purchasePubg, R.id.purchaseFreeFire, R.id.purchaseNetflix};
        // The offresType extra must equal the category text exactly, including the space in "Free
        // Fire", because offers are stored with that Category value.
        String[] types = {"Pubg", "Free Fire", "Netflix"};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // click it just made.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(OffersActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getStringExtra("offresType"));
        }
        click(main, R.id.contactMe);
        Intent page = shadowOf(app).getNextStartedActivity();
        // Only the action and the https scheme are checked, not the address.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https", page.getData().getScheme());
    }
}
