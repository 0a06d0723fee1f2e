/*
 * Lays out year, month and day NumberPickers side by side at equal widths, each starting at
 * today's Persian date. getDisplayPersianDate builds a PersianCalendar from their values. Each
 * picker reports changes to onValueChange, which resets the day picker's maximum for the chosen
 * month and year.
 */
package valrivio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Year, month and day pickers for a Persian date; starts at today.
 */
public class PersianDatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {
    private final NumberPicker year, month, day;

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        PersianCalendar today = new PersianCalendar();
        // Years run from 1300 up to the current year, so no later year can be picked.
        year = add(1300, today.getPersianYear(), today.getPersianYear());
        month = add(1, 12, today.getPersianMonth());
        day = add(1, 31, today.getPersianDay());
        onValueChange(null, 0, 0);
    }

    private NumberPicker add(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int m = month.getValue();
        // Months 1 to 6 get 31 days, 7 to 11 get 30, and month 12 gets 30 only in a leap year,
        // otherwise 29.
        day.setMaxValue(m <= 6 ? 31 : m < 12 || PersianCalendarUtils.isPersianLeapYear(year.getValue()) ? 30 : 29);
    }

    public PersianCalendar getDisplayPersianDate() {
        PersianCalendar date = new PersianCalendar();
        date.setPersianDate(year.getValue(), month.getValue(), day.getValue());
        return date;
    }
}
