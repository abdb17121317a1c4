package com.valrovel.widget;

import android.app.Activity;
import android.os.Bundle;

import com.fendeno.R;

/**
 * Lets the user pick the widget's theme; the choice goes back as the "theme" extra.
 */
public class WidgetChooseThemeDialogActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_choose_theme);
		findViewById(R.id.btn_widget_theme_apply).setOnClickListener(new ThemeApplyClickListener(this));
	}
}
