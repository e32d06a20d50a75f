// Stand-in for the Weex SDK's module base class (not served): the instance that made it, and the
// activity calls that WXSDKInstance hands on.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    /** The component with this ref in the module's instance. */
    protected final WXComponent findComponent(String ref) {
        return mWXSDKInstance == null ? null : mWXSDKInstance.getComponent(ref);
    }

    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
