/*
 * Drives LoginActivity against the account created before each test. One test checks that bad
 * input sets an error on the right field and signs nobody in. Another checks that flags saved in
 * the seen_intro preferences skip the form and go to the main or admin screen. The last checks
 * that the forgotten-password dialog validates its address before asking Auth for a reset link.
 */
package dz.walidabel.ego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import dz.walidabel.ego.Admin.AdminPanel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

    @Before
    public void account() {
        user("amine@mail.example", "secret1");
        // Signing out after creating the account means every check starts with getCurrentUser
        // null, so any user signed in afterwards could only come from the login form.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void refusesEmptyShortOrMalformedInputAndWrongPassword() {
        LoginActivity login = start(LoginActivity.class);
        // Each call carries exactly one fault, so the expected error shows which field the
        // activity checks for that fault; "abc" is a three-character password.
        assertRefused(login, "", "secret1", R.id.loginEmail, "ملا الخانة");
        assertRefused(login, "amine@mail.example", "", R.id.loginPassword, "ملا الخانة");
        assertRefused(login, "amine@mail.example", "abc", R.id.loginPassword, "كلمة السر فصيرة");
        assertRefused(login, "amine.mail.example", "secret1", R.id.loginEmail, "الايميل غير صحيح");

        // A well-formed address with the wrong password passes the local checks, so the failure
        // comes back from Auth; the toast must contain the text of the wrong-password exception,
        // and no user or activity may follow.
        type(login, R.id.loginEmail, "amine@mail.example");
        type(login, R.id.loginPassword, "wrong-one");
        click(login, R.id.loginOk);
        assertTrue(toast().contains("password is wrong"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void assertRefused(LoginActivity login, String email, String password, int field, String error) {
        type(login, R.id.loginEmail, email);
        type(login, R.id.loginPassword, password);
        click(login, R.id.loginOk);
        // The error is read from the given field only, so an error set on the other field fails
        // the test, and a missing error throws on toString.
        assertEquals(error, ((TextView) login.findViewById(field)).getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void loggedFlagsSkipTheForm() {
        SharedPreferences flags = app.getSharedPreferences("seen_intro", 0);
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the flag is stored before the
        // activity is started.
        flags.edit().putBoolean("logged", true).commit();
        assertTrue(start(LoginActivity.class).isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // logged is cleared so that only logged_admin is set, which isolates the admin route.
        flags.edit().putBoolean("logged", false).putBoolean("logged_admin", true).commit();
        assertTrue(start(LoginActivity.class).isFinishing());
        assertEquals(AdminPanel.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgetDialogSendsResetLinkToKnownAddressOnly() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.forget);
        // The dialog's views are looked up on the dialog, not on the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView email = dialog.findViewById(R.id.forgetPasswordEmail);
        email.setText("");
        click(dialog.findViewById(R.id.forgetPasswordSend));
        assertEquals("يرجى إدخال الإيميل", email.getError().toString());
        email.setText("amine.mail.example");
        click(dialog.findViewById(R.id.forgetPasswordSend));
        assertEquals("الإيميل غير صحيح", email.getError().toString());
        // A well-formed but unknown address reaches Auth, whose reset request fails with a
        // no-account message; the dialog must close even on that failure.
        email.setText("nobody@mail.example");
        click(dialog.findViewById(R.id.forgetPasswordSend));
        assertTrue(toast().contains("no account"));
        assertFalse(dialog.isShowing());

        click(login, R.id.forget);
        // The previous dialog was dismissed, so the button is clicked again and the new dialog
        // fetched.
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.forgetPasswordEmail)).setText("amine@mail.example");
        click(dialog.findViewById(R.id.forgetPasswordSend));
        assertEquals("لقد تم إرسال رابط إعادة تعيين كلمة السر", toast());
    }
}
