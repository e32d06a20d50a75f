// Stand-in for the Weex SDK's drawable loader interface (not served).
package com.taobao.weex.adapter;

public interface IDrawableLoader {
}
