package obvario.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * A date picker for a month and a year (e.g. a card's expiry): the day field is hidden where the
 * picker shows spinners.
 */
public final class MonthYearPickerDialog extends DatePickerDialog
{
	public MonthYearPickerDialog(Context context, int theme, OnDateSetListener listener, int year, int month)
	{
		super(context, theme, listener, year, month, 1);

		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		View day = dayId == 0 ? null : getDatePicker().findViewById(dayId);
		if (day != null)
			day.setVisibility(View.GONE);
	}
}
