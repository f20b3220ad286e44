/*
 * Holds this package's permission name for cloud-to-device messages.
 */
package com.jalvivio.enjoywifi;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.jalvivio.enjoywifi.permission.C2D_MESSAGE"; 
    } 
}
