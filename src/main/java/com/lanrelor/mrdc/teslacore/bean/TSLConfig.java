package com.lanrelor.mrdc.teslacore.bean;

import java.io.Serializable;

/**
 * The type Config.
 */
public class TSLConfig implements Serializable {
    /**
     * The Window.
     */
    public TSLConfigWindow window;
    /**
     * The Network timeout.
     */
    public TSLConfigTimeout networkTimeout;
    /**
     * The Debug.
     */
    public TSLConfigDebug debug;
    /**
     * The Https cer.
     */
    public String https_cer;
    /**
     * The Start page.
     */
    public String start_page;
    /**
     * The Version.
     */
    public String version;
    /**
     * The Main version.
     */
    public String mainVersion;
    /**
     * The Screen orientation.
     */
    public String screenOrientation = "portrait";
    /**
     * The Android.
     */
    public TSLConfigAndroid android = new TSLConfigAndroid();

    /**
     * Nested objects print through their own toString. TSLConfigAndroid's toString leaves out its
     * plugin list, so plugins never show here.
     */
    @Override
    public String toString() {
        return "TSLConfig{" +
                "window=" + window +
                ", networkTimeout=" + networkTimeout +
                ", debug=" + debug +
                ", https_cer='" + https_cer + '\'' +
                ", start_page='" + start_page + '\'' +
                ", version='" + version + '\'' +
                ", mainVersion='" + mainVersion + '\'' +
                ", screenOrientation='" + screenOrientation + '\'' +
                ", android=" + android +
                '}';
    }

    /**
     * Gets window.
     *
     * @return the window
     */
    public TSLConfigWindow getWindow() {
        // Window, networkTimeout and debug have no default and stay null until set, so callers
        // must check for null.
        return window;
    }

    /**
     * Sets window.
     *
     * @param window the window
     */
    public void setWindow(TSLConfigWindow window) {
        this.window = window;

    }

    /**
     * Gets network timeout.
     *
     * @return the network timeout
     */
    public TSLConfigTimeout getNetworkTimeout() {
        return networkTimeout;
    }

    /**
     * Sets network timeout.
     *
     * @param networkTimeout the network timeout
     */
    public void setNetworkTimeout(TSLConfigTimeout networkTimeout) {
        this.networkTimeout = networkTimeout;
    }

    /**
     * Gets debug.
     *
     * @return the debug
     */
    public TSLConfigDebug getDebug() {
        return debug;
    }

    /**
     * Sets debug.
     *
     * @param debug the debug
     */
    public void setDebug(TSLConfigDebug debug) {
        this.debug = debug;
    }

    /**
     * Gets https cer.
     *
     * @return the https cer
     */
    public String getHttps_cer() {
        return https_cer;
    }

    /**
     * Sets https cer.
     *
     * @param https_cer the https cer
     */
    public void setHttps_cer(String https_cer) {
        this.https_cer = https_cer;
    }

    /**
     * Gets start page.
     *
     * @return the start page
     */
    public String getStart_page() {
        // Like https_cer, the bean property name here is "start_page", underscore included.
        return start_page;
    }

    /**
     * Sets start page.
     *
     * @param start_page the start page
     */
    public void setStart_page(String start_page) {
        this.start_page = start_page;
    }

    /**
     * Gets version.
     *
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets version.
     *
     * @param version the version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Gets main version.
     *
     * @return the main version
     */
    public String getMainVersion() {
        return mainVersion;
    }

    /**
     * Sets main version.
     *
     * @param mainVersion the main version
     */
    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    /**
     * Gets android.
     *
     * @return the android
     */
    public TSLConfigAndroid getAndroid() {
        // This is never null on a fresh instance because the field starts as an empty
        // TSLConfigAndroid. It can become null only through setAndroid(null).
        return android;
    }

    /**
     * Sets android.
     *
     * @param android the android
     */
    public void setAndroid(TSLConfigAndroid android) {
        // Null is stored as given. Afterwards getAndroid() returns null, and callers that rely on
        // the default instance would fail.
        this.android = android;
    }

    /**
     * Gets screen orientation.
     *
     * @return the screen orientation
     */
    public String getScreenOrientation() {
        // This defaults to "portrait" and is replaced by whatever the setter receives, null
        // included. No check limits the value to known orientations.
        return screenOrientation;
    }

    /**
     * Sets screen orientation.
     *
     * @param screenOrientation the screen orientation
     */
    public void setScreenOrientation(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }
}
