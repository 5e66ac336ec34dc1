package unnamed

import com.appizona.yehiahd.fastsave.FastSave

/** The session's saved values under another name: writes go to FastSave. */
class PreferenceStore private constructor() {
    fun putString(key: String, value: String) = FastSave.getInstance().saveString(key, value)

    companion object {
        private val instance = PreferenceStore()

        fun getInstance() = instance
    }
}
