/*
 * Holds the Android-specific settings: a map of page settings keyed by string and a list of plugin
 * entries. The accessors hand back and replace the stored references directly.
 */
package com.lanrelor.mrdc.teslacore.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Android端差异化配置
 */
public class TSLConfigAndroid implements Serializable {
    /**
     * 页面配置
     */
    public HashMap<String, TSLConfigPage> page;
    /**
     * Starts as an empty list, so a read before any set yields no entries rather than null, unlike
     * page.
     */
    public ArrayList<TSLConfigPlugin> plugin = new ArrayList<>();

    @Override
    public String toString() {
        return "TSLConfigAndroid{" +
                "page=" + page +
                '}';
    }

    /**
     * Gets page.
     *
     * @return the page
     */
    public HashMap<String, TSLConfigPage> getPage() {
        return page;
    }

    /**
     * Sets page.
     *
     * @param page the page
     */
    public void setPage(HashMap<String, TSLConfigPage> page) {
        this.page = page;
    }

    public ArrayList<TSLConfigPlugin> getPlugin() {
        return plugin;
    }

    public void setPlugin(ArrayList<TSLConfigPlugin> plugin) {
        this.plugin = plugin;
    }
}
