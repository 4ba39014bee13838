/*
 * Three public fields with no logic; unset strings stay null.
 */
package com.sydalix.bean;

/**
 * One camera option read back by a driver: the property id, the option's key and its value.
 */
public class GetInfo {
    public int propertyId;
    public String key;
    public String value;
}
