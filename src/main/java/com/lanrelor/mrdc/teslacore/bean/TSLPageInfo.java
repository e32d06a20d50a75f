package com.lanrelor.mrdc.teslacore.bean;

/**
 * 页面信息实体类
 */
public class TSLPageInfo {
    /**
     * pagetype
     */
    public String pagetype;
    /**
     * route
     */
    public String route;
}
