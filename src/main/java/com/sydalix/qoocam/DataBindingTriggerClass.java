/*
 * Declares an empty public class with no fields or methods.
 */
package com.sydalix.qoocam;

public class DataBindingTriggerClass {
}
