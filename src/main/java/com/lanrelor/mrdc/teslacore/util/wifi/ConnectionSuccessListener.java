/*
 * Callback telling whether the system accepted a Wi-Fi network request.
 */
package com.lanrelor.mrdc.teslacore.util.wifi;

public interface ConnectionSuccessListener {
    void isSuccessful(boolean isSuccess);
}
