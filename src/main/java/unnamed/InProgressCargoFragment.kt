/*
 * Shows a paged list of in-progress cargo in a RecyclerView, with pull-to-refresh and more pages
 * loaded as the user scrolls. Pages are requested through the view model's loadPage, and its
 * cargos flow is collected twice. bindCargo appends each successful page to the adapter and
 * records the page count. The collector in onViewCreated drives the progress dialog, the refresh
 * spinner and the isLoading flag. The scroll listener and pullToRefresh share pageNumber,
 * totalPages and isLoading with those collectors, so scrolling requests a new page only after the
 * previous result has cleared isLoading.
 */
package unnamed

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import contractor.tukabar.R
import contractor.ui.viewModel.AuthViewModel
import contractor.ui.viewModel.EditProfileViewModel
import contractor.ui.viewModel.InProgressCargoViewModel
import kotlinx.coroutines.launch

class InProgressCargoFragment : BaseFragment() {
    companion object {
        private const val INITIAL_PAGE = 0
    }

    /**
     * Pages are numbered from one, and the number is passed to loadPage as a string.
     */
    private var pageNumber: Int = INITIAL_PAGE +1
    /**
     * Counts the items appended since the last refresh; bindCargo increases it and pullToRefresh
     * sets it back to zero.
     */
    private var loadedCount = 0
    private lateinit var progressDialog: ProgressDialog

    private val inProgressCargoViewModel: InProgressCargoViewModel by viewModels()
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Set when the scroll listener requests a page and cleared when a Success or Error arrives, so
     * scrolling keeps at most one request outstanding.
     */
    private var isLoading = false
    /**
     * Stays zero until the first Success, so the check pageNumber < totalPages blocks paging
     * before any result.
     */
    private var totalPages = 0
    private var binding : InProgressCargoBinding? =null
    private val authViewModel: AuthViewModel by viewModels()
    private val editProfileViewModel: EditProfileViewModel by viewModels()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = InProgressCargoBinding.inflate(inflater, container)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached before the binding is dropped, so the RecyclerView no longer
        // holds it once the view is gone.
        binding!!.recyclerView.adapter = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.fab.visibility = View.GONE
        checkAccount(authViewModel, 7)

        progressDialog = ProgressDialog(requireContext(), R.style.progressDialog).apply {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            isIndeterminate = true
            setCancelable(false)
            setMessage(getString(R.string.Waiting))
        }

        layoutManager = LinearLayoutManager(context)
        binding!!.recyclerView.layoutManager = layoutManager

        val cargoAdapter = MultiViewAdapter(0).apply {
            // Starts as an empty list; bindCargo casts data to ArrayList and appends to it, so it
            // must remain an ArrayList.
            data = ArrayList<Any?>()
        }
        binding!!.recyclerView.adapter = cargoAdapter

        inProgressCargoViewModel.loadPage(pageNumber.toString())
        viewLifecycleOwner.lifecycleScope.launch {
            bindCargo(cargoAdapter)
        }

        binding!!.swipeRefreshLayout.setOnRefreshListener { pullToRefresh() }
        viewLifecycleOwner.lifecycleScope.launch {
            inProgressCargoViewModel.cargos.collect { result ->
                result?.let {
                    when (it) {
                        is AppResult.Success -> {
                            progressDialog.dismiss()
                            binding?.swipeRefreshLayout?.isRefreshing = false
                            isLoading = false
                        }

                        is AppResult.Error -> {
                            progressDialog.dismiss()
                            binding?.swipeRefreshLayout?.isRefreshing = false
                            isLoading = false
                            requireContext().showToast(it.exception.message)
                        }

                        is AppResult.Loading -> {
                            // The dialog appears only while page one loads, including the reload
                            // after pullToRefresh; later pages show the swipe spinner instead.
                            if (pageNumber == INITIAL_PAGE +1) progressDialog.show()
                            else binding?.swipeRefreshLayout?.isRefreshing = true
                        }
                    }
                }
            }
        }
        binding!!.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // بارگذاری صفحه بعد با رسیدن به انتهای لیست
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                // Example: on page 1 of 3 with 10 items, last visible position 9 reaches itemCount
                // - 1, so page 2 is requested and isLoading blocks repeats until its result
                // arrives.
                if (!isLoading && pageNumber < totalPages && lastVisible >= layoutManager.itemCount - 1) {
                    isLoading = true
                    pageNumber++
                    inProgressCargoViewModel.loadPage(pageNumber.toString())
                }
            }
        })
    }

    private fun pullToRefresh() {
        val cargoAdapter = (binding?.recyclerView?.adapter as? MultiViewAdapter)
        if (cargoAdapter!!.itemCount > 0) {
            val dataItemCount = cargoAdapter.itemCount
            if (dataItemCount > 0) {
                // The offset is one when the nav header is shown, so the removed range starts
                // after the header.
                val navHeaderOffset = if (AppSettings.isNavHeaderShowing()) 1 else 0
                cargoAdapter.clearItems()
                cargoAdapter.notifyItemRangeRemoved(navHeaderOffset, dataItemCount)
            }
        }

        // ریست متغیرها
        pageNumber = INITIAL_PAGE + 1
        loadedCount = 0
        totalPages = 0
        isLoading = false

        // بارگذاری مجدد
        inProgressCargoViewModel.loadPage(pageNumber.toString())
    }

    // افزودن صفحات دریافت‌شده به آداپتر
    private suspend fun bindCargo(cargoAdapter: MultiViewAdapter)
    {
        inProgressCargoViewModel.cargos.collect { result ->
            if (result is AppResult.Success) {
                // پردازش مجموع صفحات (totalPages = last_page)
                totalPages = result.data.meta?.lastPage ?: 1

                val navHeaderOffset = if (AppSettings.isNavHeaderShowing()) 1 else 0
                // Computed before the new items are added, so it is the old item count plus the
                // header offset; for example, a shown header and 10 items put the insertion at
                // position 11, for the new page's size.
                val startPosition =
                    navHeaderOffset + cargoAdapter.itemCount
                val newlyAdded = result.data.data ?: emptyList()
                cargoAdapter.addItems((cargoAdapter.data as ArrayList<Any?>).apply { addAll(newlyAdded) })
                val itemCount = newlyAdded.size
                cargoAdapter.notifyItemRangeInserted(startPosition, itemCount)
                loadedCount += itemCount
            }
        }
    }
}
