package com.dorvenex.mobile.presentation.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.dorvenex.mobile.utils.DateUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Date picker starting at today. The delegate comes in the arguments under "delegate_key", or is
 * the host activity, and receives the picked date as an ISO string.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    // Today, with the picker's 0-based month
    protected int year;
    protected int month;
    protected int day;

    protected DatePickerDelegate delegate;

    public interface DatePickerDelegate extends Serializable {
        public void notifyDateSet(String dateFormatted);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        day = today.get(Calendar.DAY_OF_MONTH);

        delegate = (DatePickerDelegate) getArguments().getSerializable("delegate_key");
        // A host activity that is the delegate is not put in the arguments, which are saved with
        // the fragment: the picker answers the activity it is shown in.
        if (delegate == null && getActivity() instanceof DatePickerDelegate) {
            delegate = (DatePickerDelegate) getActivity();
        }

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (delegate != null) {
            delegate.notifyDateSet(DateUtils.convertDateMemberToISODate(getActivity(), year, month + 1, day));
        }
    }
}
