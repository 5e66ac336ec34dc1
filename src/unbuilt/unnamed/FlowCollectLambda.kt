/*
 * Suspends in collect on the fragment view model's state flow, handing each value to an
 * ItemsCollector bound to adapter and fragment.
 */
package unnamed

class FlowCollectLambda(val fragment : RecyclerFragment , val adapter : ItemsAdapter) : suspend (LaunchScope) -> Unit {

    override suspend fun invoke(scope: LaunchScope) {
        fragment.requireViewModel().state.flow.collect(ItemsCollector(adapter , fragment))
    }
}
