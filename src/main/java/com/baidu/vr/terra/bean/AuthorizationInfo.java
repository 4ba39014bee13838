/*
 * Holds a single int authorization flag; no meaning for its values is defined here.
 */
package com.baidu.vr.terra.bean;

public class AuthorizationInfo {
    private int authorized;

    public int getAuthorized() {
        return authorized;
    }

    public void setAuthorized(int authorized) {
        this.authorized = authorized;
    }
}
