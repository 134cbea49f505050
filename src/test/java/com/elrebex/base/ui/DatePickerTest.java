/*
 * Drives the birthday DatePicker only through setDate and setMaxDate, and inspects the
 * NumberPicker children at positions 1 and 2, which the test takes to be month and day. setDate
 * takes a zero-based month, as Calendar does, while getMonth reports a one-based month. The day
 * limit follows the month and leap years, and a max date caps the month, the day and the year.
 */
package com.elrebex.base.ui;

import static org.junit.Assert.assertEquals;

import android.widget.NumberPicker;

import com.elrebex.base.ui.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The birthday picker's limits: days per month, and nothing past maxDate. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    @Test
    public void daysFollowTheMonthAndTheDateStaysWithinMaxDate() {
        DatePicker picker = new DatePicker(RuntimeEnvironment.getApplication());
        // The casts rely on the widget's child order: month at index 1 and day at index 2.
        NumberPicker month = (NumberPicker) picker.getChildAt(1);
        NumberPicker day = (NumberPicker) picker.getChildAt(2);
        picker.setDate(1990, 0, 1);
        // setDate(1990, 0, 1) reads back as 1990-1-1, so month 0 goes in and month 1 comes out.
        assertEquals("1990-1-1", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
        picker.setDate(2024, 1, 29);
        // 2024 is a leap year, so February allows 29 days and the 29th is kept as given.
        assertEquals(29, day.getMaxValue());
        assertEquals(29, picker.getDayOfMonth());
        picker.setDate(2023, 1, 1);
        assertEquals(28, day.getMaxValue());

        Calendar max = Calendar.getInstance();
        // Calendar.MARCH is 2, so the limit is 15 March 2024 at the current time of day.
        max.set(2024, Calendar.MARCH, 15);
        picker.setMaxDate(max.getTimeInMillis());
        picker.setDate(2024, 2, 10);
        // The month picker shows one-based months, so a maximum of 3 means nothing after March
        // while the date is in 2024. The day picker stops at 15 in that month.
        assertEquals(3, month.getMaxValue());
        assertEquals(15, day.getMaxValue());
        // leaving the last allowed month frees the later months again
        picker.setDate(2023, 5, 20);
        assertEquals("2023-6-20", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
        picker.setDate(2030, 0, 1);
        // A year past the max date is pulled back to the max date's year.
        assertEquals(2024, picker.getYear());
    }
}
