/*
 * Shows the wallet: on view creation it starts collecting WalletViewModel's results and then asks
 * for a load. A success fills the balance and the transactions list, while an error or lost
 * connection shows a toast.
 */
package contractor.ui.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import contractor.data.model.Wallet
import contractor.tukabar.R
import contractor.ui.viewModel.WalletViewModel
import kotlinx.coroutines.launch
import unnamed.ClickRouter
import unnamed.ConnectionErrorResult
import unnamed.ErrorResult
import unnamed.Formatters
import unnamed.SuccessResult
import unnamed.showToast

/** The wallet's balance and transactions; the payment button (ClickRouter 14) opens the online payment. */
class WalletFragment : Fragment() {
    /**
     * Scoped to this fragment, so the last result survives rotation.
     */
    private val viewModel: WalletViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wallet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Routes the payment button through ClickRouter 14.
        view.findViewById<View>(R.id.btn_submit).setOnClickListener(ClickRouter(this, 14))
        // Collection is tied to the view's lifecycle, so it stops when the view is destroyed, even
        // if the fragment lives on in the back stack.
        viewLifecycleOwner.lifecycleScope.launch {
            // The flow starts as LoadingResult, which no branch handles, so the old text stays
            // until an answer arrives.
            viewModel.resultState.collect { result ->
                when (result) {
                    is SuccessResult -> with(result.data as Wallet) {
                        // "12500" is formatted by priceFormat, while null or non-numeric text
                        // shows as 0.
                        view.findViewById<TextView>(R.id.text_freight).text =
                            getString(R.string.balance, Formatters.priceFormat.format(balance?.toLongOrNull() ?: 0L))
                        // One "value: desc" line per transaction. An empty list leaves the text
                        // empty.
                        view.findViewById<TextView>(R.id.text_description).text =
                            transactions.joinToString("\n") { "${it.value}: ${it.desc}" }
                    }
                    is ErrorResult -> requireContext().showToast("#${result.code}: ${result.message}")
                    is ConnectionErrorResult -> requireContext().showToast(getString(R.string.connection_error))
                }
            }
        }
        // Called after the collector is launched. A StateFlow keeps its latest value anyway, so an
        // answer that arrives before collection starts is not lost.
        viewModel.load()
    }
}
