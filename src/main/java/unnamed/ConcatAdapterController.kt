/*
 * Routes a concat adapter's work to an ordered list of sub adapters. Each AdapterWrapper observes
 * its sub adapter, keeps its item count and forwards its notifications to the controller. The
 * controller shifts them by the number of items before that wrapper and re-notifies the concat
 * adapter. A global position becomes a wrapper plus a local position by walking subAdapters in
 * order. View types and stable ids become global through isolated storages that hand out
 * increasing numbers and remember each mapping. binderLookup ties each bound holder to its wrapper
 * so holder callbacks reach the right sub adapter. Every lateinit field must be set before any
 * call.
 */
package unnamed

import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import java.util.IdentityHashMap

/**
 * Shortens the holder type used throughout this file.
 */
private typealias Holder = RecyclerView.ViewHolder

/**
 * The unchecked cast lets any holder be passed to a sub adapter's typed methods; a holder of the
 * wrong class fails inside that sub adapter.
 */
@Suppress("UNCHECKED_CAST")
private val AdapterWrapper.typed
    get() = adapter as RecyclerView.Adapter<Holder>

/**
 * A MultiViewAdapter's concat controller (fields set by MultiViewAdapter): it maps the concat adapter's positions
 * and view types onto its sub adapters and passes their notifications on.
 */
class ConcatAdapterController {
    // Weak references, so a recycler view can be collected while still listed.
    lateinit var attachedRecyclerViews: MutableList<WeakReference<RecyclerView>>
    // Compares holders by identity, not by equals.
    lateinit var binderLookup: IdentityHashMap<Holder, AdapterWrapper>
    lateinit var subAdapters: MutableList<AdapterWrapper>
    // One shared object reused for position lookups to avoid allocating on each call.
    lateinit var reusablePosition: WrapperPosition
    lateinit var concatAdapter: RecyclerView.Adapter<*>
    lateinit var viewTypeStorage: ViewTypeStorage
    lateinit var stableIdMode: StableIdMode
    lateinit var stableIdStorage: StableIdStorage

    fun hasStableIds() = stableIdMode != StableIdMode.NO_STABLE_IDS

    // Sums counts in list order, comparing by identity: with counts 3, 5 and 2, the third wrapper
    // starts at 8; a wrapper not in the list throws.
    fun countItemsBefore(wrapper: AdapterWrapper): Int {
        var count = 0
        for (item in subAdapters) {
            if (item === wrapper) return count
            count += item.itemCount
        }
        throw IllegalArgumentException("Cannot find wrapper $wrapper")
    }

    /** The concat adapter restores its state only when every sub adapter allows it. */
    fun updateStateRestorationPolicy() {
        // An empty sub adapter list yields ALLOW.
        val policy = subAdapters.map { it.adapter.stateRestorationPolicy to it.itemCount }.let { policies ->
            when {
                policies.any { it.first == RecyclerView.Adapter.StateRestorationPolicy.PREVENT } ->
                    RecyclerView.Adapter.StateRestorationPolicy.PREVENT
                // A PREVENT_WHEN_EMPTY sub adapter blocks restoration only while it has 0 items;
                // with items it allows it.
                policies.any { it.first == RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY && it.second == 0 } ->
                    RecyclerView.Adapter.StateRestorationPolicy.PREVENT
                else -> RecyclerView.Adapter.StateRestorationPolicy.ALLOW
            }
        }
        // Applied only on change, through MultiViewAdapter, so the concat adapter must be one.
        if (policy != concatAdapter.stateRestorationPolicy) (concatAdapter as MultiViewAdapter).applyStateRestorationPolicy(policy)
    }

    /** The sub adapter and local position of a global position; the result is released by the caller. */
    fun findWrapperPosition(globalPosition: Int): WrapperPosition {
        // If the shared object is already borrowed by an enclosing lookup, a fresh one is used
        // instead.
        val result = if (reusablePosition.inUse) WrapperPosition() else reusablePosition.apply { inUse = true }
        var local = globalPosition
        for (wrapper in subAdapters) {
            // With counts 3, 5 and 2, global position 4 passes the first wrapper (3 is not > 4),
            // leaving local 1, which falls in the second; position 10 runs past all and throws.
            if (wrapper.itemCount > local) {
                result.wrapper = wrapper
                result.localPosition = local
                return result
            }
            local -= wrapper.itemCount
        }
        throw IllegalArgumentException("Cannot find wrapper for $globalPosition")
    }

    private fun <T> atPosition(globalPosition: Int, read: (AdapterWrapper, Int) -> T): T {
        val position = findWrapperPosition(globalPosition)
        val result = read(position.wrapper!!, position.localPosition)
        // Resets the object and makes it the shared one, so even a fresh object from a nested
        // lookup becomes reusable.
        position.inUse = false
        position.wrapper = null
        position.localPosition = -1
        reusablePosition = position
        return result
    }

