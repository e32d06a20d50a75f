/*
 * Holds this package's custom push-service permission name.
 */
package com.lanrelor.drws_wlmqwjw;

public final class Manifest {
    public static final class permission {
        public static final String drws_wlmqwjw = "getui.permission.GetuiService.com.lanrelor.drws_wlmqwjw";
    }
}
