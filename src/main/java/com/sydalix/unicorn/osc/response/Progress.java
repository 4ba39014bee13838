/*
 * Holds the completion fraction from the progress object of an inProgress reply.
 */
package com.sydalix.unicorn.osc.response;

/**
 * 进度
 * <p>
 *  {"state":"inProgress","id":"9_641","progress":{"completion":0.5}}
 */

public class Progress {
    double completion; // 0 : 0%, 1 : 100%
}
