// Part of the stand-in for the Persian date picker library (see g.java): what the picker hands a picked date to.
package ir.hamsaa.persiandatepicker;

public interface Listener {
    /** month is 1 to 12 */
    void onDateSelected(int year, int month, int day);
}
