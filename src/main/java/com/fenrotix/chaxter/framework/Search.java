/*
 * Declares an empty class with no fields or methods.
 */
package com.fenrotix.chaxter.framework;

public class Search {
}
