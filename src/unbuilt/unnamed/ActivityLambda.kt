/*
 * Produces one activity-scoped object per tag when invoked: a SavedStateViewModelFactory built
 * from the application, the activity and its intent extras; a fully-drawn report; an executor
 * wrapper; a back-press dispatcher; the default view-model factory; or the ViewModelStore. Tag 2
 * nests a tag-1 instance, so its executor reports fully drawn.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

class ActivityLambda(
    private val owner: ComponentActivity,
    private val tag: Int
) : () -> Any? {
    private val defaultViewModelFactory: ViewModelProvider.Factory
        get() = owner.defaultViewModelProviderFactory

    private val ownerViewModelStore: ViewModelStore
        get() = owner.viewModelStore

    override fun invoke(): Any? {
        return when (tag) {
            0 -> SavedStateViewModelFactory(
                owner.application,
                owner,
                owner.intent?.extras
            )

            1 -> owner.reportFullyDrawn()

            2 -> OnFullyDrawnExecutor(
                owner.reportFullyDrawnExecutor,
                ActivityLambda(owner, 1)
            )

            3 -> {
                val callback = OnBackPressedDispatcher(
                    ActivityBackLambda(owner, 1)
                )

                // On API 33 and above, the dispatcher is linked to the back-invoked system on the
                // main thread: directly if already there, otherwise posted. So it can be returned
                // before registration runs. Below 33 nothing is registered.
                if (Build.VERSION.SDK_INT >= 33) {
                    val isMainThread = Looper.myLooper() == Looper.getMainLooper()
                    if (isMainThread) {
                        owner.addObserverForBackInvoker(callback)
                    } else {
                        Handler(Looper.getMainLooper())
                            .post(
                                OnBackInvokedRunnable(
                                    0,
                                    owner,
                                    callback
                                )
                            )
                    }
                }

                callback
            }

            // Tags not listed here, including odd tags from 5 up and negatives, get the
            // ViewModelStore.
            4, 8, 10, 12, 14, 16, 18, 20, 22 -> defaultViewModelFactory
            else -> ownerViewModelStore
        }
    }
}
