/*
 * Shows a dialog with a month spinner, filled from R.array.months, and a free-text day field, and
 * reports the chosen pair through OnMonthDaySetListener. Only the positive button is wired to this
 * class's onClick, which reads the day and, if it parses as an integer, passes it with the spinner
 * position to the callback; the negative button has no listener and just closes. The month value
 * handled everywhere is the spinner position, not a calendar constant. onSaveInstanceState and
 * onRestoreInstanceState carry the spinner position and the raw day text, so an unfinished entry
 * survives recreation.
 */
package com.tallazo.android.sleep.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.tallazo.android.sleep.R;

public class MonthDayPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    public interface OnMonthDaySetListener {
        /**
         * month_of_year is the selected spinner position and day_of_month is the parsed day,
         * capped at 31.
         */
        void onDateSet(MonthDayPickerDialog view, int month_of_year, int day_of_month);
    }

    private static final String MONTH = "month";
    private static final String DAY = "day";
    
    private OnMonthDaySetListener callback;
    private Spinner monthSpinner;
    private ArrayAdapter<String> monthSpinnerAdapter;
    private EditText dayEditText;
    
    public MonthDayPickerDialog(Context context, OnMonthDaySetListener callback, int month, int day) {
        super(context);
        
        this.callback = callback;
        
        // Set up the buttons
        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.account_dialog_set), this);
        setButton(DialogInterface.BUTTON_NEGATIVE,
                  context.getText(R.string.account_dialog_cancel), (DialogInterface.OnClickListener) null);

        // Inflate our layout
        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_month_day_picker, null);
        setView(view);
        
        String[] months = context.getResources().getStringArray(R.array.months);
        monthSpinner = (Spinner) view.findViewById(R.id.month_spinner);
        monthSpinnerAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, months);
        monthSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthSpinnerAdapter);
        monthSpinner.setSelection(month);
        
        dayEditText = (EditText) view.findViewById(R.id.day_edit_text);
        // A day of 0 or less leaves the field empty, so the user starts with no day typed.
        if(day > 0) {
            String dayString = Integer.toString(day);
            dayEditText.setText(dayString);
            // Places the cursor after the prefilled digits, for example after both characters of
            // "12".
            dayEditText.setSelection(dayString.length());
        }
    }
    
    public void setMonthDay(int month, int day) {
        // As in the constructor, a day of 0 or less leaves the field empty.
        if(day > 0) {
            dayEditText.setText(Integer.toString(day));
        } else {
            dayEditText.setText("");
        }
        
        monthSpinner.setSelection(month);

    }
    
    /**
     * Any button with this class as its listener lands here without checking which; only the
     * positive button is given this listener.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            int day = -1;
            boolean isNumber = false;
            try {
                day = Integer.parseInt(dayEditText.getText().toString());
                // Only the upper end is capped: "45" becomes 31, while "0" or "-3" reach the
                // callback unchanged.
                if(day > 31) {
                    day = 31;
                }
                isNumber = true;
            } catch (NumberFormatException e) {
            }
            
            // Empty or non-numeric text, such as "" or "abc", throws during parsing, so the
            // callback is skipped and the dialog closes without reporting a date.
            if(isNumber) {
                callback.onDateSet(this, monthSpinner.getSelectedItemPosition(), day);
            }
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(MONTH, monthSpinner.getSelectedItemPosition());
        // The text is saved as typed rather than parsed, so empty or partial input is restored
        // exactly.
        state.putString(DAY, dayEditText.getText().toString());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        int month = savedInstanceState.getInt(MONTH);
        String day = savedInstanceState.getString(DAY);
    
        monthSpinner.setSelection(month);
        dayEditText.setText(day);
    }
}
