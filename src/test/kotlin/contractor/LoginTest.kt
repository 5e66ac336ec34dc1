/*
 * Covers login from mobile entry through the one-time code to the main activity. A correct code
 * saves the phone and token and opens MainActivity, while an empty mobile shows an error and
 * starts nothing. A wrong code is refused without saving a token, resend sends a new code, and
 * changing the number finishes the code screen. The digit-normalizing helper the mobile entry
 * relies on is also checked on its own.
 */
package contractor

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.appizona.yehiahd.fastsave.FastSave
import contractor.databinding.ActivityOtpBinding
import contractor.ui.view.activity.LoginActivity
import contractor.ui.view.activity.MainActivity
import contractor.ui.view.activity.OtpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val backend = ServerRule()

    private val mobile = "09120000001"

    /**
     * The binding is rebuilt on the first child of the content view, which is the layout's root,
     * to reach the code screen's views.
     */
    private fun otpBinding(otp: OtpActivity) =
        ActivityOtpBinding.bind(otp.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))

    @Test
    fun mobileRequestsCode_andTheSentCodeLandsInMainActivity() {
        // The mobile is typed in Persian digits; the server records the code under the ASCII
        // number, so the sentCode lookup also shows the normalization.
        val otp = requestCode("۰۹۱۲۰۰۰۰۰۰۱")
        val code = backend.server.sentCode(mobile)
        val binding = otpBinding(otp)
        assertTrue(binding.txtTitlePhoneNumber.text.contains(mobile))
        typeCode(otp, code)
        binding.btnGetCode.performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(otp).component!!.className)
        assertEquals(mobile, FastSave.getInstance().getString("phone", null))
        assertTrue(FastSave.getInstance().getString("token", "").isNotEmpty())

        // With the session saved, the launcher goes straight to the main activity.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // On the next launch a saved session sends LoginActivity straight to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun emptyMobileShowsTheError_andSendsNothing() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.buttonLogin).performClick()
        val error = login.findViewById<TextView>(R.id.lblError)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(login.getString(R.string.enter_mobile), error.text.toString())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun wrongCodeIsRefused_resendSendsANewOne_andChangeNumberGoesBack() {
        val otp = requestCode(mobile)
        val binding = otpBinding(otp)
        val sent = backend.server.sentCode(mobile)
        // This always picks a code that differs from the one sent.
        typeCode(otp, if (sent == "000000") "111111" else "000000")
        binding.btnGetCode.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("کد وارد شده صحیح نیست", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(otp).nextStartedActivity)
        assertNull(FastSave.getInstance().getString("token", null))

        binding.btnResend.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == otp.getString(R.string.code_sent) }

        binding.btnChangePhoneNumber.performClick()
        // Changing the number finishes the code screen, returning to the login activity underneath
        // it.
        assertTrue(otp.isFinishing)
    }

    @Test
    fun normalizeDigits_turnsPersianAndArabicDigitsIntoAscii() {
        // Persian and Arabic-Indic digits become ASCII, while spaces, dashes and letters are left
        // unchanged.
        assertEquals("0912 345-6789", App.normalizeDigits("۰۹۱۲ ۳۴۵-٦٧٨٩"))
        assertEquals("abc", App.normalizeDigits("abc"))
    }
}
