/*
 * Formats and picks values for the cargo forms: a watcher rewrites a typed amount with thousands
 * separators, a text view cuts long text until expanded, and a family of pickers lets the user
 * choose from a searchable list in a dialog. The pickers share one path: assigning items refilters
 * the adapter, the dialog's search box filters it again on each edit, and a pick writes the value
 * to the visible text and the key to the tag. Subclasses change only the close kind and the host
 * interface the adapter is built with. The checkbox picker also keeps its own ordered map of
 * checked entries.
 */
package contractor.widget

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import contractor.App
import contractor.data.model.KeyValuePair
import contractor.tukabar.R
import unnamed.CargoListAdapter
import unnamed.CheckboxSpinnerHost
import unnamed.ClickRouter
import unnamed.Formatters
import unnamed.SpinnerHost
import unnamed.VehicleSpinnerHost

/** Writes an amount with thousands commas as it is typed: "1500000" shows "1,500,000". */
class PriceTextWatcher(private val input: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        // Strips everything but digits after App.normalizeDigits, so separators already in the
        // text are dropped: typing a 0 after "1,500,000" yields "15000000" here.
        val digits = App.normalizeDigits(s.toString()).filter { it.isDigit() }
        // BigInteger accepts a digit string of any length without overflow; no digits gives an
        // empty text instead of a parse failure.
        val formatted = if (digits.isEmpty()) "" else Formatters.priceFormat.format(digits.toBigInteger())
        // Stops the loop: setText below fires afterTextChanged again, and that second pass finds
        // the text already formatted and returns here.
        if (formatted == s.toString()) return
        // Detaching around setText keeps this watcher from reacting to its own write while it is
        // still inside it.
        input.removeTextChangedListener(this)
        input.setText(formatted)
        // The formatted text is longer or shorter than what was typed, so the caret is moved to
        // the end; a caret placed mid-text also ends up at the end.
        input.setSelection(formatted.length)
        input.addTextChangedListener(this)
    }
}

/** A message shortened to its start until it is tapped open (ClickRouter 15 turns expanded). */
class ExpandableTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * Only setText reads this flag, so a change shows only after refreshText runs.
     */
    var expanded = false
    /**
     * Keeps the uncut text so the view can be cut or shown whole again later; the displayed text
     * may be the shortened form.
     */
    private var fullText: CharSequence? = null

    init {
        setOnClickListener(ClickRouter(this, 15))
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        fullText = text
        // A 100-character text while collapsed shows its first 80 characters plus the ellipsis; a
        // text of 80 characters or fewer, or any text once expanded, is shown whole.
        val shown = if (expanded || text == null || text.length <= COLLAPSED_LENGTH) text else text.subSequence(0, COLLAPSED_LENGTH).toString() + "…"
        super.setText(shown, type)
    }

    /**
     * Reapplies the stored full text, so a change to expanded becomes visible.
     */
    fun refreshText() = setText(fullText)

    companion object {
        // Counted in characters of the text, not in words or lines.
        const val COLLAPSED_LENGTH = 80
    }
}

/**
 * A form field that picks from a list: a tap opens a dialog with the list and a search box, a pick shows its
 * value and keeps its key as the tag, the close button (ClickRouter 16) closes the dialog.
 */
open class SearchableSpinner(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs), SpinnerHost {
    var items: List<KeyValuePair> = emptyList()
        set(value) {
            field = value
            // A new list is shown whole at once, even if the dialog's search box still holds an
            // earlier query.
            filter("")
        }
    /**
     * Read only when the dialog is first built, after construction, so a subclass's override is
     * already set.
     */
    protected open val closeKind = 16
    /**
     * Lazy so that createAdapter, which subclasses override, runs only after the subclass is fully
     * constructed, at the first items assignment or the first dialog build.
     */
    private val adapter by lazy { createAdapter() }

    /**
     * Built on the first tap and kept; the list, the search box and the close button are wired
     * once.
     */
    val dialog: Dialog by lazy {
        Dialog(context).apply {
            setContentView(R.layout.dialog_searchable_spinner)
            findViewById<RecyclerView>(R.id.recyclerView).let {
                it.layoutManager = LinearLayoutManager(context)
                it.adapter = adapter
            }
            findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                // The search is trimmed, then matched as a case-sensitive substring of each value.
                override fun afterTextChanged(s: Editable) = filter(s.toString().trim())
            })
            findViewById<View>(R.id.btnDismiss).setOnClickListener(ClickRouter(this@SearchableSpinner, closeKind))
        }
    }

    init {
        // Every tap shows the same dialog, so the last search text stays in its box.
        setOnClickListener { dialog.show() }
    }

    protected open fun createAdapter() = CargoListAdapter(this as SpinnerHost)

    /**
     * A null value is treated as empty text, so that item matches only an empty query.
     */
    private fun filter(query: String) = adapter.setItems(items.filter { it.value.orEmpty().contains(query) })

    override fun onItemPicked(item: KeyValuePair) = pick(item)

    protected fun pick(item: KeyValuePair) {
        // Callers read the chosen key from tag; the text shows only the value.
        text = item.value
        tag = item.key
        // Clears an error set on the field earlier, since a value is now present.
        error = null
        dialog.dismiss()
    }
}

/** A city picker (ClickRouter 18 closes it). */
class SearchableSpinnerCity(context: Context, attrs: AttributeSet?) : SearchableSpinner(context, attrs) {
    /**
     * Only the close kind differs from the plain picker.
     */
    override val closeKind = 18
}

/** Picks several: the text lists the checked values and the tag their keys, comma-separated (ClickRouter 17 closes it). */
class SearchableSpinnerCheckbox(context: Context, attrs: AttributeSet?) : SearchableSpinner(context, attrs), CheckboxSpinnerHost {
    override val closeKind = 17
    /**
     * Keyed by item key in insertion order, so text and tag list the checks in the order made; a
     * second item with the same key replaces the first.
     */
    private val checked = LinkedHashMap<String?, KeyValuePair>()

    /**
     * The cast selects the adapter built for the checkbox host.
     */
    override fun createAdapter() = CargoListAdapter(this as CheckboxSpinnerHost)

    override fun isChecked(item: KeyValuePair) = item.key in checked

    override fun onItemChecked(item: KeyValuePair, checked: Boolean) {
        if (checked) this.checked[item.key] = item else this.checked.remove(item.key)
        // Checking keys "2" and then "5" with values A and B gives text "A,B" and tag "2,5";
        // unchecking "2" leaves "B" and "5"; unchecking all leaves both empty.
        text = this.checked.values.joinToString(",") { it.value.orEmpty() }
        tag = this.checked.keys.joinToString(",")
        error = null
    }
}

/** Picks a vehicle from rows with its icon and capacity (ClickRouter 19 closes it). */
class SearchableSpinnerIconsVehicle(context: Context, attrs: AttributeSet?) : SearchableSpinner(context, attrs), VehicleSpinnerHost {
    override val closeKind = 19

    /**
     * The cast selects the adapter built for the vehicle host.
     */
    override fun createAdapter() = CargoListAdapter(this as VehicleSpinnerHost)

    /**
     * A vehicle pick follows the same path as a plain pick.
     */
    override fun onVehiclePicked(item: KeyValuePair) = pick(item)
}
