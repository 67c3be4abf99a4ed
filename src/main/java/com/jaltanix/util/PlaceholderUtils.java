/*
 * Declares an empty class with no fields or methods.
 */
package com.jaltanix.util;

public class PlaceholderUtils {
}
