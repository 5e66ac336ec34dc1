/*
 * Builds two small dialogs from their layouts, filling the title and description when the dialog
 * is constructed. Their buttons take ClickRouter listeners. On the logout dialog, the confirm
 * button's listener wraps the logout steps in a PendingAction.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import contractor.tukabar.R
import contractor.ui.view.activity.LoginActivity
import contractor.ui.viewModel.AuthViewModel

/**
 * With a title and message: an error, closed by its button (ClickRouter 6). With the AuthViewModel: asks to log
 * out; confirming clears the session and returns to the login screen.
 */
class ErrorDialog private constructor(context: Context, title: String, message: String, viewModel: AuthViewModel?) : Dialog(context) {
    /**
     * The error form: there is no view model, so the Next button stays hidden.
     */
    constructor(context: Context, title: String, message: String) : this(context, title, message, null)
    /**
     * The title and question come from string resources, so they follow the app's language.
     */
    constructor(context: Context, viewModel: AuthViewModel) :
        this(context, context.getString(R.string.logout), context.getString(R.string.logout_question), viewModel)

    init {
        // Must run before the findViewById calls, which search the content view it sets.
        setContentView(R.layout.dialog_error)
        findViewById<TextView>(R.id.text_title).text = title
        findViewById<TextView>(R.id.text_description).text = message
        findViewById<View>(R.id.btnDismiss).setOnClickListener(ClickRouter(this, 6))
        findViewById<View>(R.id.btnNext).apply {
            // The viewModel!! below holds because the button is GONE, and so cannot be tapped,
            // whenever there is no view model.
            visibility = if (viewModel == null) View.GONE else View.VISIBLE
            setOnClickListener(ClickRouter(PendingAction {
                viewModel!!.logout()
                // NEW_TASK with CLEAR_TASK finishes the activities in the task, so Back cannot
                // return past the login screen to the logged-out session.
                context.startActivity(
                    Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                dismiss()
            }, 5))
        }
    }
}

/** A message with a title, closed by its button (ClickRouter 3). */
class MessageDialog(context: Context, title: String, message: String) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_message)
        findViewById<TextView>(R.id.text_title).text = title
        findViewById<TextView>(R.id.text_description).text = message
        findViewById<View>(R.id.btnDismiss).setOnClickListener(ClickRouter({ dismiss() }, 3))
    }
}