    // Returns the global type, which is registered on first sight.
    fun getItemViewType(globalPosition: Int) = atPosition(globalPosition) { wrapper, local -> wrapper.getItemViewType(local) }

    fun getItemId(globalPosition: Int) = atPosition(globalPosition) { wrapper, local -> wrapper.getItemId(local) }

    // The storage finds the wrapper that issued this global type, and the wrapper turns it back
    // into its local type.
    fun onCreateViewHolder(parent: ViewGroup, globalViewType: Int): Holder =
        viewTypeStorage.getWrapperForGlobalType(globalViewType).onCreateViewHolder(parent, globalViewType)

    fun findRelativeAdapterPositionIn(adapter: RecyclerView.Adapter<out Holder>, holder: Holder, globalPosition: Int): Int {
        // A holder not bound by any sub adapter has no position.
        val wrapper = binderLookup[holder] ?: return RecyclerView.NO_POSITION
        val local = globalPosition - countItemsBefore(wrapper)
        // Throws IllegalStateException when the local position lies outside the sub adapter's live
        // count, as happens when counts are out of step.
        check(local in 0 until wrapper.adapter.itemCount) {
            "Detected inconsistent adapter updates: local position $local of ${wrapper.adapter.itemCount} items"
        }
        return wrapper.typed.findRelativeAdapterPositionIn(adapter, holder, local)
    }

    fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Also drops references whose recycler view has already been collected, then tells every
        // sub adapter.
        attachedRecyclerViews.removeAll { it.get() == null || it.get() === recyclerView }
        for (wrapper in subAdapters) wrapper.adapter.onDetachedFromRecyclerView(recyclerView)
    }

    // forget removes the entry; recycling and failed recycling use it because the holder is no
    // longer bound, while attach and detach keep it. An unknown holder throws.
    private fun wrapperOf(holder: Holder, forget: Boolean) =
        (if (forget) binderLookup.remove(holder) else binderLookup[holder])
            ?: throw IllegalStateException("Cannot find wrapper for $holder, which is bound by no sub adapter")

    // Returns the sub adapter's answer and forgets the holder either way.
    fun onFailedToRecycleView(holder: Holder) = wrapperOf(holder, true).typed.onFailedToRecycleView(holder)

    fun onViewAttachedToWindow(holder: Holder) = wrapperOf(holder, false).typed.onViewAttachedToWindow(holder)

    fun onViewDetachedFromWindow(holder: Holder) = wrapperOf(holder, false).typed.onViewDetachedFromWindow(holder)

    fun onViewRecycled(holder: Holder) = wrapperOf(holder, true).typed.onViewRecycled(holder)

    /* A sub adapter's notifications, passed on at its offset in the concat adapter. */

    fun onChanged() {
        // A full change refreshes everything and may change emptiness, so the policy is rechecked.
        concatAdapter.notifyDataSetChanged()
        updateStateRestorationPolicy()
    }

    fun onItemRangeChanged(wrapper: AdapterWrapper, start: Int, count: Int, payload: Any?) =
        concatAdapter.notifyItemRangeChanged(countItemsBefore(wrapper) + start, count, payload)

    fun onItemRangeInserted(wrapper: AdapterWrapper, start: Int, count: Int) {
        // The wrapper has already updated its count before calling, so later lookups see the new
        // size.
        concatAdapter.notifyItemRangeInserted(countItemsBefore(wrapper) + start, count)
        updateStateRestorationPolicy()
    }

    fun onItemRangeRemoved(wrapper: AdapterWrapper, start: Int, count: Int) {
        concatAdapter.notifyItemRangeRemoved(countItemsBefore(wrapper) + start, count)
        updateStateRestorationPolicy()
    }

    fun onItemRangeMoved(wrapper: AdapterWrapper, from: Int, to: Int) {
        // With an offset of 8, a move from local 0 to 3 becomes a move from 8 to 11.
        val offset = countItemsBefore(wrapper)
        concatAdapter.notifyItemMoved(offset + from, offset + to)
    }
}

