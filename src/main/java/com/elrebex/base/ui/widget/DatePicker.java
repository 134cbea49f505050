/*
 * Three NumberPickers sit side by side and share the width equally. Every value change on any of
 * them runs updateRanges, which recomputes the year bounds, then caps month and day by the limit
 * and by the month's real length. Because NumberPicker clamps its current value when a bound
 * shrinks, narrowing a range also pulls the shown value back into it. setDate sets year, then
 * month, then day, refreshing the ranges between steps.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year, month and day wheels. setDate takes a 0-based month like Calendar; getMonth returns the
 * 1-based month, ready to be shown. The date is kept at or before maxDate.
 */
public class DatePicker extends LinearLayout {
    /**
     * Lowest selectable year, and also the floor of the year maximum when maxDate falls earlier.
     */
    private static final int MIN_YEAR = 1900;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    /**
     * Long.MAX_VALUE means no limit: the year wheel then runs to 100 years past now, and month and
     * day are not capped.
     */
    private long maxDate = Long.MAX_VALUE;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        NumberPicker.OnValueChangeListener listener = (picker, oldVal, newVal) -> updateRanges();
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        dayPicker.setOnValueChangedListener(listener);
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Blocks focus on the wheel's own edit field, so values change only by scrolling.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        addView(picker, lp);
        return picker;
    }

    /**
     * month is 0-based, so setDate(1990, 0, 1) is 1 January 1990.
     */
    public void setDate(int year, int month, int dayOfMonth) {
        // Values are held within the ranges first: NumberPicker wraps an out-of-range value around.
        updateYearRange();
        yearPicker.setValue(Math.min(year, yearPicker.getMaxValue()));
        // Restored to 12 before setting, since an earlier limit may have lowered it and would
        // clamp the new month.
        monthPicker.setMaxValue(12);
        monthPicker.setValue(month + 1);
        // With maxDate on 15 March 2024, setDate(2024, 5, 20) sets month 6, which this call cuts
        // to 3 while capping the day at 15; the next line then sets day 15, giving 15 March 2024.
        updateRanges();
        dayPicker.setValue(Math.min(dayOfMonth, dayPicker.getMaxValue()));
        updateRanges();
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /**
     * 1-based month.
     */
    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDayOfMonth() {
        return dayPicker.getValue();
    }

    public long getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
        updateRanges();
    }

    private void updateYearRange() {
        Calendar max = Calendar.getInstance();
        if (maxDate != Long.MAX_VALUE) {
            max.setTimeInMillis(maxDate);
        } else {
            max.add(Calendar.YEAR, 100);
        }
        yearPicker.setMinValue(MIN_YEAR);
        // Math.max keeps the range valid when maxDate lies before 1900.
        yearPicker.setMaxValue(Math.max(MIN_YEAR, max.get(Calendar.YEAR)));
    }

    private void updateRanges() {
        updateYearRange();
        Calendar max = Calendar.getInstance();
        // This calendar is read only when maxYear is true, which needs a real limit, so the
        // unlimited case never depends on this time.
        max.setTimeInMillis(maxDate == Long.MAX_VALUE ? Long.MAX_VALUE / 2 : maxDate);
        boolean maxYear = maxDate != Long.MAX_VALUE && yearPicker.getValue() == max.get(Calendar.YEAR);
        monthPicker.setMaxValue(maxYear ? max.get(Calendar.MONTH) + 1 : 12);

        Calendar month = Calendar.getInstance();
        // clear() drops the time fields, so getActualMaximum counts the chosen month alone:
        // February 2024 gives 29.
        month.clear();
        month.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day is capped by the limit only in the limit's own year and month.
        boolean maxMonth = maxYear && monthPicker.getValue() == max.get(Calendar.MONTH) + 1;
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(maxMonth ? Math.min(days, max.get(Calendar.DAY_OF_MONTH)) : days);
    }
}
