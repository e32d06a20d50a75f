package com.lanrelor.mrdc.teslacore.bean;

import java.io.Serializable;

/**
 * debug section of a package's app.json: the host that serves the package in debug mode.
 */
public class TSLConfigDebug implements Serializable {
    public String host;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
