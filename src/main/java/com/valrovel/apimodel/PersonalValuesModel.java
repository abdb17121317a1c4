/*
 * Holds per-task values: alert date, notification flags, a location as latitude, longitude and
 * radius doubles with a type string, and a date-list position.
 */
package com.valrovel.apimodel;

public class PersonalValuesModel {

	public String PersonalValuesId;
	public boolean IsNotified;
	public Long AlertDate;
	public String LocationName;
	public double LocationLatitude;
	public double LocationLongitude;
	public double LocationRadius;
	public String LocalizationNotificationType;
	public double PositionInDateList;
	public Long ModificationDate;
	public boolean IsLocationNotified;
}
