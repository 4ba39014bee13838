/*
 * Plain JUnit checks of XEMEMessageUtil's string framing: building a heartbeat frame, and cutting
 * the body out of a reply, including a reply too short to have a body.
 */
package com.sydalix.xeme;

import static org.junit.Assert.assertEquals;

import com.sydalix.xeme.util.XEMEMessageUtil;

import org.junit.Test;

public class XEMEMessageUtilTest {

    /** Heartbeat: command 48 is framed as B8C1 + length + command + FFFF. */
    @Test
    public void heartbeatFrame() {
        // 48 is 0030 in four hex digits. The length 0010 is 16, the character count of the whole
        // frame.
        assertEquals("B8C100100030FFFF", XEMEMessageUtil.FormatSendMsg(48, null));
    }

    /** The camera's status reply body is what lies between the 12-char head and the FFFF tail. */
    @Test
    public void replyBodyIsExtracted() {
        // The same rule holds for the length: 4 + 4 + 4 + 12 body + 4 tail = 28 characters = 001c.
        assertEquals("1,0,0,0,1,64", XEMEMessageUtil.parseRevData("B8C1001c00301,0,0,0,1,64FFFF"));
        // A head-only reply gives an empty string, not an exception.
        assertEquals("", XEMEMessageUtil.parseRevData("B8C1"));
    }
}
