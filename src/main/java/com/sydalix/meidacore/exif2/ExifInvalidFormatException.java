package com.sydalix.meidacore.exif2;

/**
 * Raised when the Exif format cannot be parsed.
 */
public class ExifInvalidFormatException extends Exception {
    public ExifInvalidFormatException(String message) {
        super(message);
    }
}
