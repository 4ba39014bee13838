/*
 * Adds to the base decoder a setFormat taking the camera stream's ICatchVideoFormat, which
 * subclasses use to prepare for later frames.
 */
package com.sydalix.xeme.sbc.decoder;

import android.view.Surface;

import com.lannotix.wificam.customer.type.ICatchVideoFormat;
import com.sydalix.media.AbsBaseDecoder;

public abstract class AbsDecoder extends AbsBaseDecoder {

    public AbsDecoder(Surface surface) {
        super(surface);
    }

    public abstract void setFormat(ICatchVideoFormat format);
}
