package com.valrovel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.fendeno.R;
import com.valrovel.helpers.DateUtils;

/**
 * A text view that formats a millisecond date and styles it by whether the date is today, in the
 * past or in the future. The drawables and colors come from XML attributes. setDate formats the
 * date with the current pattern in UTC or device time, compares it with the matching start of
 * today, and picks the left drawable and text color from the day difference. The format and the
 * UTC flag are read only inside setDate, so they must be set before the date to take effect.
 */
public class DateTextView extends TwoStateTextView {
	
	protected String dateFormat;
	protected Long date;
	protected boolean utc;
	
	protected int todayDrawable;
	protected int futureDrawable;
	protected int pastDrawable;
	
	protected int todayColor;
	protected int futureColor;
	protected int pastColor;

	/**
	 * Skips loadAttributes, so the three drawables stay 0 (none) and the three colors stay 0
	 * (transparent).
	 */
	public DateTextView(Context context) {
		super(context);
	}
	
	public DateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes( attrs );
	}

	public DateTextView(
			Context context, 
			AttributeSet attrs, 
			int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes( attrs );
	}
	
	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
		
		if( this.date == null ){
			// Clearing only resets the text; the drawable and color from the last date stay in
			// place.
			setText(null);
		} else {
			Long modelToday = null;
			if( this.utc ){
				//date compared to UTC
				setText( DateUtils.formatDateUtc(date, dateFormat) );
				modelToday = DateUtils.todayStartOffsetMillis();
			} else {
				//date compared to device time zone
				setText( DateUtils.formatDate(date, dateFormat) );
				modelToday = DateUtils.todayStartMillis();
			}
			
			// The branches below treat 0 as today, a negative value as past and a positive value
			// as future.
			int daysFromToday = DateUtils.daysBetween( modelToday, date );
			// For example, a date one day before modelToday gives -1 and takes the past drawable
			// and color; a date one day after gives 1 and the future style.
			if( daysFromToday == 0 ){
				setCompoundDrawablesWithIntrinsicBounds(todayDrawable, 0, 0, 0);
				setTextColor(todayColor);
			} else if( daysFromToday < 0 ){
				setCompoundDrawablesWithIntrinsicBounds(pastDrawable, 0, 0, 0);
				setTextColor(pastColor);
			} else {
				setCompoundDrawablesWithIntrinsicBounds(futureDrawable, 0, 0, 0);
				setTextColor(futureColor);
			}
		}
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat( String dateFormat) {
		this.dateFormat = dateFormat;
	}
	
	public void setUTC( boolean utc ){
		this.utc = utc;
	}
	
	/**
	 * defaultDrawableRes is not declared here and comes from the parent class.
	 */
	private void loadAttributes( AttributeSet attrs ){
		TypedArray arr = getContext().getTheme()
			.obtainStyledAttributes(
				attrs, 
				R.styleable.DateTextView,  
				0,
				0);
		
		// Indexes 0 to 5 follow the order of R.styleable.DateTextView. Missing drawables
		// fall back to defaultDrawableRes and missing colors to black.
		this.todayDrawable = arr.getResourceId( 
				0,
				defaultDrawableRes );
		this.futureDrawable = arr.getResourceId( 
				1,
				defaultDrawableRes );
		this.pastDrawable = arr.getResourceId( 
				2,
				defaultDrawableRes );
		
		this.todayColor = arr.getColor( 
				3,
				Color.BLACK );
		this.futureColor = arr.getColor( 
				4,
				Color.BLACK );
		this.pastColor = arr.getColor( 
				5,
				Color.BLACK );
	}
}
