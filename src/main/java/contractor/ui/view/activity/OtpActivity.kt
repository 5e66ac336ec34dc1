/*
 * Verifies the code sent by LoginActivity and starts the session. Six one-character boxes are read
 * as one code, the server exchanges the code and phone for a token, and both are stored before
 * MainActivity opens on a cleared task. The user can also ask for the code again or go back to
 * change the number.
 */
package contractor.ui.view.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.appizona.yehiahd.fastsave.FastSave
import contractor.App
import contractor.R
import contractor.data.remote.ApiClient
import contractor.databinding.ActivityOtpBinding
import kotlinx.coroutines.launch

/** Six code boxes: the code is verified by the server, which answers with the session's token. */
class OtpActivity : AppCompatActivity() {
    private lateinit var binding: ActivityOtpBinding
    /**
     * Set once in onCreate from the intent and reused for verify and resend.
     */
    private lateinit var phone: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOtpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The PHONE extra is required, and LoginActivity always sets it. Without it, !! throws and
        // the screen crashes.
        phone = intent.getStringExtra(PHONE)!!
        binding.txtTitlePhoneNumber.text = getString(R.string.code_sent_to, phone)

        // The boxes are listed in order, and that order is the order of the code's digits.
        val boxes = with(binding) { listOf(txtCode1, txtCode2, txtCode3, txtCode4, txtCode5, txtCode6) }
        // zipWithNext gives five (box, next) pairs, so boxes 1 to 5 move focus forward and the
        // last box has no watcher.
        boxes.zipWithNext { box, next ->
            box.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // Focus moves only when the box gains text. Deleting a digit leaves focus
                    // where it is.
                    if (s.isNotEmpty()) next.requestFocus()
                }
            })
        }

        binding.btnGetCode.setOnClickListener {
            // Each box is normalised and trimmed before joining, so boxes holding "۱" to "۶" give
            // "123456".
            val code = boxes.joinToString("") { App.normalizeDigits(it.text.toString()).trim() }
            // Any empty box makes the code shorter than six, for example five filled boxes give
            // length 5, and the request is not sent.
            if (code.length != boxes.size) toast(getString(R.string.enter_code)) else verify(code)
        }
        binding.btnResend.setOnClickListener {
            // The result is shown as a toast: either the "code sent" text or the server's message.
            lifecycleScope.launch {
                toast(
                    try {
                        ApiClient.service().requestOtp(phone)
                        getString(R.string.code_sent)
                    } catch (e: Exception) {
                        ApiClient.messageOf(e)
                    }
                )
            }
        }
        // Returns to LoginActivity, which stays under this screen.
        binding.btnChangePhoneNumber.setOnClickListener { finish() }
    }

    private fun verify(code: String) {
        lifecycleScope.launch {
            try {
                // A missing "token" field throws here, and the catch below shows that failure's
                // message.
                val token = ApiClient.service().verifyOtp(phone, code)["token"].asString
                // Both values are saved before MainActivity opens, because the view models read
                // phone and token from FastSave for every request and LoginActivity checks the
                // token on start.
                FastSave.getInstance().saveString("phone", phone)
                FastSave.getInstance().saveString("token", token)
                // Clearing the task removes LoginActivity and this screen, so Back from
                // MainActivity cannot return to them.
                startActivity(
                    Intent(this@OtpActivity, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                finish()
            } catch (e: Exception) {
                toast(ApiClient.messageOf(e))
            }
        }
    }

    private fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    companion object {
        // The intent extra key that LoginActivity uses to pass the mobile number.
        const val PHONE = "phone"
    }
}
