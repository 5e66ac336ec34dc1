/*
 * Handles clicks for the cargo form's buttons, with one listener instance per button whose fixed
 * action number picks the branch in onClick. Actions 0 and 5 step the fleet count up and down, 1
 * to 4 step the two weight fields by one while keeping one decimal place, 6 validates the whole
 * form and submits it, and 7 opens a date picker that reports back through a DatePickerListener.
 * Every branch reads and writes the fragment's binding through !!, so clicks must only arrive
 * while that binding is set. Submission hands the collected values to the fragment's registerCargo
 * and then calls onCargoSubmitted.
 */
package unnamed

import android.view.View
import android.widget.Toast
import com.appizona.yehiahd.fastsave.FastSave
import contractor.App
import ir.hamsaa.persiandatepicker.g

/**
 * The action is fixed when the listener is built. Any value outside 0 to 7 falls to the else
 * branch, which only shows a toast.
 */
class FormButtonListener(val fragment: CargoFormFragment, val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                if (fragment.binding!!.fleetCountInput.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    // The text is passed through App.normalizeDigits and then every non-digit,
                    // such as a thousands comma, is stripped before parsing. So "1,200" becomes
                    // 1200 and is written back as "1201" without separators.
                    fragment.binding!!.fleetCountInput.setText(App.normalizeDigits(fragment.binding!!.fleetCountInput.text.toString()).replace("[^0-9]".toRegex(), "").toLong().plus(1).toString())
                } else {
                    // An empty or blank field starts the count at 1 rather than parsing.
                    fragment.binding!!.fleetCountInput.setText("1")
                }
            }
            1 -> {
                if (fragment.binding!!.weightInput.text.toString().trim { it <= ' ' }.isEmpty()) {
                    fragment.binding!!.weightInput.setText("1")
                } else {
                    // The result is rounded to one decimal place. For example, "2.34" becomes
                    // 3.34, times 10 is 33.4, which rounds to 33, and dividing by 10 gives "3.3".
                    fragment.binding!!.weightInput.setText((Math.round((App.normalizeDigits(fragment.binding!!.weightInput.text.toString()).toFloat() + 1) * 10.0) / 10.0).toString())
                }
            }
            2 -> {
                if (fragment.binding!!.weightInput.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    val weight = App.normalizeDigits(fragment.binding!!.weightInput.text.toString()).toFloat() - 1
                    // Only results above 1 are kept. Both "2" (giving 1) and "1.8" (giving 0.8)
                    // clear the field instead of showing 1 or less.
                    if (weight > 1)
                        fragment.binding!!.weightInput.setText((Math.round(weight * 10.0) / 10.0).toString())
                    else
                        fragment.binding!!.weightInput.setText("")
                }
            }
            3 -> {
                if (fragment.binding!!.weightInputAlt.text.toString().trim { it <= ' ' }.isEmpty()) {
                    fragment.binding!!.weightInputAlt.setText("1")
                } else {
                    // Mirrors action 1 for the alternate weight field, with the same one-decimal
                    // rounding.
                    fragment.binding!!.weightInputAlt.setText((Math.round((App.normalizeDigits(fragment.binding!!.weightInputAlt.text.toString()).toFloat() + 1) * 10.0) / 10.0).toString())
                }
            }
            4 -> {
                if (fragment.binding!!.weightInputAlt.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    val weight = App.normalizeDigits(fragment.binding!!.weightInputAlt.text.toString()).toFloat() - 1
                    // Same threshold as action 2: a result of 1 or less empties the alternate
                    // weight field.
                    if (weight > 1)
                        fragment.binding!!.weightInputAlt.setText((Math.round(weight * 10.0) / 10.0).toString())
                    else
                        fragment.binding!!.weightInputAlt.setText("")
                }
            }
            5 -> {
                if (fragment.binding!!.fleetCountInput.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    val count = App.normalizeDigits(fragment.binding!!.fleetCountInput.text.toString()).replace("[^0-9]".toRegex(), "").toLong().minus(1)
                    // A count of "1" decrements to 0 and clears the field, so only positive counts
                    // are ever written back.
                    if (count > 0)
                        fragment.binding!!.fleetCountInput.setText(count.toString())
                    else
                        fragment.binding!!.fleetCountInput.setText("")
                }
            }
            6 -> {
                // Capacity is taken from the view's tag, not its text, and is passed unchanged to
                // registerCargo. It is read before the try block.
                val capacity = fragment.binding!!.capacityInput.tag
                try {
                    // Each failing check appends its field label to this prefix. The combined
                    // string, followed by a closing phrase, becomes the error dialog's body.
                    var errorMsg: String? = "خطا،لطفا برای ثبت بار  "
                    var errorState: Boolean = false
                    // Each flag stays "0" unless the selected truck types include its label. The
                    // flags are passed to registerCargo as strings, not booleans.
                    var yakhchalDar: String = "0"
                    var kompresi: String = "0"
                    var mootor: String = "0"
                    var kamarShekan: String = "0"
                    var jambeh : String = "0"
                    var bojei : String = "0"
                    var sari :String= "0"
                    var kafi: String = "0"
                    var slidingFlatbed : String = "0"
                    var atagdar:String = "0"
                    var tanker  : String= "0"
                    var bonkar  : String= "0"
                    var baghaldar: String = "0"
                    var mosaghafFelezi : String= "0"
                    var mosaghafChadori:  String= "0"

                    // truckTypeInput holds comma-separated labels, and each trimmed piece must
                    // match a label exactly. Pieces that match nothing are ignored, and repeated
                    // labels just set the same flag again.
                    for (item in fragment.binding!!.truckTypeInput.text.split(",").map { it.trim() })
                    {
                        when (item)
                        {
                            "یخچال دار" -> {
                                yakhchalDar = "1"
                            }

                            "کمرشکن" -> {
                                kamarShekan = "1"

                            }

                            "کمپرسی" -> {
                                kompresi = "1"
                            }

                            "اتاقدار/ بغلدار" -> {
                                // This single combined label sets both atagdar and baghaldar.
                                atagdar = "1"
                                baghaldar = "1"
                            }

                            "کفی" -> {
                                kafi = "1"
                            }

                            "بوژی" -> {
                                bojei = "1"
                            }

                            "سواری کش" -> {
                                sari = "1"
                            }

                            "موتورسیکلت بر" -> {
                                mootor = "1"
                            }

                            "مسقف چادری" -> {
                                mosaghafChadori = "1"
                            }

                            "مسقف فلزی" -> {
                                mosaghafFelezi = "1"
                            }

                            "کفی کشویی" -> {
                                slidingFlatbed = "1"
                            }

                            "بونکر" -> {
                                bonkar = "1"

                            }

                            "تانکر" -> {
                                tanker = "1"
                            }

                            "جامبو" -> {
                                jambeh = "1"
                            }
                        }
                    }

                    // City and packaging checks test the view's tag, which holds a selection, not
                    // typed text. A null or empty tag counts as missing.
                    if (fragment.binding!!.originCityInput.tag==null || fragment.binding!!.originCityInput.tag.equals("") ) {
                        errorMsg = errorMsg.plus("شهر مبدا،")
                        fragment.binding!!.originCityInput.error = "این فیلد الزامی می باشد."
                        errorState = true

                    }
                    if (fragment.binding!!.destinationCityInput.tag==null || fragment.binding!!.destinationCityInput.tag.equals("") ) {
                        errorMsg = errorMsg.plus("شهر مقصد،")
                        fragment.binding!!.destinationCityInput.error = "این فیلد الزامی می باشد."
                        errorState = true

                    }
                    // Text equal to the same label that this check appends to the message also
                    // counts as missing.
                    if (fragment.binding!!.truckTypeInput.text==null || fragment.binding!!.truckTypeInput.text.equals("") || fragment.binding!!.truckTypeInput.text.equals("نوع بارگیر")) {
                        errorMsg = errorMsg.plus("نوع بارگیر،")
                        fragment.binding!!.truckTypeInput.error = "این فیلد الزامی می باشد."
                        errorState = true

                    }
                    // As with the truck type, capacity text equal to the label appended here
                    // counts as not chosen.
                    if (fragment.binding!!.capacityInput.text==null || fragment.binding!!.capacityInput.text.equals("") || fragment.binding!!.capacityInput.text.equals("ظرفیت بارگیر")) {
                        errorMsg = errorMsg.plus(" ظرفیت بارگیر،")
                        fragment.binding!!.capacityInput.error = "این فیلد الزامی می باشد."
                        errorState = true

                    }
                    if (fragment.binding!!.cargoNameInput.text.isNullOrEmpty()) {
                        errorMsg = errorMsg.plus(" نام محموله،")
                        fragment.binding!!.cargoNameInput.error = "این فیلد الزامی می باشد."
                        errorState = true

                    }
                    if (fragment.binding!!.packagingInput.tag==null || fragment.binding!!.packagingInput.tag.equals("") ) {
                        errorMsg = errorMsg.plus("نوع بسته بندی،")
                        fragment.binding!!.packagingInput.error = "این فیلد الزامی می باشد."
                        errorState = true

                    }
                    if (fragment.binding!!.fleetCountInput.text.isNullOrEmpty()) {
                        errorMsg = errorMsg.plus("تعداد ناوگان.")
                        fragment.binding!!.fleetCountInput.error = "این فیلد الزامی می باشد."
                        errorState = true

                    }
                    // Mode 1 requires weightInputAlt, and every other mode requires weightInput.
                    if (fragment.mode==1  ) {
                        if(fragment.binding!!.weightInputAlt.text.isNullOrEmpty()){
                            errorMsg = errorMsg.plus("وزن،")
                            fragment.binding!!.weightInputAlt.error = "این فیلد الزامی می باشد."
                            errorState = true

                    }
                    }else {
                        if(fragment.binding!!.weightInput.text.isNullOrEmpty()){
                        errorMsg = errorMsg.plus("وزن،")
                        fragment.binding!!.weightInput.error = "این فیلد الزامی می باشد."
                        errorState = true
                        }
                    }

                    // The date lives on the fragment rather than in a view, so no field error is
                    // set. Only the message and the error state change.
                    if (fragment.datePersian.isEmpty()  ) {
                        errorMsg = errorMsg.plus("تاریخ بارگیر،")
                        errorState = true

                    }

                    // The price checks depend on the mode: priceInput is required only in mode 0
                    // and priceInputAlt only in mode 1.
                    if (fragment.binding!!.priceInput.text.isNullOrEmpty() && fragment.mode==0 ) {
                        errorMsg = errorMsg.plus("قیمت،")
                        fragment.binding!!.priceInput.error = "این فیلد الزامی می باشد."
                        errorState = true
                    }

                    if (fragment.binding!!.priceInputAlt.text.isNullOrEmpty() && fragment.mode==1 ) {
                        errorMsg = errorMsg.plus("قیمت،")
                        fragment.binding!!.priceInputAlt.error = "این فیلد الزامی می باشد."
                        errorState = true
                    }


                    // Every check runs before this decision, so all missing fields are marked and
                    // listed in one dialog.
                    if (errorState) {
                        val errorDialog = ErrorDialog(fragment.requireContext(), "خطا در ثبت بار", errorMsg+"را مشخص نمایید.")
                        errorDialog.show()
                    }

                    else{
                        // The company comes from FastSave under the key "name". When it is absent,
                        // the literal string "null" is sent.
                        val company = FastSave.getInstance().getString("name", null) ?: "null"

                        // priceInputAlt wins whenever it has text; otherwise priceInput is used.
                        // Commas are removed before sending, so "1,500,000" becomes "1500000".
                        val price = if(fragment.binding!!.priceInputAlt.text.toString()=="")  {fragment.binding!!.priceInput.text.toString()}else{fragment.binding!!.priceInputAlt.text.toString()}
                        fragment.registerCargo(capacity,yakhchalDar,kompresi,mootor,kamarShekan,jambeh,bojei,sari,kafi,slidingFlatbed,atagdar,tanker,bonkar,baghaldar,mosaghafFelezi,mosaghafChadori,company,price.replace(",",""))
                        // This runs only after registerCargo returns without throwing.
                        fragment.onCargoSubmitted()

                    }
                } catch (e: Exception) {
                    // Any exception raised while validating or submitting is only printed. No
                    // dialog or toast is shown and the form stays as it is.
                    e.printStackTrace() // Print the error log
                }
            }
            7-> {
                // Every setting is assigned before a() is called. The DatePickerListener, created
                // with the fragment and 1, is handed over through d.
                val datePicker = g(fragment.requireContext())
                    datePicker.b = "ثبت"
                    datePicker.c = "انصراف"
                    datePicker.j = "امروز"
                    datePicker.k = true
                    datePicker.h = 1402
                    datePicker.e = -1
                    datePicker.d =DatePickerListener(fragment,1)
                    datePicker.a()

            }
            else-> Toast.makeText(fragment.requireContext(), "توضیحات به لیست علاقه مندی ها اضافه گردید.", Toast.LENGTH_LONG).show()

        }

    }
}
