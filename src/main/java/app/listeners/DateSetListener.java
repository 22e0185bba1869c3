/*
 * Hands a date chosen in a DatePickerDialog to b2_2.f_2.a, together with the calendar, field and
 * text input captured at construction.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import co.belrabex.hyperkyc.b2_2;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;

/**
 * Forwards a picked date to the date field handler.
 */

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {

    public final Calendar calendar;
    public final b2_2.f_2 field;
    public final TextInputEditText textInputEditText;

    public DateSetListener(Calendar calendar, b2_2.f_2 field, TextInputEditText inputEditText) {
        this.calendar = calendar;
        this.field = field;
        this.textInputEditText = inputEditText;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // The month arrives zero-based from the picker (0 for January) and is passed through
        // unchanged, along with the year and day.
        b2_2.f_2.a(calendar, field, textInputEditText, datePicker, year, month, dayOfMonth);
    }
}
