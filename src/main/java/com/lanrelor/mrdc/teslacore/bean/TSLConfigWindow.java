package com.lanrelor.mrdc.teslacore.bean;

import java.io.Serializable;

/**
 * 窗口设置项
 */
public class TSLConfigWindow implements Serializable {
    /**
     * 导航栏标题
     */
    public String navigationBarTitleText;
    /**
     * 导航栏背景色
     */
    public String navigationBarBackgroundColor;
    /**
     * 导航栏文字样式
     */
    public String navigationBarTextStyle;
    /**
     * 背景色
     */
    public String backgroundColor;
    /**
     * 背景文字样式
     */
    public String backgroundTextStyle;
    /**
     * 内容是否显示在系统UI区域
     */
    public boolean showContentInSystemUI = false;
    /**
     * 软键盘模式
     */
    public String softInputMode = "adjustUnspecified|stateAlwaysHidden";

    /**
     * The explicit no-argument constructor keeps the field defaults. These are
     * showContentInSystemUI false and the soft input pair "adjustUnspecified|stateAlwaysHidden".
     * The pair is two flags joined by "|", in the form Android's windowSoftInputMode attribute
     * uses.
     */
    public TSLConfigWindow() {
    }

    /**
     * This output leaves out softInputMode, so a changed keyboard mode does not show in logs built
     * from toString.
     */
    @Override
    public String toString() {
        return "TSLConfigWindow{" +
                "navigationBarTitleText='" + navigationBarTitleText + '\'' +
                ", navigationBarBackgroundColor='" + navigationBarBackgroundColor + '\'' +
                ", navigationBarTextStyle='" + navigationBarTextStyle + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", backgroundTextStyle='" + backgroundTextStyle + '\'' +
                ", showContentInSystemUI=" + showContentInSystemUI +
                '}';
    }

    /**
     * Gets navigation bar title text.
     *
     * @return the navigation bar title text
     */
    public String getNavigationBarTitleText() {
        // Every String field here is null until set. Colors and text styles are kept as raw
        // strings with no format check, so parsing errors surface wherever they are applied.
        return navigationBarTitleText;
    }

    /**
     * Sets navigation bar title text.
     *
     * @param navigationBarTitleText the navigation bar title text
     */
    public void setNavigationBarTitleText(String navigationBarTitleText) {
        this.navigationBarTitleText = navigationBarTitleText;
    }

    /**
     * Gets navigation bar background color.
     *
     * @return the navigation bar background color
     */
    public String getNavigationBarBackgroundColor() {
        return navigationBarBackgroundColor;
    }

    /**
     * Sets navigation bar background color.
     *
     * @param navigationBarBackgroundColor the navigation bar background color
     */
    public void setNavigationBarBackgroundColor(String navigationBarBackgroundColor) {
        this.navigationBarBackgroundColor = navigationBarBackgroundColor;
    }

    /**
     * Gets navigation bar text style.
     *
     * @return the navigation bar text style
     */
    public String getNavigationBarTextStyle() {
        return navigationBarTextStyle;
    }

    /**
     * Sets navigation bar text style.
     *
     * @param navigationBarTextStyle the navigation bar text style
     */
    public void setNavigationBarTextStyle(String navigationBarTextStyle) {
        this.navigationBarTextStyle = navigationBarTextStyle;
    }

    /**
     * Gets background color.
     *
     * @return the background color
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Sets background color.
     *
     * @param backgroundColor the background color
     */
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Gets background text style.
     *
     * @return the background text style
     */
    public String getBackgroundTextStyle() {
        return backgroundTextStyle;
    }

    /**
     * Sets background text style.
     *
     * @param backgroundTextStyle the background text style
     */
    public void setBackgroundTextStyle(String backgroundTextStyle) {
        this.backgroundTextStyle = backgroundTextStyle;
    }

    /**
     * Is show content in system ui boolean.
     *
     * @return the boolean
     */
    public boolean isShowContentInSystemUI() {
        // This defaults to false, so content stays out of the system UI area unless turned on.
        return showContentInSystemUI;
    }

    /**
     * Sets show content in system ui.
     *
     * @param showContentInSystemUI the show content in system ui
     */
    public void setShowContentInSystemUI(boolean showContentInSystemUI) {
        this.showContentInSystemUI = showContentInSystemUI;
    }

    /**
     * Gets the soft input mode.
     *
     * @return the soft input mode
     */
    public String getSoftInputMode() {
        return softInputMode;
    }

    /**
     * Sets the soft input mode.
     *
     * @param softInputMode the soft input mode
     */
    public void setSoftInputMode(String softInputMode) {
        // Null or any other string replaces the default pair as given. No check is made that the
        // flags are known or combine sensibly.
        this.softInputMode = softInputMode;
    }
}
