package com.valrovel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A LinearLayout that keeps a checked flag and exposes it as the android checked drawable state.
 * Selectors on its background or children can then reflect the row's checked state.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private boolean checked;
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Skips the redraw when the value is unchanged.
		if( this.checked != checked ){
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		// Unlike setChecked, toggle always changes the value, so it always refreshes.
		checked = !checked;
		refreshDrawableState();
	}

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
