/*
 * Covers the purchase flow from offer list to stored order. Before each test, offers are pushed
 * under Admin Offers and an account is made. OffersActivity must list only the requested category,
 * and its purchase dialog copies payment numbers and leads to PayNow. PayNow must have a receipt
 * image picked, and for Free Fire every account field filled, before it writes the same order
 * under Orders and Orders Users/<uid>. It also copies the receipt into the app's files and raises
 * Nbrt on the user document.
 */
package dz.walidabel.ego;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OffersAndOrderTest extends AppTest {

    /**
     * uid of the account made before each test; orders are expected under it.
     */
    private String uid;

    @Before
    public void offersAndAccount() {
        // Two Pubg offers and one Free Fire, so the Pubg list must hold two rows; the tests expect
        // 60 UC at row 0 and 325 UC at row 1, matching push order.
        offer("Pubg", "60 UC", 250);
        offer("Free Fire", "100 Diamonds", 300);
        offer("Pubg", "325 UC", 1200);
        uid = user("amine@mail.example", "secret1");
    }

    private static void offer(String category, String name, int price) {
        Map<String, Object> offer = new HashMap<>();
        offer.put("Category", category);
        offer.put("Name", name);
        // Price is stored as a number, and the list is expected to show it with a suffix: 1200
        // becomes "1200 DA".
        offer.put("Price", price);
        FirebaseDatabase.getInstance().getReference("Admin Offers").push().setValue(offer);
    }

    /**
     * Measures and lays out the list at 1080 by 20000 pixels so that each row these tests use gets
     * a bound view holder. Without a layout, findViewHolderForAdapterPosition gives null and
     * itemView would throw. UserScreensTest uses this too, for up to ten notification rows.
     */
    static View row(Activity activity, int list, int position) {
        RecyclerView rows = activity.findViewById(list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsOneCategoryAndCopiesPaymentNumbers() {
        OffersActivity offers = start(OffersActivity.class, new Intent(app, OffersActivity.class).putExtra("offresType", "Pubg"));
        assertEquals(2, ((RecyclerView) offers.findViewById(R.id.offresActivityRecyclerView)).getAdapter().getItemCount());
        assertShown("325 UC", row(offers, R.id.offresActivityRecyclerView, 1), R.id.offreName);
        assertShown("1200 DA", row(offers, R.id.offresActivityRecyclerView, 1), R.id.offrePrice);

        click(row(offers, R.id.offresActivityRecyclerView, 0).findViewById(R.id.offrePurchase));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The clipboard is read again after each button, so each button must put its own string
        // resource into the primary clip.
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        click(dialog.findViewById(R.id.ccpPayment));
        assertEquals(app.getString(R.string.ccp_number), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(dialog.findViewById(R.id.baridimobPayment));
        assertEquals(app.getString(R.string.baridimob_number), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void signedInUserOrdersPubgOfferFromHomeScreen() throws Exception {
        FirebaseAuth.getInstance().signOut();
        // Signing out first makes login(...) go through the form and land on the main screen.
        Activity main = login("amine@mail.example", "secret1");
        click(main, R.id.purchasePubg);
        Activity offers = next();
        // Row 1 is 325 UC at 1200; accepting in the dialog must open PayNow with that offer.
        click(row(offers, R.id.offresActivityRecyclerView, 1).findViewById(R.id.offrePurchase));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.accepterPayment));
        PayNow pay = (PayNow) next();

        // Sending before a receipt is picked must show a toast and write no Orders node.
        click(pay, R.id.payNowSend);
        assertEquals("يرجى اختيار صورة وصل الدفع", toast());
        assertFalse(data("Orders").exists());

        pick(pay);
        type(pay, R.id.payNowAccountType, "Facebook");
        type(pay, R.id.payNowAdress, "amine.player");
        type(pay, R.id.payNowPassword, "pw123");
        click(pay, R.id.payNowSend);

        Order order = only("Orders");
        File receipt = new File(app.getFilesDir(), "Recus/" + order.getTamp());
        // The copy under files/Recus, named by the order's Tamp, must match the picked pubg
        // drawable byte for byte.
        assertArrayEquals(app.getResources().openRawResource(R.drawable.pubg).readAllBytes(), Files.readAllBytes(receipt.toPath()));
        // The joined nine values fix both the content and the field mapping: Total is the price as
        // text, Uri points to the receipt copy, and Uid is the signed-in user. The copy under
        // Orders Users must match it field for field.
        assertEquals(String.join("|", "Pubg", "Facebook", "325 UC", "1200", Uri.fromFile(receipt).toString(),
                order.getTamp(), uid, "amine.player", "pw123"), fields(order));
        assertEquals(fields(order), fields(only("Orders Users/" + uid)));
        // Nbrt is kept as a string; this single order makes it "1".
        assertEquals("1", userDocument(uid).getString("Nbrt"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void gameNeedsEveryAccountFieldNetflixNone() throws Exception {
        // For Free Fire, each of the three account fields is set in turn to a single space while
        // the others hold "x". A whitespace-only value must therefore count as empty and get the
        // error on that field.
        PayNow pay = payNow("Free Fire");
        int[] fields = {R.id.payNowAccountType, R.id.payNowAdress, R.id.payNowPassword};
        for (int empty : fields) {
            for (int field : fields) {
                type(pay, field, field == empty ? " " : "x");
            }
            click(pay, R.id.payNowSend);
            assertEquals("ملا الخانة", ((TextView) pay.findViewById(empty)).getError().toString());
        }
        // None of the three refused sends may write an order.
        assertFalse(data("Orders").exists());

        pay = payNow("Netflix");
        // For Netflix the account block is hidden and sending needs no fields. The joined result
        // "Netflix|||" shows that account type, address and password are stored as empty strings,
        // since String.join would write "null" for null values.
        assertEquals(View.GONE, pay.findViewById(R.id.payNowAccount).getVisibility());
        click(pay, R.id.payNowSend);
        Order order = only("Orders Users/" + uid);
        assertEquals("Netflix|||", String.join("|", order.getType(), order.getAccountType(), order.getAdress(), order.getPassword()));
    }

    /**
     * Starts PayNow directly with the three offer extras and picks a receipt, so only the account
     * fields decide whether sending succeeds.
     */
    private PayNow payNow(String type) throws Exception {
        PayNow pay = start(PayNow.class, new Intent(app, PayNow.class).putExtra("Name Of Offer", "Offer")
                .putExtra("Price Of Offer", "500").putExtra("Type Of Offer", type));
        pick(pay);
        return pay;
    }

    private void pick(PayNow pay) throws Exception {
        click(pay, R.id.payNowPick);
        // The pick button must ask for content with ACTION_GET_CONTENT. The reply is an
        // android.resource URI to the pubg drawable, and idle() lets PayNow handle it before the
        // test goes on.
        Intent asked = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(pay).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("android.resource://dz.walidabel.ego/" + R.drawable.pubg)));
        idle();
    }

    /**
     * Reads the single child under path as an Order; it throws NoSuchElementException when there
     * is none and fails when there are two or more.
     */
    private static Order only(String path) {
        Iterator<DataSnapshot> orders = data(path).getChildren().iterator();
        Order order = orders.next().getValue(Order.class);
        assertFalse(orders.hasNext());
        return order;
    }

    private static String fields(Order o) {
        return String.join("|", o.getType(), o.getAccountType(), o.getName(), o.getTotal(), o.getUri(), o.getTamp(),
                o.getUid(), o.getAdress(), o.getPassword());
    }
}
