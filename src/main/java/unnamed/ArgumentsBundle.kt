package unnamed

import com.appizona.yehiahd.fastsave.FastSave

/** The session's saved values under another name: reads go to FastSave ("phone", "token", "name"). */
class ArgumentsBundle private constructor() {
    fun getString(key: String): String? = FastSave.getInstance().getString(key, null)

    companion object {
        private val instance = ArgumentsBundle()

        fun getInstance() = instance

        fun getString(key: String) = FastSave.getInstance().getString(key, null)
    }
}
