/*
 * Gathers the number, date and text formatting helpers the screens use. Gregorian moments go
 * through PersianDateConverter, which reads them back in ICU's Persian calendar.
 * TimestampFormatter and toFormat build their text from its year, month and day fields.
 */
package unnamed

import android.content.Context
import android.icu.util.Calendar
import android.icu.util.ULocale
import android.widget.Toast
import contractor.App
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object Formatters {
    /** Whole amounts with thousands commas: 1500000 gives "1,500,000". */
    val priceFormat = DecimalFormat("#,###", DecimalFormatSymbols(Locale.US)).apply { minimumIntegerDigits = 1 }
}

object DateFormats {
    /** In-progress cargo dates: "2026-12-20 08:00:00". */
    fun dateFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /** Loading dates of the cargo lists: "2026-12-20". */
    fun loadingDateFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
}

/** A Gregorian day in the Persian (solar hijri) calendar: month 1 to 12. */
class PersianDateConverter {
    var year = 0
    var month = 0
    var day = 0

    fun convert(date: GregorianCalendar) {
        // A new ICU calendar each call; the locale's calendar keyword selects the Persian
        // calendar.
        val persian = Calendar.getInstance(ULocale("fa_IR@calendar=persian"))
        // Takes the input's time zone, so the Persian day is the same day the Gregorian date
        // names.
        persian.timeZone = android.icu.util.TimeZone.getTimeZone(date.timeZone.id)
        persian.timeInMillis = date.timeInMillis
        year = persian.get(Calendar.YEAR)
        // ICU months start at 0, so adding 1 gives 1 to 12.
        month = persian.get(Calendar.MONTH) + 1
        day = persian.get(Calendar.DAY_OF_MONTH)
    }
}

/** A moment as its Persian date and time: "1405/8/10 10:04". */
class TimestampFormatter {
    var timestamp = 0L

    fun format(): CharSequence {
        // GregorianCalendar() uses the default time zone, so the date is the local day of the
        // timestamp.
        val date = PersianDateConverter().apply { convert(GregorianCalendar().apply { timeInMillis = timestamp }) }
        // Locale.US keeps the time in ASCII digits; month and day are not padded, unlike in
        // toFormat.
        return "${date.year}/${date.month}/${date.day} " + SimpleDateFormat("HH:mm", Locale.US).format(Date(timestamp))
    }
}

object TextReplacer {
    /** Whether a flag is "1", in ASCII or Persian digits and with spaces around it. */
    @JvmStatic
    fun isOne(flag: String?): Boolean = flag != null && App.normalizeDigits(flag).trim() == "1"
}

/** A "yyyy-MM-dd" date as its Persian "yyyy/MM/dd"; other text as it is. */
fun String?.toFormat(): String {
    // Parts that are not numbers are dropped, so "2026-12-x" leaves two parts and falls through
    // unchanged.
    val parts = this?.split("-")?.mapNotNull { it.toIntOrNull() }
    // A null receiver gives an empty string; any other text without exactly three numeric parts
    // comes back as it is.
    if (parts == null || parts.size != 3) return this ?: ""
    // GregorianCalendar months start at 0, hence the -1: "2026-12-20" becomes year 2026, month 11,
    // day 20.
    val date = PersianDateConverter().apply { convert(GregorianCalendar(parts[0], parts[1] - 1, parts[2])) }
    // Pads month and day to two digits and prints the year as it is.
    return "%d/%02d/%02d".format(Locale.US, date.year, date.month, date.day)
}

object AppSettings {
    /** Whether the lists show a header row above their items; the app's lists have none. */
    @JvmStatic
    fun isNavHeaderShowing(): Boolean = false
}

fun Context.showToast(message: String?) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()
