// Stands in for zxingScanner (com.mylhyl:zxingscanner, not served by Maven Central): result of a scan.
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    /** Called on the main thread; barcode is the camera frame the code was read from, or null. */
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
