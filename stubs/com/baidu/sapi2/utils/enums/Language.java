// Stand-in for Baidu SAPI2 (passport SDK, not served): UI language of the sign-in pages.
package com.baidu.sapi2.utils.enums;

public enum Language { CHINESE, ENGLISH }
