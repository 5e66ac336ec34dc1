/*
 * Lists redress cargo items in a RecyclerView and pages through them using RedressViewModel. Setup
 * empties the adapter and requests page 1 with the token and phone stored in FastSave. Each
 * redressLiveData emission is appended to the adapter and clears the loading flag. A scroll
 * listener asks for the next page once the list cannot scroll further down, and pull-to-refresh on
 * the root starts again from page 1. The setup, scroll and refresh paths all share currentPage,
 * loading and the adapter contents, so any reset must set all three together.
 */
package contractor.ui.view.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appizona.yehiahd.fastsave.FastSave
import contractor.data.model.Profile
import contractor.tukabar.R
import contractor.ui.viewModel.AuthViewModel
import contractor.ui.viewModel.RedressViewModel
import dagger.hilt.android.AndroidEntryPoint
import unnamed.CargoListAdapter
import unnamed.RedressBinding
import unnamed.RedressCargoHost

@AndroidEntryPoint
class RedressFragment : Fragment() {

    private var binding: RedressBinding? = null

    private val authViewModel: AuthViewModel by viewModels()
    private val viewModel: RedressViewModel by viewModels()

    private lateinit var progressDialog: ProgressDialog
    /**
     * Position the list scrolls to once the adapter is attached; 0 is the top.
     */
    private val initialValue = 0
    private var profile: Profile? = null

    /**
     * 1-based page number sent to fetchRedress. It is incremented before each further request, so
     * the first scroll-triggered fetch asks for page 2.
     */
    private var currentPage = 1
    private var totalCount = 0
    private var loadedCount = 0
    /**
     * True while a next-page request is pending. It blocks duplicate requests from repeated scroll
     * events.
     */
    private var loading = false
    private var layoutManager: LinearLayoutManager? = null

    //______________________________________________________________________________________________
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = RedressBinding.inflate(inflater, container, false)
        return binding?.root
    }

    //______________________________________________________________________________________________
    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter while binding is still set, before the reference is dropped.
        binding!!.recycler.adapter = null
        binding = null
    }

    //______________________________________________________________________________________________
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The dialog is indeterminate and not cancelable, so the back button cannot dismiss it
        // once shown.
        progressDialog = ProgressDialog(requireContext(), R.style.progressDialog).apply {
            window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            isIndeterminate = true
            setCancelable(false)
            setMessage(getString(R.string.Waiting))
        }

        layoutManager = LinearLayoutManager(
            context,
        )

        binding!!
            .recycler
            .setLayoutManager(layoutManager)

        // RedressCargoHost wraps this fragment as the adapter's host; resetItems runs once, right
        // after construction.
        val adapter: CargoListAdapter = CargoListAdapter(RedressCargoHost(this))
            .apply {
                kotlin.run {
                    kotlin.run {
                        resetItems()
                    }
                }
            }

        currentPage = 1

        binding!!
            .run {
                recycler.setAdapter(adapter)
                recycler.scrollToPosition(initialValue)
            }

        // Same reset as the refresh listener: page 1, empty adapter and loading cleared, then the
        // first fetch.
        currentPage = 1
        adapter.clearItems()
        loading = false
        viewModel.run {
            // token and phone are read with !!, so a missing value in FastSave throws
            // NullPointerException here.
            fetchRedress(
                currentPage = currentPage,
                app_token = FastSave.getInstance().getString("token", null)!!,
                phoneNumber = FastSave.getInstance().getString("phone", null)!!,
            )
        }

        // Each emission is appended, not swapped in, so pages build up in order of arrival.
        // Clearing loading lets the scroll listener ask for the next page; a pull's spinner stops.
        viewModel
            .redressLiveData
            .observe(viewLifecycleOwner) { models ->
                adapter
                    .updateItems(
                        newItems = ArrayList(models),
                    )
                loading = false
                // The observer is bound to viewLifecycleOwner, so it stops before onDestroyView
                // nulls the binding and this binding!! has a view to act on.
                binding!!.root.isRefreshing = false
            }

        //_ Binding Views __________________________________________________________________________
        kotlin.run {
            binding!!
                .recycler
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // canScrollVertically(1) is false only at the bottom of the list, or when
                        // the list is too short to scroll at all.
                        if (!recyclerView.canScrollVertically(1)) {
                            /*
                            * Do pagination.. i.e. fetch new data
                            * Make sure you have reached bottom of the list and user is scrolling downward.
                            * */
                            loadedCount = layoutManager!!.childCount
                            totalCount = layoutManager!!.itemCount
                            // Example: with 10 visible children, first visible index 15 and
                            // itemCount 25, 10 + 15 = 25 >= 25, so a downward scroll (dy > 0) with
                            // no pending request fetches the next page. Upward scrolls never
                            // trigger it.
                            if (!loading && loadedCount + layoutManager!!.findFirstVisibleItemPosition() >= totalCount && dy > 0) {
                                // Held until the page arrives, so more scroll events ask for no
                                // further page.
                                loading = true
                                viewModel.run {
                                    // The prefix ++ stores the new page number in currentPage
                                    // before passing it, so the next trigger continues from it.
                                    fetchRedress(
                                        currentPage = ++currentPage,
                                        app_token = FastSave.getInstance().getString("token", null)!!,
                                        phoneNumber = FastSave.getInstance().getString("phone", null)!!,
                                    )
                                }
                            }
                        }
                    }
                })

            // The root doubles as the pull-to-refresh container; the observer clears its spinner
            // when data arrives.
            binding!!
                .root
                .setOnRefreshListener {
                    // Reloads page 1 into the emptied list.
                    currentPage = 1
                    // The observer appends, so the list must be emptied first; otherwise the new
                    // page 1 would land after the old rows.
                    adapter.clearItems()
                    loading = false
                    viewModel
                        .fetchRedress(
                            currentPage,
                            FastSave.getInstance().getString("token", null)!!,
                            FastSave.getInstance().getString("phone", null)!!,
                        )
                }
        }
    }
}