/** A sub adapter of a concat adapter: its item count, kept up to date, and its view types and ids made global. */
class AdapterWrapper(
    val adapter: RecyclerView.Adapter<*>,
    private val controller: ConcatAdapterController,
    viewTypeStorage: ViewTypeStorage,
    private val stableIdLookup: StableIdLookup,
) {
    /**
     * One lookup per wrapper, issued by the shared storage.
     */
    private val viewTypeLookup = viewTypeStorage.createViewTypeWrapper(this)
    /**
     * Copied from the adapter at construction, then adjusted by the observer below.
     */
    var itemCount = adapter.itemCount
        private set

    init {
        // Registered in init so the count and the concat adapter follow every change from the
        // start.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // A full change re-reads the count, since the amount changed is unknown.
                itemCount = adapter.itemCount
                controller.onChanged()
            }

            // Range changes leave the count as it is.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                controller.onItemRangeChanged(this@AdapterWrapper, positionStart, itemCount, null)

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                controller.onItemRangeChanged(this@AdapterWrapper, positionStart, itemCount, payload)

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // The parameter itemCount shadows the property, hence the qualified this.
                this@AdapterWrapper.itemCount += itemCount
                controller.onItemRangeInserted(this@AdapterWrapper, positionStart, itemCount)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                this@AdapterWrapper.itemCount -= itemCount
                controller.onItemRangeRemoved(this@AdapterWrapper, positionStart, itemCount)
            }

            // Only the start and target positions are passed on.
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
                controller.onItemRangeMoved(this@AdapterWrapper, fromPosition, toPosition)

            // A sub adapter's policy change can change the concat adapter's.
            override fun onStateRestorationPolicyChanged() = controller.updateStateRestorationPolicy()
        })
    }

    /**
     * The sub adapter's local type is translated to the global one.
     */
    fun getItemViewType(localPosition: Int) = viewTypeLookup.localToGlobal(adapter.getItemViewType(localPosition))

    /**
     * The sub adapter's id is translated to a global one.
     */
    fun getItemId(localPosition: Int) = stableIdLookup.localToGlobal(adapter.getItemId(localPosition))

    fun onCreateViewHolder(parent: ViewGroup, globalViewType: Int): Holder =
        typed.onCreateViewHolder(parent, viewTypeLookup.globalToLocal(globalViewType))
}

/** A position in a concat adapter as a sub adapter and a position in it. */
class WrapperPosition {
    /**
     * Null and -1 while the object is not in use.
     */
    var wrapper: AdapterWrapper? = null
    var localPosition = -1
    /**
     * Marks the shared object as borrowed so a nested lookup does not overwrite it.
     */
    var inUse = false
}

/** Turns one sub adapter's view types into the concat adapter's, and back. */
interface ViewTypeLookup {
    fun localToGlobal(localType: Int): Int
    fun globalToLocal(globalType: Int): Int
}

/**
 * Finds the owner of a global view type and creates each wrapper's type lookup.
 */
interface ViewTypeStorage {
    fun getWrapperForGlobalType(globalViewType: Int): AdapterWrapper
    fun createViewTypeWrapper(wrapper: AdapterWrapper): ViewTypeLookup
}

/** Gives every view type of every sub adapter its own global type, so no two sub adapters share holders. */
class IsolatedViewTypeStorage : ViewTypeStorage {
    /**
     * Shared by all wrappers, mapping each global type to the wrapper that owns it.
     */
    var wrappersByType = SparseArray<AdapterWrapper>()
    /**
     * One counter for all wrappers: if the first adapter shows types 5 and 9 they become 0 and 1,
     * and a second adapter's type 5 becomes 2.
     */
    var nextViewType = 0

    override fun getWrapperForGlobalType(globalViewType: Int): AdapterWrapper =
        wrappersByType[globalViewType] ?: throw IllegalArgumentException("Cannot find the wrapper for global view type $globalViewType")

    override fun createViewTypeWrapper(wrapper: AdapterWrapper) = object : ViewTypeLookup {
        private val localToGlobal = SparseArray<Int>()
        private val globalToLocal = SparseArray<Int>()

        // SparseArray.get gives null for an unseen key; the type then gets the next number,
        // recorded in both directions and in the owner map.
        override fun localToGlobal(localType: Int): Int = localToGlobal[localType] ?: nextViewType++.also { global ->
            localToGlobal.put(localType, global)
            globalToLocal.put(global, localType)
            wrappersByType.put(global, wrapper)
        }

        // Throws for a global type this wrapper never issued.
        override fun globalToLocal(globalType: Int): Int =
            globalToLocal[globalType] ?: throw IllegalStateException("requested global type $globalType does not belong to the adapter ${wrapper.adapter}")
    }
}

enum class StableIdMode { NO_STABLE_IDS, ISOLATED_STABLE_IDS, SHARED_STABLE_IDS }

/** Turns one sub adapter's item ids into the concat adapter's. */
fun interface StableIdLookup {
    fun localToGlobal(localId: Long): Long
}

interface StableIdStorage {
    fun createStableIdLookup(): StableIdLookup
}

/** Gives every id of every sub adapter its own global id, so ids of two sub adapters never clash. */
class IsolatedStableIdStorage : StableIdStorage {
    /**
     * Shared by all lookups of this storage, so global ids never repeat.
     */
    private var nextStableId = 0L

    override fun createStableIdLookup(): StableIdLookup {
        val localToGlobal = HashMap<Long, Long>()
        // Ids are assigned on first request and kept: if the first adapter asks for 100 and then 7
        // they become 0 and 1, and a second adapter's 100 becomes 2.
        return StableIdLookup { localId -> localToGlobal.getOrPut(localId) { nextStableId++ } }
    }
}
