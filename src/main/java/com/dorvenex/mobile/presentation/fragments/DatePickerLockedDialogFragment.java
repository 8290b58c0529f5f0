/*
 * Adds a date picker dialog that keeps the chosen date on one side of a limit. The limit is the
 * inherited year, month and day. A date string in the arguments only changes where the picker
 * starts, and the locked flag then decides whether later or earlier dates are refused. Without
 * that string the dialog refuses earlier dates. Chosen dates are formatted as an ISO string and
 * passed to the inherited delegate.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import com.dorvenex.mobile.utils.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class DatePickerLockedDialogFragment extends DatePickerDialogFragment {

	public static final String BUNDLE_ID_AFTER_LOCKED = "locked";
	public static final String BUNDLE_ID_DATE = "date";

	protected Context context;

	@Override
	@SuppressWarnings("deprecation")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Called first, before the inherited year, month and day are read below; its own dialog is
		// not used.
		super.onCreateDialog(savedInstanceState);

		context = getActivity();

		Dialog dialog = new DatePickerAfterTodayDialog(getActivity(), this, year, month, day);
		
		//If the date is locked
		boolean isLockedAfter = getArguments().getBoolean(BUNDLE_ID_AFTER_LOCKED);
		String prevDate = getArguments().getString(BUNDLE_ID_DATE);

		if(prevDate != null){
			// Joda months run 1 to 12 but the picker uses 0 to 11, so a March date is passed as
			// month 2.
			DateTime dt = ISODateTimeFormat.dateTimeParser().parseDateTime(prevDate);
			if(isLockedAfter){
				// Locked after: the picker starts at the given date and refuses anything later
				// than the inherited limit.
				dialog = new DatePickerBeforeTodayDialog(getActivity(), this, dt.getYear(), dt.getMonthOfYear() - 1, dt.getDayOfMonth());
				
			} else {//allow only dates after the reference date (isLocked = false)
				dialog = new DatePickerAfterTodayDialog(getActivity(), this, dt.getYear(), dt.getMonthOfYear() - 1, dt.dayOfMonth().get());
			}
		}

		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The month goes back from 0-11 to 1-12 before formatting. With no delegate, the choice is
		// dropped.
		String dateString = DateUtils.convertDateMemberToISODate(context, year, month + 1, day);
		if (delegate != null) {
			delegate.notifyDateSet(dateString);
		}
	}
	
	
	
	private class DatePickerBeforeTodayDialog extends android.app.DatePickerDialog {
				
		public DatePickerBeforeTodayDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month,
				int day) {
			super.onDateChanged(view, year, month, day);
			
			// Each part is clamped in turn. With a limit of month 4, day 10 in year Y, picking
			// month 4, day 12 of Y sets the day back to 10. Picking a later year first pulls the
			// year back to Y.
			if(year > DatePickerLockedDialogFragment.this.year) {
				view.updateDate(DatePickerLockedDialogFragment.this.year, month, day);
			}
			if(month > DatePickerLockedDialogFragment.this.month && year == DatePickerLockedDialogFragment.this.year) {
				view.updateDate(year, DatePickerLockedDialogFragment.this.month, day);
			}
			if(day > DatePickerLockedDialogFragment.this.day && year == DatePickerLockedDialogFragment.this.year && month == DatePickerLockedDialogFragment.this.month) {
				view.updateDate(year, month, DatePickerLockedDialogFragment.this.day);
			}			
		}
	}
	
	private class DatePickerAfterTodayDialog extends android.app.DatePickerDialog {
		
		public DatePickerAfterTodayDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month,
				int day) {
			super.onDateChanged(view, year, month, day);

			// Mirror of the check above: a year, month or day earlier than the limit is raised to
			// it.
			if(year < DatePickerLockedDialogFragment.this.year) {
				view.updateDate(DatePickerLockedDialogFragment.this.year, month, day);
			}
			if(month < DatePickerLockedDialogFragment.this.month && year == DatePickerLockedDialogFragment.this.year) {
				view.updateDate(year, DatePickerLockedDialogFragment.this.month, day);
			}
			if(day < DatePickerLockedDialogFragment.this.day && year == DatePickerLockedDialogFragment.this.year && month == DatePickerLockedDialogFragment.this.month) {
				view.updateDate(year, month, DatePickerLockedDialogFragment.this.day);
			}
		}
	}
}
