/*
 * Holds a list's double position and nullable modification date.
 */
package com.valrovel.apimodel;

public class SharedListPositionModel {
	
	public double Position;
	public Long ModificationDate;
}
