/*
 * Empty package-private class with no members or behaviour.
 */
package com.fendeno;

class Placeholder
{
}
