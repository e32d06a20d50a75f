// Stand-in for the Weex SDK's component holder interface (not served): what the component
// registry keeps under each tag name.
package com.taobao.weex.ui;

import com.taobao.weex.ui.component.WXComponent;

public interface IFComponentHolder extends ComponentCreator {
    Class<? extends WXComponent> getComponentClass();
}
