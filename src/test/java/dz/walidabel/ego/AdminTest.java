/*
 * Exercises the admin side at the screen level. It covers the panel's login and logout, adding,
 * editing and deleting offers, the order list and order detail with accept and refuse, and the
 * user detail with its notification dialog. Each test seeds the Realtime Database, Firestore and
 * Storage the way the user screens write them. It then drives the views with clicks and typed text
 * and checks both what the screens list and what stays stored. The helpers lay out RecyclerViews
 * so their rows exist, and read the stores back after idling the main looper.
 */
package dz.walidabel.ego;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import dz.walidabel.ego.Admin.AdminPanel;
import dz.walidabel.ego.Admin.OrderDetail;
import dz.walidabel.ego.Admin.Offres;
import dz.walidabel.ego.Admin.Orders;
import dz.walidabel.ego.Admin.UserDetail;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminTest extends AppTest {

    /**
     * The stamp used as Tamp and receipt name for the first order in most tests.
     */
    private static final String NOON = "1699963200000";
    private String uid;

    /**
     * Each test starts with one verified, signed-in user, and the orders are placed under that
     * user's uid.
     */
    @Before
    public void account() {
        uid = user("amine@mail.example", "secret1");
    }

    @Test
    public void adminLogsInToPanelThatOpensOffersAndOrdersAndLogsOut() throws Exception {
        // The admin account is created and then signed out, so the login screen decides where it
        // leads rather than a leftover session. The test expects that screen to be AdminPanel and
        // logged_admin to be set.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("admin1@mail.example", "admin-secret");
        FirebaseAuth.getInstance().signOut();
        idle();
        Activity panel = login("admin1@mail.example", "admin-secret");
        SharedPreferences flags = app.getSharedPreferences("seen_intro", 0);
        assertTrue(panel instanceof AdminPanel);
        assertTrue(flags.getBoolean("logged_admin", false));

        click(panel, R.id.adminPanelOffres);
        assertTrue(next() instanceof Offres);
        click(panel, R.id.adminPanelOrders);
        assertTrue(next() instanceof Orders);

        click(panel, R.id.adminPanelLogout);
        assertFalse(flags.getBoolean("logged_admin", true));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // After logout, the login screen is the single activity started, it is not finishing, and
        // nothing else is queued behind it.
        Activity login = next();
        assertTrue(login instanceof LoginActivity && !login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void adminAddsEditsAndDeletesOffers() {
        // One offer exists before the screen opens, so the list starts with a row and the new
        // offer must be appended after it.
        Map<String, Object> kept = new HashMap<>();
        kept.put("Category", "Pubg");
        kept.put("Name", "60 UC");
        kept.put("Price", 250);
        FirebaseDatabase.getInstance().getReference("Admin Offers").push().setValue(kept);
        Offres offres = start(Offres.class);
        click(offres, R.id.adminAddOffre);
        Dialog sheet = ShadowDialog.getLatestDialog();
        pick(sheet, R.id.adminAddOfferSpinner, 1);
        TextView name = sheet.findViewById(R.id.adminAddOfferName);
        TextView price = sheet.findViewById(R.id.adminAddOfferPrice);
        // A name of only spaces counts as empty, so the add button must set the name error and
        // write nothing.
        name.setText("  ");
        click(sheet.findViewById(R.id.adminAddOfferAdd));
        assertEquals("بؤدى ملا الخانة", name.getError().toString());
        name.setText("60 UC");
        click(sheet.findViewById(R.id.adminAddOfferAdd));
        assertEquals("بؤدى ملا الخانة", price.getError().toString());
        // With the price still empty, the database holds only the seeded offer.
        assertEquals(asList("Pubg 60 UC 250"), offers());
        price.setText("300");
        click(sheet.findViewById(R.id.adminAddOfferAdd));
        // A valid offer closes the sheet, and spinner position 1 must store the category Free
        // Fire.
        assertFalse(sheet.isShowing());
        assertEquals(asList("Pubg 60 UC 250", "Free Fire 60 UC 300"), offers());
        assertEquals(asList("60 UC 250", "60 UC 300"), shown(offres, R.id.adminOffres));

        tap(offres, R.id.adminOffres, 1);
        Dialog change = ShadowDialog.getLatestDialog();
        // Editing row 1 with spinner position 2 must replace its category, name and price in place
        // and leave the first offer untouched.
        pick(change, R.id.changeOfferSpinner, 2);
        ((TextView) change.findViewById(R.id.changeOfferNameEdit)).setText("Netflix Month");
        ((TextView) change.findViewById(R.id.changeOfferPriceEdit)).setText("1500");
        click(change.findViewById(R.id.changeOfferButton));
        assertEquals(asList("Pubg 60 UC 250", "Netflix Netflix Month 1500"), offers());
        assertEquals(asList("60 UC 250", "Netflix Month 1500"), shown(offres, R.id.adminOffres));

        // Deleting row 1 and then row 0 empties the list, so the row index of a tap must follow
        // the rows as they are now.
        tap(offres, R.id.adminOffres, 1);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.deleteOffreButton));
        assertEquals(asList("Pubg 60 UC 250"), offers());
        assertEquals(asList("60 UC 250"), shown(offres, R.id.adminOffres));
        tap(offres, R.id.adminOffres, 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.deleteOffreButton));
        assertEquals(emptyList(), shown(offres, R.id.adminOffres));
    }

    @Test
    public void closedListsStopListening() {
        FirebaseDatabase.getInstance().getReference("Orders/o/Type").setValue("Pubg");
        FirebaseDatabase.getInstance().getReference("Admin Offers/a/Category").setValue("Pubg");
        for (Class<? extends Activity> list : asList(Orders.class, Offres.class, OffersActivity.class)) {
            Robolectric.buildActivity(list).setup().destroy();
        }
        FirebaseDatabase.getInstance().getReference("Orders").removeValue();
        FirebaseDatabase.getInstance().getReference("Admin Offers").removeValue();
        idle();
        assertNull(toast());
    }

    @Test
    public void adminAcceptsAnOrderFromTheList() throws Exception {
        // Two orders with different stamps, so accepting the first can be shown to remove only its
        // records and its receipt.
        order("Pubg", NOON);
        order("Free Fire", "1699963300000");
        Orders orders = start(Orders.class);
        assertEquals(asList("Pubg offer 250", "Free Fire offer 250"), shown(orders, R.id.adminOrdersRecyclerView));
        tap(orders, R.id.adminOrdersRecyclerView, 0);
        Activity detail = next();
        // The pattern allows two day values because the formatted stamp depends on the time zone
        // the test runs in.
        assertTrue(shows(detail, R.id.detailOrderName, R.id.detailOrderPrice, R.id.detailOrderAccountType,
                R.id.detailOrderaddress, R.id.detailOrderPassword, R.id.detailOrderTemp)
                .matches("Pubg offer 250 Facebook amine@fb.example pw123 1[45]/11/2023 .*"));

        click(detail, R.id.detailOrderAccepter);
        // Accepting writes a notification for the order's user and finishes the detail screen. It
        // deletes only that order's receipt, removes the order from both Orders and the user's
        // list, and drops its row from the open order list.
        assertTrue(notifications().get(0).getString("Body").startsWith("لقد تم قبول طلبك لحجز Pubg offer"));
        assertTrue(detail.isFinishing());
        assertFalse(stored(NOON));
        assertTrue(stored("1699963300000"));
        assertEquals(asList("1699963300000"), tamps("Orders"));
        assertEquals(asList("1699963300000"), tamps("Orders Users/" + uid));
        assertEquals(asList("Free Fire offer 250"), shown(orders, R.id.adminOrdersRecyclerView));
    }

    @Test
    public void refusingANetflixOrderShowsNoAccountAndRemovesIt() throws Exception {
        Activity detail = detail(order("Netflix", NOON));
        // Netflix orders carry no account, so all three account views must be hidden.
        for (int id : new int[]{R.id.detailOrderAccountType, R.id.detailOrderaddress, R.id.detailOrderPassword}) {
            assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        }
        click(detail, R.id.detailOrderRefuser);
        assertTrue(notifications().get(0).getString("Body").startsWith("لقد تم رفض طلبك لحجز Netflix offer"));
        assertTrue(detail.isFinishing());
        assertFalse(stored(NOON));
        assertEquals(emptyList(), tamps("Orders"));
        assertEquals(emptyList(), tamps("Orders Users/" + uid));

        // The second order reuses the stamp with its receipt already deleted, and accepting must
        // still finish and remove the order.
        detail = detail(order("Pubg", NOON));
        FirebaseStorage.getInstance().getReference("Recus").child(NOON).delete();
        click(detail, R.id.detailOrderAccepter);
        assertTrue(detail.isFinishing());
        assertEquals(emptyList(), tamps("Orders"));
    }

    @Test
    public void adminSeesTheUserOfAnOrderAndNotifiesThem() throws Exception {
        // The user name on the order detail opens UserDetail, which shows the Users document for
        // the order's uid.
        click(detail(order("Pubg", NOON)), R.id.detailOrderUserName);
        Activity user = next();
        assertTrue(user instanceof UserDetail);
        assertEquals("Amine amine@mail.example " + uid + " 0550000000 0", shows(user, R.id.admin_fullName_user,
                R.id.admin_email_user, R.id.admin_uid_user, R.id.admin_phone_user, R.id.admin_nbrt_user));

        // Title and body alone are not enough: with no type picked, the dialog toasts and writes
        // nothing.
        click(notifyDialog(user).findViewById(R.id.admin_notify_send));
        assertEquals("برجى ملأ جمبع البيانات", toast());
        assertEquals(emptyList(), notifications());

        Dialog dialog = notifyDialog(user);
        RadioButton type = dialog.findViewById(R.id.notifyI3lam);
        click(type);
        click(dialog.findViewById(R.id.admin_notify_send));
        List<DocumentSnapshot> sent = notifications();
        assertEquals(1, sent.size());
        // The stored notification carries the typed title and body, with the chosen radio button's
        // label as Type.
        assertEquals("Hello Soon " + type.getText(), sent.get(0).getString("Title") + " "
                + sent.get(0).getString("Body") + " " + sent.get(0).getString("Type"));
    }

    /**
     * Opens a fresh notify dialog and fills title and body but leaves the type unset, so each
     * caller decides whether to pick one.
     */
    private static Dialog notifyDialog(Activity user) {
        click(user, R.id.admin_notify);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.admin_notify_title)).setText("Hello");
        ((TextView) dialog.findViewById(R.id.admin_notify_body)).setText("Soon");
        return dialog;
    }

    /**
     * Joins the texts of the given views with single spaces; substring(1) drops the leading space,
     * so at least one id must be given.
     */
    private static String shows(Activity activity, int... ids) {
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(' ').append(text(activity.getWindow().getDecorView(), id));
        }
        return shown.substring(1);
    }

    /**
     * Idling after the selection lets the spinner's selection listener run before the test goes
     * on.
     */
    private static void pick(Dialog dialog, int id, int position) {
        ((Spinner) dialog.findViewById(id)).setSelection(position);
        idle();
    }

    /**
     * RecyclerView creates row views only during layout, so the list is measured and laid out at a
     * phone-sized 1080 by 1920 first. Only rows that fit in that area exist as children.
     */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * The row is a child index among the laid-out rows, not an adapter position.
     */
    private static void tap(Activity activity, int id, int row) {
        click(list(activity, id).getChildAt(row));
    }

    /** Each row's name and price, as the admin lists show them. */
    private static List<String> shown(Activity activity, int id) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(activity, id);
        // Offer rows and order rows use different view ids for name and price.
        boolean offers = id == R.id.adminOffres;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, offers ? R.id.adminOffrName : R.id.adminOrderName) + " "
                    + text(row, offers ? R.id.adminOffrePrice : R.id.adminOrderPrice));
        }
        return rows;
    }

    private static List<String> offers() {
        List<String> offers = new ArrayList<>();
        // Push keys sort by creation time, so the children come back in the order the offers were
        // added.
        for (DataSnapshot child : data("Admin Offers").getChildren()) {
            Offre offre = child.getValue(Offre.class);
            offers.add(offre.getCategory() + " " + offre.getName() + " " + offre.getPrice());
        }
        return offers;
    }

    /** An order placed as PayNow places it, its receipt in Storage at Recus/{tamp}. */
    private Order order(String type, String tamp) throws Exception {
        // Any small file serves as the receipt photo, since only its presence at Recus/{tamp} is
        // checked later.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        StorageReference receipt = FirebaseStorage.getInstance().getReference("Recus").child(tamp);
        receipt.putFile(Uri.fromFile(photo));
        String[] keys = {"Type", "AccountType", "Name", "Total", "Uri", "Tamp", "Uid", "Adress", "Password"};
        // Values line up with keys by index, using the same field names PayNow writes.
        String[] values = {type, "Facebook", type + " offer", "250", receipt.getDownloadUrl().getResult().toString(),
                tamp, uid, "amine@fb.example", "pw123"};
        Map<String, Object> order = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            order.put(keys[i], values[i]);
        }
        FirebaseDatabase.getInstance().getReference("Orders").push().setValue(order);
        FirebaseDatabase.getInstance().getReference("Orders Users").child(uid).push().setValue(order);
        idle();
        // The returned Order gets the same values in key order, and it is what OrderDetail
        // receives in its Intent.
        return new Order(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8]);
    }

    private OrderDetail detail(Order order) {
        return start(OrderDetail.class, new Intent(app, OrderDetail.class).putExtra("order", order));
    }

    /**
     * A receipt counts as stored while its download URL resolves; once the file is deleted, the
     * lookup fails.
     */
    private static boolean stored(String tamp) {
        return FirebaseStorage.getInstance().getReference("Recus").child(tamp).getDownloadUrl().isSuccessful();
    }

    private static List<String> tamps(String path) {
        List<String> tamps = new ArrayList<>();
        for (DataSnapshot child : data(path).getChildren()) {
            tamps.add(child.getValue(Order.class).getTamp());
        }
        return tamps;
    }

    /**
     * Reads Notifications/{uid}/Notifications once. The listener collects the documents of the
     * snapshot that arrives while the looper idles, and it is removed before returning so that
     * later writes are not added.
     */
    private List<DocumentSnapshot> notifications() {
        List<DocumentSnapshot> found = new ArrayList<>();
        ListenerRegistration listener = FirebaseFirestore.getInstance().collection("Notifications").document(uid)
                .collection("Notifications").addSnapshotListener(MetadataChanges.EXCLUDE, (snapshot, e) -> {
                    for (DocumentChange change : snapshot.getDocumentChanges(MetadataChanges.EXCLUDE)) {
                        found.add(change.getDocument());
                    }
                });
        idle();
        listener.remove();
        return found;
    }
}
