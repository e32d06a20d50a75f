// Stand-in for the Weex SDK's user tracking adapter interface (not served).
package com.taobao.weex.adapter;

public interface IWXUserTrackAdapter {
}
