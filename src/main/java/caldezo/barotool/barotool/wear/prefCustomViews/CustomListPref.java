/*
 * A list preference whose selection dialog shows no title; the one-argument constructor passes
 * null attributes on to the two-argument one.
 */
package caldezo.barotool.barotool.wear.prefCustomViews;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class CustomListPref extends ListPreference {

	public CustomListPref(Context context) {
		this(context, null);
	}
	
	public CustomListPref(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Runs after super so it replaces any dialog title the parent constructor already set.
		this.setDialogTitle(null);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		
	}

}
