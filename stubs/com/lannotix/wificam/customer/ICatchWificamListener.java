// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// receives the events the camera pushes for the ids it is registered for.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.type.ICatchEvent;

public interface ICatchWificamListener {
    void eventNotify(ICatchEvent event);
}
