/*
 * Holds one shared object whose identity, not content, marks an empty slot.
 */
package unnamed

object FlowSymbols {
    /** Marks a slot that holds no value yet; never equal to a value a flow emits. */
    @JvmField
    val NULL = Any()
}
