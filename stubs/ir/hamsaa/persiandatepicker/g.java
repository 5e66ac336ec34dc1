// Stand-in for the Persian date picker library's dialog (ir.hamsaa.persiandatepicker.g), which no registry
// serves: a dialog in which the user picks a Persian year, month and day, handed to the listener in d.
// Fields: b positive text, c negative text, j today text, k today button shown, h first year, e last year
// (-1: this year), d the listener; a() shows the dialog.
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class g {
    public String b = "OK";
    public String c = "Cancel";
    public String j = "Today";
    public boolean k;
    public int h = 1300;
    public int e = -1;
    public Listener d;
    private final NumberPicker year, month, day;
    private final Context context;

    public g(Context context) {
        this.context = context;
        year = new NumberPicker(context);
        month = new NumberPicker(context);
        day = new NumberPicker(context);
    }

    /** Today in the Persian calendar: {year, month 1-12, day}. */
    private static int[] today() {
        Calendar calendar = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }

    private static int daysIn(int year, int month) {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        return ((25 * year + 11) % 33) < 8 ? 30 : 29;
    }

    private void select(int[] date) {
        year.setValue(date[0]);
        month.setValue(date[1]);
        day.setMaxValue(daysIn(date[0], date[1]));
        day.setValue(date[2]);
    }

    public void a() {
        int[] today = today();
        year.setMinValue(Math.min(h, today[0]));
        year.setMaxValue(e == -1 ? today[0] : e);
        month.setMinValue(1);
        month.setMaxValue(12);
        day.setMinValue(1);
        select(today);
        NumberPicker.OnValueChangeListener lengthOfMonth =
                (picker, oldValue, newValue) -> day.setMaxValue(daysIn(year.getValue(), month.getValue()));
        year.setOnValueChangedListener(lengthOfMonth);
        month.setOnValueChangedListener(lengthOfMonth);

        LinearLayout pickers = new LinearLayout(context);
        pickers.addView(year);
        pickers.addView(month);
        pickers.addView(day);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(pickers)
                .setPositiveButton(b, (dialogInterface, which) -> {
                    if (d != null) d.onDateSelected(year.getValue(), month.getValue(), day.getValue());
                })
                .setNegativeButton(c, null);
        if (k) builder.setNeutralButton(j, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        if (k) {
            // The today button moves the pickers to today and leaves the dialog open.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> select(today()));
        }
    }
}
