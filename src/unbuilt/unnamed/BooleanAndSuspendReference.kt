package unnamed

import kotlin.jvm.internal.AdaptedFunctionReference

/**
 * Arity 3 counts both operands and the continuation of the suspend call. Flags 8 marks a suspend
 * conversion (bit 2 once the lowest bit, "owner is a file", is shifted off).
 */
class BooleanAndSuspendReference(owner: Class<*>?, name: String?, signature: String?) :
    AdaptedFunctionReference(3, owner, name, signature, 8), suspend (Boolean, Boolean) -> Boolean {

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
