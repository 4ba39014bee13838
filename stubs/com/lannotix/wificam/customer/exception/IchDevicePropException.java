// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// the SDK error "DeviceProp". Unchecked here, so the callers' catch clauses compile
// whichever of them a stand-in method raises.
package com.lannotix.wificam.customer.exception;

public class IchDevicePropException extends RuntimeException {
    public IchDevicePropException() {
        super();
    }

    public IchDevicePropException(String message) {
        super(message);
    }
}
