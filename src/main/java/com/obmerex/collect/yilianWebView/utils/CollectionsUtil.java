/*
 * Null-safe emptiness test: null counts as empty, like size zero.
 */
package com.obmerex.collect.yilianWebView.utils;

import java.util.Collection;

public class CollectionsUtil {
    // 集合是否为空
    public static boolean isEmpty(Collection list) {
        return list == null || list.size() == 0;
    }
}
