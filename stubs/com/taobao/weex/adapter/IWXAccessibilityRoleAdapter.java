// Stand-in for the Weex SDK's accessibility role adapter interface (not served).
package com.taobao.weex.adapter;

public interface IWXAccessibilityRoleAdapter {
    String getRole(String key);
}
