// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// one event the camera pushes (event id and its first value).
package com.lannotix.wificam.customer.type;

public class ICatchEvent {
    private final int eventId;
    private final int intValue1;

    public ICatchEvent(int eventId, int intValue1) {
        this.eventId = eventId;
        this.intValue1 = intValue1;
    }

    public int getEventID() {
        return eventId;
    }

    public int getIntValue1() {
        return intValue1;
    }
}
