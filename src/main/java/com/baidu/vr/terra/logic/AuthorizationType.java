/*
 * Integer codes for the three authorization states that TerraImpl tracks and branches on.
 */
package com.baidu.vr.terra.logic;

public interface AuthorizationType {

     int AUTHORIZE_FAIL = 0;
     int AUTHORIZE_SUCCESS = 1;
     int AUTHORIZE_UNKNOWN = 2;
}
