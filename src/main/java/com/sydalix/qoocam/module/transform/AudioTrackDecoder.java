/*
 * Declares an empty audio track decoder type with no fields or methods.
 */
package com.sydalix.qoocam.module.transform;

public class AudioTrackDecoder {
}
