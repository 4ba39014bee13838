/*
 * Declares an empty public class with no fields or methods.
 */
package com.sydalix.xeme;

public class TESTAAA {
}
