/*
 * Reports an iterable's size: exact for a Collection, otherwise a fixed guess of 10.
 */
package unnamed

abstract class CollectionSizer : LifecycleScopes() {
    companion object {
        @JvmStatic
        fun sizeOf(iterable: Iterable<*>): Int {
            return if (iterable is Collection<*>) iterable.size else 10
        }
    }
}
