/*
 * Initialises FastSave when the process starts, so it is ready before any screen reads the stored
 * phone or token. It also provides a helper that turns Persian and Arabic-Indic digits into ASCII
 * ones.
 */
package contractor

import android.app.Application
import com.appizona.yehiahd.fastsave.FastSave

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        FastSave.init(this)
    }

    companion object {
        /** Persian (۰-۹) and Arabic-Indic (٠-٩) digits become ASCII ones; everything else stays. */
        @JvmStatic
        fun normalizeDigits(text: String): String = buildString(text.length) {
            // Each digit's offset from its block's zero is added to '0', so '۷' (U+06F7) gives '0'
            // + 7, which is '7'.
            for (c in text) append(
                when (c) {
                    in '\u06F0'..'\u06F9' -> '0' + (c - '\u06F0')
                    in '\u0660'..'\u0669' -> '0' + (c - '\u0660')
                    else -> c
                }
            )
        }
    }
}
