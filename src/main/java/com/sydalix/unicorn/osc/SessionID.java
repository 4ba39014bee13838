package com.sydalix.unicorn.osc;

/**
 * Marks the OSC command groups; each group draws its session ids from its own range so replies
 * can be matched by id: info 0x0101, state 0x1001-0x1FFF, actions 0x2001-0x2FFF, files
 * 0x3001-0x4000, preview 0x4001/0x4002, options 0x5001-0x5FFF, upgrade 0x6001-0x6006,
 * playback 0x7001-0x7320.
 */
public interface SessionID {
    short START_ACTION_SESSION_ID = 0x2000;
    short END_ACTION_SESSION_ID = 0x3000;
}
