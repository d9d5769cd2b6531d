/*
 * Covers RegisterActivity. Sign-up from the login screen's link must store a Firestore profile,
 * leave nobody signed in and return to login. There, an unverified address gets an alert instead
 * of the main screen until the address is marked verified. The second test covers the refusals for
 * an empty field, a malformed address, a short password and an address already in use.
 */
package dz.walidabel.ego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends AppTest {

    @Test
    public void signsUpFromLoginLinkAndLogsInOnceTheAddressIsVerified() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // The link must finish LoginActivity; next() returns the activity it started, the register
        // screen.
        click(login, R.id.loginHaveAccount);
        assertTrue(login.isFinishing());
        Activity register = next();
        fill(register, "Amine", "amine@mail.example", "0550000000", "secret1");
        click(register, R.id.registerOk);
        // Auth signs a new account in as part of creating it, so a null user here means the
        // activity signed out again before returning to login.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        login = (LoginActivity) next();
        type(login, R.id.loginEmail, "amine@mail.example");
        type(login, R.id.loginPassword, "secret1");
        click(login, R.id.loginOk);
        // Correct credentials for an unverified address must show an alert and keep LoginActivity
        // open. The user stays signed in, which is why getCurrentUser can be read next.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("يرجى تفعيل الحساب وإعادة الدخول", text(alert.getWindow().getDecorView(), android.R.id.message));
        assertFalse(login.isFinishing());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DocumentSnapshot user = userDocument(uid);
        // The profile is keyed by uid and stores every value as a string, with Nbrt starting at
        // "0".
        assertEquals(uid, user.getString("Uid"));
        assertEquals("Amine", user.getString("Name"));
        assertEquals("amine@mail.example", user.getString("Email"));
        assertEquals("0550000000", user.getString("Phone"));
        assertEquals("0", user.getString("Nbrt"));

        // Once the address is verified, the same click must open MainActivity.
        FirebaseAuth.getInstance().markEmailVerified("amine@mail.example");
        click(login, R.id.loginOk);
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void refusesEmptyFieldBadAddressShortPasswordAndUsedAddress() {
        RegisterActivity register = start(RegisterActivity.class);
        // Each call has one fault and always supplies a valid phone, so the phone check is not
        // exercised in this test.
        assertRefused(register, "", "amine@mail.example", "secret1", R.id.registerName, "ملا الخانة");
        assertRefused(register, "Amine", "amine.mail.example", "secret1", R.id.registerEmail, "الايميل غير صحيح");
        assertRefused(register, "Amine", "amine@mail.example", "abc", R.id.registerPassword, "كلمة السر فصيرة");
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the address already taken, Auth refuses the sign-up; the toast must contain its
        // already-has-an-account message, and the screen stays open.
        user("amine@mail.example", "secret1");
        fill(register, "Amine", "amine@mail.example", "0550000000", "secret2");
        click(register, R.id.registerOk);
        assertTrue(toast().contains("already has an account"));
        assertFalse(register.isFinishing());
    }

    private void assertRefused(RegisterActivity register, String name, String email, String password, int field, String error) {
        fill(register, name, email, "0550000000", password);
        click(register, R.id.registerOk);
        assertEquals(error, ((TextView) register.findViewById(field)).getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * All four fields are typed each time, so values from a previous call never linger.
     */
    private static void fill(Activity register, String name, String email, String phone, String password) {
        type(register, R.id.registerName, name);
        type(register, R.id.registerEmail, email);
        type(register, R.id.registerPhone, phone);
        type(register, R.id.registerPassword, password);
    }
}
