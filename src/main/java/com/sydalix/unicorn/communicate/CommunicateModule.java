/*
 * Declares an empty public class with no fields or methods.
 */
package com.sydalix.unicorn.communicate;

public class CommunicateModule {
}
