/*
 * Tests the three fragments a signed-in user reaches from MainActivity's bottom bar. Before each
 * test an account is created and MainActivity started. open() selects a bar item and lets the
 * fragment settle. Data is written straight into the Realtime Database or Firestore, and the
 * fragments must show it. The orders and notifications tests end by switching back to home, and
 * the notifications test checks that its list is emptied.
 */
package dz.walidabel.ego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class UserScreensTest extends AppTest {

    private String uid;
    private MainActivity main;

    @Before
    public void signedIn() {
        uid = user("amine@mail.example", "secret1");
        // MainActivity starts straight away, with the account from user(...) as the current user.
        main = start(MainActivity.class);
    }

    /**
     * Selects a bottom bar item, then idle() runs the fragment transaction and any callbacks
     * posted to the main looper.
     */
    private void open(int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(item);
        idle();
    }

    private int rows(int list) {
        // Counts adapter items, not laid-out rows.
        return ((RecyclerView) main.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void ordersListsOwnOrdersNewestFirst() {
        // Two orders of this user and one of another uid, which must not be listed; Tamp is
        // milliseconds stored as a string.
        order(uid, "1500", 1700000000000L);
        order(uid, "800", 1600000000000L);
        order("someone-else", "99", 1650000000000L);
        open(R.id.navOrders);

        // The 800 order has the older Tamp (1600000000000) but was pushed second, and it must sit
        // at row 0. "Newest first" therefore follows push order reversed, not Tamp. Prices show
        // with a leading plus and DA.
        assertEquals(2, rows(R.id.ordrsRecyclerView));
        View newest = OffersAndOrderTest.row(main, R.id.ordrsRecyclerView, 0);
        assertShown("+800 DA", newest, R.id.orderPrice);
        // The time uses the pattern dd/MM/yyyy hh:mm aa in the default time zone.
        assertShown(DateFormat.format("dd/MM/yyyy hh:mm aa", 1600000000000L).toString(), newest, R.id.orderTamp);
        assertShown("+1500 DA", OffersAndOrderTest.row(main, R.id.ordrsRecyclerView, 1), R.id.orderPrice);
        // After leaving the screen, the user's orders are removed and the looper is run, so the
        // test passes only if any update from that change does not throw.
        open(R.id.navHome);
        FirebaseDatabase.getInstance().getReference("Orders Users").child(uid).removeValue();
        idle();
    }

    private static void order(String uid, String total, long tamp) {
        Map<String, Object> order = new HashMap<>();
        order.put("Type", "Pubg");
        order.put("Name", "60 UC");
        order.put("Total", total);
        order.put("Tamp", "" + tamp);
        FirebaseDatabase.getInstance().getReference("Orders Users").child(uid).push().setValue(order);
    }

    @Test
    public void notificationsShowTheTenNewest() {
        // Twelve notifications, each Tamp one minute earlier as i grows: i=0 is the newest
        // (1700000000000) and i=11 the oldest. The list must keep the ten newest, Title 0 through
        // Title 9.
        for (int i = 0; i < 12; i++) {
            Map<String, Object> notification = new HashMap<>();
            notification.put("Tamp", "" + (1700000000000L - i * 60000L));
            notification.put("Type", "إعلام");
            notification.put("Title", "Title " + i);
            notification.put("Body", "Body " + i);
            FirebaseFirestore.getInstance().collection("Notifications").document(uid).collection("Notifications").add(notification);
        }
        // The writes are settled before the fragment first reads them.
        idle();
        open(R.id.navNotifications);

        assertEquals(10, rows(R.id.notifications_recyclerView));
        View newest = OffersAndOrderTest.row(main, R.id.notifications_recyclerView, 0);
        assertShown("Title 0", newest, R.id.notificationsTitle);
        assertShown("Body 0", newest, R.id.notificationsBody);
        assertShown("Title 9", OffersAndOrderTest.row(main, R.id.notifications_recyclerView, 9), R.id.notificationsTitle);
        // The list is kept before leaving, because switching home must empty its adapter.
        RecyclerView list = main.findViewById(R.id.notifications_recyclerView);
        open(R.id.navHome);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void accountShowsEditsAndLogsOut() {
        open(R.id.navAccount);
        View account = main.findViewById(R.id.fragmentContainer);
        // The account screen must show the account's profile; Nbrt reads "0" with no orders.
        assertShown("Amine", account, R.id.account_fullName_text);
        assertShown("amine@mail.example", account, R.id.account_email_text);
        assertShown("0550000000", account, R.id.account_phone_text);
        assertShown("0", account, R.id.account_nbrt_text);

        click(main, R.id.accountChangeInfo);
        int[] fields = {R.id.account_fullName_edit, R.id.account_email_edit, R.id.account_phone_edit};
        // After the edit button, name, email and phone are each emptied in turn while the others
        // hold "x". The ok button must set an error on the empty field.
        for (int empty : fields) {
            for (int field : fields) {
                type(main, field, field == empty ? "" : "x");
            }
            click(main, R.id.accont_ok);
            assertEquals("بردى ملا الحانة", ((TextView) main.findViewById(empty)).getError().toString());
        }
        // The stored name is unchanged, so none of the refused saves wrote anything.
        assertEquals("Amine", userDocument(uid).getString("Name"));
        type(main, R.id.account_fullName_edit, "Karim");
        type(main, R.id.account_email_edit, "karim@mail.example");
        type(main, R.id.account_phone_edit, "0660000000");
        // A complete edit writes all three values to the user document; nothing is checked about
        // the Auth account's address.
        click(main, R.id.accont_ok);
        assertEquals("Karim", userDocument(uid).getString("Name"));
        assertEquals("karim@mail.example", userDocument(uid).getString("Email"));
        assertEquals("0660000000", userDocument(uid).getString("Phone"));

        // The flag is set first so logout can be seen clearing it. Reading it back with default
        // true means it must be written as false, not just removed.
        app.getSharedPreferences("seen_intro", 0).edit().putBoolean("logged", true).commit();
        click(main, R.id.logout);
        assertFalse(app.getSharedPreferences("seen_intro", 0).getBoolean("logged", true));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
