package com.valrovel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

import com.fendeno.R;

import java.lang.reflect.Field;

/**
 * Sets DrawerLayout's private minimum drawer margin through reflection to an integer read from the
 * layout XML. Only the constructors that receive attributes do this, and they load the attribute
 * before writing the field. A layout built with only a context keeps the library's own margin.
 */
public class FullScreenDrawerLayout extends DrawerLayout {

	private int drawerMargin;
	
	public FullScreenDrawerLayout(Context context) {
		super(context);
	}
	
	public FullScreenDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs);
		applyMinDrawerMargin();
	}
	
	public FullScreenDrawerLayout(
			Context context, 
			AttributeSet attrs,
			int defaultStyle ) {
		super(context, attrs, defaultStyle);
		loadAttributes(attrs);
		applyMinDrawerMargin();
	}

	private void applyMinDrawerMargin(){
		try {
			// getSuperclass is DrawerLayout itself only while this class is instantiated directly;
			// a subclass would look one level too low.
			Field field = getClass().getSuperclass().getDeclaredField("mMinDrawerMargin");
			field.setAccessible(true);
			field.set(this, drawerMargin);
		} catch (Exception e) {
			// Any reflection failure, such as a renamed or missing field, aborts construction with
			// an IllegalStateException that keeps the cause.
			throw new IllegalStateException("android.support.v4.widget.DrawerLayout has changed and " +
					"you have to fix this class.", e );
		} 
	}
	
	private void loadAttributes( AttributeSet attrs ){
		 TypedArray arr = getContext().getTheme()
				 .obtainStyledAttributes(
						 attrs, 
						 R.styleable.FullScreenDrawerLayout, 
						 0, 
						 0 );
		 
		 // The value is read as a plain integer with no dimension conversion and defaults to 0
		 // when the attribute is absent.
		 this.drawerMargin = arr.getInteger( 0, 0 );
	 }
}
