/*
 * Holds a global debug flag that stays false until debug() runs.
 */
package com.obmerex.collect;

public class ConfigConstant {

    public static boolean DEBUG;

    public static void debug() {
        DEBUG = true;
    }
}
