package com.lanrelor.mrdc.teslacore.bean;

import java.io.Serializable;

/**
 * 页面配置类
 */
public class TSLConfigPage implements Serializable {
    /**
     * 硬件加速
     */
    public boolean hardwareAccelerated = true;
    /**
     * 屏幕方向
     */
    public String screenOrientation = "portrait";
    /**
     * window
     */
    public TSLConfigWindow window;

    @Override
    public String toString() {
        return "TSLConfigPage{" +
                "hardwareAccelerated=" + hardwareAccelerated +
                ", screenOrientation='" + screenOrientation + '\'' +
                ", window=" + window +
                '}';
    }

    /**
     * Is hardware accelerated boolean.
     *
     * @return the boolean
     */
    public boolean isHardwareAccelerated() {
        // This defaults to true, so a page with no setting keeps hardware acceleration on.
        return hardwareAccelerated;
    }

    /**
     * Sets hardware accelerated.
     *
     * @param hardwareAccelerated the hardware accelerated
     */
    public void setHardwareAccelerated(boolean hardwareAccelerated) {
        this.hardwareAccelerated = hardwareAccelerated;
    }

    /**
     * Gets screen orientation.
     *
     * @return the screen orientation
     */
    public String getScreenOrientation() {
        // This defaults to "portrait", independently of TSLConfig.screenOrientation. Nothing in
        // this class merges the two values.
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

    /**
     * Gets window.
     *
     * @return the window
     */
    public TSLConfigWindow getWindow() {
        // This is null unless set. It is a separate object from TSLConfig.window, and no fallback
        // to the top-level window happens here.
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
}
