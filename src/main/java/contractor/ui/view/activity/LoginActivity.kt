/*
 * Starts a session: it skips itself when a token is already stored, otherwise it asks the server
 * to send a code to the typed mobile and opens OtpActivity with it. The token itself is stored
 * later by OtpActivity after verification.
 */
package contractor.ui.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.appizona.yehiahd.fastsave.FastSave
import contractor.App
import contractor.R
import contractor.data.remote.ApiClient
import contractor.databinding.ActivityLoginBinding
import kotlinx.coroutines.launch

/** The launcher: asks the server for a code for the mobile, then opens the OTP screen. */
class LoginActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A stored, non-empty token means a session exists, so MainActivity opens and this screen
        // closes before any layout is inflated.
        if (!FastSave.getInstance().getString("token", null).isNullOrEmpty()) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.buttonLogin.setOnClickListener { requestCode() }
    }

    private fun requestCode() {
        // Digits typed on a Persian or Arabic keyboard are turned into ASCII first, so "۰۹۱۲" is
        // sent as "0912".
        val mobile = App.normalizeDigits(binding.editMobile.text.toString()).trim()
        if (mobile.isEmpty()) {
            showError(getString(R.string.enter_mobile))
            return
        }
        // The old error is hidden and the button disabled so that a second tap cannot start a
        // second request while this one runs.
        binding.lblError.visibility = View.GONE
        binding.buttonLogin.isEnabled = false
        lifecycleScope.launch {
            try {
                ApiClient.service().requestOtp(mobile)
                // This screen is not finished, so OtpActivity's change-number button returns here
                // with the mobile still typed.
                startActivity(Intent(this@LoginActivity, OtpActivity::class.java).putExtra(OtpActivity.PHONE, mobile))
            } catch (e: Exception) {
                showError(ApiClient.messageOf(e))
            }
            // Runs after both success and failure, so the button comes back in either case.
            binding.buttonLogin.isEnabled = true
        }
    }

    /**
     * Shows the message in the error label.
     */
    private fun showError(message: String) {
        binding.lblError.text = message
        binding.lblError.visibility = View.VISIBLE
    }
}
