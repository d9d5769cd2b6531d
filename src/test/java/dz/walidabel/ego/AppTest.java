/*
 * Gives the tests a shared base under Robolectric. It covers starting activities and following the
 * ones they launch, typing and clicking with the main looper idled after each step, and reading
 * back Firestore and the Realtime Database. user and login build on these to reproduce a signed-in
 * account and a login through the real screen.
 */
package dz.walidabel.ego;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** What the tests share: starting screens as Android would, typing, tapping and reading the data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs everything queued on the main looper, listener callbacks included, so results are in
     * place when the call returns.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume, and the idle lets its first
        // data callbacks arrive.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Starts the activity that the app asked for last, as Android would. */
    protected Activity next() throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each call follows the next
        // launch exactly once. The class is loaded from the component name and started with the
        // same intent, extras included.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        // performClick runs the listener directly, and idling afterwards lets the work it starts
        // finish before the caller checks anything.
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** An account made as RegisterActivity makes it, its address verified and signed in; its uid. */
    protected static String user(String email, String password) {
        // Unlike RegisterActivity, the account stays signed in, and its address is marked verified
        // so the login screen accepts it. The Users document has the same fields, with Nbrt at
        // "0".
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, password);
        auth.markEmailVerified(email);
        String uid = auth.getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("Uid", uid);
        user.put("Name", "Amine");
        user.put("Email", email);
        user.put("Phone", "0550000000");
        user.put("Nbrt", "0");
        FirebaseFirestore.getInstance().collection("Users").document(uid).set(user);
        idle();
        return uid;
    }

    /** Logs in from the login screen and starts where it leads. */
    protected Activity login(String email, String password) throws Exception {
        // Returns whichever activity the login screen starts, so callers check its type.
        Activity login = start(LoginActivity.class);
        type(login, R.id.loginEmail, email);
        type(login, R.id.loginPassword, password);
        click(login, R.id.loginOk);
        return next();
    }

    protected static DocumentSnapshot userDocument(String uid) {
        return FirebaseFirestore.getInstance().collection("Users").document(uid).get().getResult();
    }

    protected static DataSnapshot data(String path) {
        // The AtomicReference lets the anonymous listener hand the snapshot out. It stays null if
        // no value arrives during the idle, and a cancelled read also leaves it null.
        AtomicReference<DataSnapshot> seen = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                seen.set(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return seen.get();
    }

    protected static void assertShown(String expected, View root, int id) {
        assertEquals(expected, text(root, id));
    }
}
