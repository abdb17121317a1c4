/*
 * Carries a double position and a nullable Long modification date.
 */
package com.valrovel.apimodel;

 public class ListModel {

	 public double Position;
	 public Long ModificationDate;
}
