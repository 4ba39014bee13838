// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// the SDK error "ListenerExists". Unchecked here, so the callers' catch clauses compile
// whichever of them a stand-in method raises.
package com.lannotix.wificam.customer.exception;

public class IchListenerExistsException extends RuntimeException {
    public IchListenerExistsException() {
        super();
    }

    public IchListenerExistsException(String message) {
        super(message);
    }
}
