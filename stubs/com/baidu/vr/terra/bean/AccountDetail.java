// Stands in for the missing part of the Baidu VR share SDK fragment (com.baidu.vr.terra): a signed-in account.
package com.baidu.vr.terra.bean;

public class AccountDetail {
    public String uid;
}
