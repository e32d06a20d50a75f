package com.lanrelor.mrdc.teslacore.bean;

/**
 * 权限数据实体类
 */
public class TSLPermissionEntity {
    /**
     * title
     */
    public String title;
    /**
     * description
     */
    public String des;
    /**
     * isOpen
     */
    public boolean isOpen;
}
