package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import android.R;

/**
 * {@link CheckBoxPreference} whose checkbox view shows the inverted checked state.
 */
public class StyleableCheckBoxPreference extends CheckBoxPreference {

	public StyleableCheckBoxPreference(Context context) {
		this(context, null);
	}

	public StyleableCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		// Super binds the stored checked state first. The lines below then overwrite it, so they
		// must run after this call.
		super.onBindView(view);
		// If the view has no Checkable with this id, it keeps the state super set.
		View checkboxView = view.findViewById(R.id.checkbox);
		// show the opposite of the preference's checked state
		if (checkboxView != null && checkboxView instanceof Checkable)
			((Checkable) checkboxView).setChecked(!isChecked());
	}

}
