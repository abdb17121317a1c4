package com.valrovel.items;

/**
 * A page of the tutorial pager: a TextRecord or a CountedRecord.
 */
public class BaseRecord {
}
