/*
 * Lets the user score a finished cargo with a rating bar and a comment, then closes once the
 * server stores it. The cargo code comes from the intent, the view model sends the score, and the
 * screen reacts to the submitted flow.
 */
package contractor.ui.view.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import contractor.tukabar.R
import contractor.ui.viewModel.AdaptiveBillsViewModel
import kotlinx.coroutines.launch
import unnamed.CARGO_CODE
import unnamed.ClickRouter
import unnamed.ErrorResult
import unnamed.SuccessResult

/** Scores a finished cargo with a comment; the close button (ClickRouter 2) finishes it. */
class CommentsActivity : AppCompatActivity() {
    /**
     * The view model is scoped to this activity, so it survives rotation together with its
     * submitted flow.
     */
    private val viewModel: AdaptiveBillsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)
        // A missing extra leaves the code empty rather than null, and an empty code is still sent
        // on submit.
        val cargoCode = intent.getStringExtra(CARGO_CODE).orEmpty()
        findViewById<TextView>(R.id.text_code).text = cargoCode
        findViewById<View>(R.id.btnDismiss).setOnClickListener(ClickRouter(this, 2))
        findViewById<View>(R.id.btn_submit).setOnClickListener {
            // The rating is cut to an Int, so 3.5 stars is sent as score 3.
            viewModel.submitScore(
                cargoCode, findViewById<RatingBar>(R.id.rating).rating.toInt(), findViewById<EditText>(R.id.text_description).text.toString()
            )
        }
        // A StateFlow hands the collector its current value first. That value starts as
        // LoadingResult, which neither branch below handles, so nothing happens until an answer
        // arrives.
        lifecycleScope.launch {
            viewModel.submitted.collect {
                // The server's status and message are shown together, for example "#422: ..."; the
                // screen stays open so the user can send again.
                if (it is ErrorResult) Toast.makeText(this@CommentsActivity, "#${it.code}: ${it.message}", Toast.LENGTH_LONG).show()
                // Only a stored score closes the screen.
                if (it is SuccessResult) {
                    Toast.makeText(this@CommentsActivity, R.string.bill_saved, Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
    }
}
