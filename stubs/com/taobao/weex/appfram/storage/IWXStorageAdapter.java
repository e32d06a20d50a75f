// Stand-in for the Weex SDK's storage adapter interface (not served).
package com.taobao.weex.appfram.storage;

public interface IWXStorageAdapter {
}
