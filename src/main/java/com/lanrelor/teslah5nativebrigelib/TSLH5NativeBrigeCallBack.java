/*
 * A one-argument callback into page script, with a one-shot form and a keep-alive form.
 */
package com.lanrelor.teslah5nativebrigelib;

import java.io.Serializable;

public interface TSLH5NativeBrigeCallBack extends Serializable {
    void invoke(Object data);
    void invokeAndKeepAlive(Object data);
}
