/*
 * Declares an empty final class that has no members.
 */
package com.fendeno;

public final class ConstantsHolder {
}
