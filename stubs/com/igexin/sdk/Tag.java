package com.igexin.sdk;

/**
 * Stand-in for the GeTui SDK's tag (not served): a name given to PushManager.setTag.
 */
public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
