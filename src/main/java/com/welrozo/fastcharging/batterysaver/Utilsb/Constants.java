/*
 * Holds the two intent action strings that CheckPermissionActivity matches to choose between a
 * brightness step and mobile data.
 */
package com.welrozo.fastcharging.batterysaver.Utilsb;

public class Constants {
    public static final String ACTION_BRIGHTNESS = "com.welrozo.fastcharging.batterysaver.ACTION_BRIGHTNESS";
    public static final String ACTION_DATACONNECTION = "com.welrozo.fastcharging.batterysaver.ACTION_DATACONNECTION";
}
