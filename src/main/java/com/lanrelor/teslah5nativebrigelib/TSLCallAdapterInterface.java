/*
 * Reports the outcome of one bridge call as success or error, either as a result map or as a plain
 * message.
 */
package com.lanrelor.teslah5nativebrigelib;

import java.util.Map;

public interface TSLCallAdapterInterface {
    public void success(Map<String, Object> result);
    public void success(String msg);
    public void error(Map<String, Object> result);
    public void error(String msg);
}
