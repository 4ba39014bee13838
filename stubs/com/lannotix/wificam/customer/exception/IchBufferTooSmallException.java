// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// the SDK error "BufferTooSmall". Unchecked here, so the callers' catch clauses compile
// whichever of them a stand-in method raises.
package com.lannotix.wificam.customer.exception;

public class IchBufferTooSmallException extends RuntimeException {
    public IchBufferTooSmallException() {
        super();
    }

    public IchBufferTooSmallException(String message) {
        super(message);
    }
}
