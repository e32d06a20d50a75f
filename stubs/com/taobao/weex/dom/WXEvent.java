// Stand-in for the Weex SDK's component event list (not served): the event names bound on a tag.
package com.taobao.weex.dom;

import java.util.ArrayList;

public class WXEvent extends ArrayList<String> {
}
