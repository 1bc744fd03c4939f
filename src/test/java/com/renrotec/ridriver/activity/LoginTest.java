/*
 * Robolectric tests of the login screen and the forgotten-password screen, driven through the
 * helpers of TestSupport. Each test seeds one driver account, clicks through the real activities,
 * and then checks what lands in SharedPref, which toast appears, and whether any other screen was
 * started.
 */
package com.renrotec.ridriver.activity;

import com.google.firebase.auth.FirebaseAuth;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.TestSupport;
import com.renrotec.ridriver.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {

    @Test
    public void loginOpensMainAndSavesTheProfile() {
        addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        // After a successful login, the seeded name, phone number and email must all be readable
        // back from SharedPref through the returned MainActivity.
        MainActivity main = login(EMAIL);

        assertEquals("Budi", SharedPref.readNamaSharedSetting(main, "Nama", null));
        assertEquals("+6281234567890", SharedPref.readNomorSharedSetting(main, "Nomor", null));
        assertEquals(EMAIL, SharedPref.readEmailSharedSetting(main, "Email", null));
    }

    @Test
    public void badInputIsRefusedWithItsOwnToast() {
        addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        FirebaseAuth.getInstance().addUserForTests("baru@mail.com", PASSWORD, false);
        LoginActivity login = startApp();
        // Each row holds the email, the password and the exact toast expected. The fourth row uses
        // the account added with false, which login must refuse with the verification toast.
        String[][] cases = {
                {"", PASSWORD, "Data tidak boleh kosong !!!"},
                {"budi@mail", PASSWORD, "Email tidak valid !!!"},
                {EMAIL, "salah", "Email atau Password salah"},
                {"baru@mail.com", PASSWORD, "Harap verifikasi email anda terlebih dahulu"},
        };
        for (String[] c : cases) {
            // The reset makes showedToast see only the toasts from this row's click, not toasts
            // left over from earlier rows.
            ShadowToast.reset();
            type(login, R.id.txt_email, c[0]);
            type(login, R.id.txt_pass, c[1]);
            login.findViewById(R.id.btn_login).performClick();
            idle();
            assertTrue(c[2], ShadowToast.showedToast(c[2]));
            // A refused login must not start any activity.
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void forgottenPasswordSendsAResetEmail() throws Exception {
        addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        LoginActivity login = startApp();
        login.findViewById(R.id.btn_lupaPass).performClick();
        ForgetPasswordActivity forget = startNext(login);

        // An empty address and a malformed one are each rejected before anything is sent, so the
        // recorded reset emails stay empty until a valid address is given.
        type(forget, R.id.fp_email, "");
        forget.findViewById(R.id.fp_kirim).performClick();
        assertEquals("Email tidak boleh kosong...", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.fp_email, "budi@");
        forget.findViewById(R.id.fp_kirim).performClick();
        assertEquals("Email tidak valid...", ShadowToast.getTextOfLatestToast());
        assertTrue(FirebaseAuth.getInstance().getResetEmailsForTests().isEmpty());

        type(forget, R.id.fp_email, EMAIL);
        forget.findViewById(R.id.fp_kirim).performClick();
        // The idle call lets the send for the valid address finish before the toast and the
        // recorded reset address are checked.
        idle();
        assertEquals("Email terkirim...", ShadowToast.getTextOfLatestToast());
        assertEquals(EMAIL, FirebaseAuth.getInstance().getResetEmailsForTests().get(0));
    }
}
