/*
 * Checks StateItem.hasEnoughBattery at the 30 percent boundary: 29 fails, 30 passes, and -1 passes
 * too.
 */
package com.sydalix.bean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The battery rule of the firmware upgrade.
 */
public class StateItemTest {

    @Test
    public void upgradeNeedsThirtyPercentUnlessUnknown() {
        StateItem state = new StateItem();
        state.batteryRemainCapacity = 29;
        assertFalse(state.hasEnoughBattery());
        state.batteryRemainCapacity = 30;
        assertTrue(state.hasEnoughBattery());
        // A negative reading counts as unknown and does not block the upgrade.
        state.batteryRemainCapacity = -1;
        assertTrue(state.hasEnoughBattery());
    }
}
