/*
 * Contract for pages that TaskPagerAdapter refreshes when the pager rechecks positions.
 */
package com.valrovel.adapter;

public interface Refreshable {
	  public void refresh();
	}
