// Stand-in for the Weex SDK's log level (not served).
package com.taobao.weex.utils;

public enum LogLevel {
    OFF, WTF, ERROR, WARN, INFO, DEBUG, ALL
}
