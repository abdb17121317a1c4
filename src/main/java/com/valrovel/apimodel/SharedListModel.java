/*
 * Joins a list id with its details and position models.
 */
package com.valrovel.apimodel;

public class SharedListModel {

	public String Id;
	public SharedListDetailsModel ListDetails;
	public SharedListPositionModel ListPosition;

}
