/*
 * Empty package-private class with no members and no behavior.
 */
package com.bytedance.android.openlive.broadcast;

class Placeholder {
}
