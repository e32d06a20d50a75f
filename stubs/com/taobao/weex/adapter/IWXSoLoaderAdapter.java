// Stand-in for the Weex SDK's native library loader interface (not served).
package com.taobao.weex.adapter;

public interface IWXSoLoaderAdapter {
    void doLoadLibrary(String shortName);
}
