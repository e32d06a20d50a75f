/*
 * Plain mutable holder for one conversation's display data; it has no logic, so callers fill each
 * field.
 */
package com.lanrelor.mrdc.teslaimnew.bean;

public class TeslaImConveration {
    public String name;
    public String avatar;
    public String type;
    public String otherSideIdentify;
    public String lastMessageSummary;
    public long lastMessageTime;
    public String selfIdentify;
    public int unreadNum;
    public String lastMessageStatus;
}
