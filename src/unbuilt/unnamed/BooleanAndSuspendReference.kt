package unnamed

import kotlin.jvm.internal.AdaptedFunctionReference

class BooleanAndSuspendReference(owner: Class<*>?, name: String?, signature: String?) :
    AdaptedFunctionReference(owner, name, signature), suspend (Boolean, Boolean) -> Boolean {

    /**
     * Shared instance for Boolean.and. "and(Z)Z" is the JVM descriptor: one primitive boolean in,
     * one out.
     */
    companion object {
        @JvmField
        val AND = BooleanAndSuspendReference(
            Boolean::class.javaPrimitiveType,
            "and",
            "and(Z)Z"
        )
    }

    override suspend fun invoke(first: Boolean, second: Boolean): Boolean {
        // Both operands are already evaluated, so nothing is short-circuited.
        return first and second
    }
}
