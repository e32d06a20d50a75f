/*
 * Colors the status bar, lets the activity's content draw under it, and switches the status bar
 * icons between dark and light across Android versions. Color changes branch on SDK level. On API
 * 21–22 and 19–20, white is swapped for a fixed tint on brands outside the listed set, and 19–20
 * tint through SystemBarTintManager after making the bar translucent. The dark and light mode
 * methods use the platform light-status-bar flag on API 23+, try the reflective vendor hooks in
 * order below that, and return a number telling which one took effect.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏相关工具
 */
@SuppressWarnings("JavadocReference")
public class TSLStatusBarUtil {
    // 小米、魅族及alps品牌的设备支持白色状态栏
    private static boolean isSupportWhiteStatusBar() {
        // Lowercases Build.BRAND and compares it exactly against three fixed names. The answer
        // only changes how white is handled further down.
        return Build.BRAND.toLowerCase().equals("xiaomi") || Build.BRAND.toLowerCase().equals("meizu") || Build.BRAND.toLowerCase().equals("alps");
    }

    /**
     *
     * @param activity
     * @param color
     */
    @SuppressWarnings({"JavadocReference", "deprecation"})
    public static void setStatusBarColor(Activity activity, int color){
        if (Build.VERSION.SDK_INT >= 23) {
            activity.getWindow().setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= 21) {
            // On API 21–22, exact #ffffff on a brand outside the set becomes #aa000000. Any other
            // color, or white on a listed brand, is used unchanged; only an exact match counts, so
            // #fffffe passes through.
            if (color == Color.parseColor("#ffffff") && !isSupportWhiteStatusBar()) {
                activity.getWindow().setStatusBarColor(Color.parseColor("#aa000000"));
            } else {
                activity.getWindow().setStatusBarColor(color);
            }
        } else if(Build.VERSION.SDK_INT >= 19)
        {
            // 使用SystemBarTint库使4.4版本状态栏变色，需要先将状态栏设置为透明
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 如果是4.4的设备也仅对除白色以外颜色的状态栏进行变色，因为这部分设备不支持黑色状态栏
            if (color == Color.parseColor("#ffffff") && !isSupportWhiteStatusBar()) {
                // Both branches create a tint manager, enable tinting and differ only in the
                // color, following the same white rule as API 21–22. Below API 19 the method does
                // nothing.
                SystemBarTintManager systemBarTintManager = new SystemBarTintManager(activity);
                systemBarTintManager.setStatusBarTintEnabled(true);
                systemBarTintManager.setStatusBarTintColor(Color.parseColor("#aa000000"));
            }else
            {
                SystemBarTintManager systemBarTintManager = new SystemBarTintManager(activity);
                systemBarTintManager.setStatusBarTintEnabled(true);
                systemBarTintManager.setStatusBarTintColor(color);
            }
        }
    }

    /**
     * Activity's root view content is show for status bar
     * @param activity
     * @param isEnable
     */
    @SuppressWarnings("deprecation")
    public static void setContentShowInStatusBar(Activity activity, boolean isEnable, String mode) {
        if (isEnable) {
            // Takes the first child of the android.R.id.content frame, so the activity must
            // already have set its content view, otherwise getChildAt returns null.
            ViewGroup contentViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);

            View contentView = contentViewGroup.getChildAt(0);

            // Turning off fitsSystemWindows drops the top inset padding.
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN then lets the content lay out behind the status
            // bar.
            contentView.setFitsSystemWindows(false);

            int options = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            // mode is compared with "black" only on API 23+, where that value adds the
            // light-status-bar flag for dark icons. Below API 23, or for any other mode, only the
            // layout flag is set, and mode must be non-null on API 23+.
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                //低于6.0只支持白色，用户设置为黑色的话强制给它设为白色，否则看不出效果来
                if (mode.equals("black")){
                    //6.0版本对状态栏icon的修改
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | options);
                }else {
                    activity.getWindow().getDecorView().setSystemUiVisibility(options);
                }
            }else
            {
                activity.getWindow().getDecorView().setSystemUiVisibility(options);
            }
        } else {

            ViewGroup contentViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);

            View contentView = contentViewGroup.getChildAt(0);

            // Disabling restores fitsSystemWindows and replaces all system UI flags, which clears
            // the layout-fullscreen flag set by the enabling branch. "black" still keeps dark
            // icons on API 23+.
            contentView.setFitsSystemWindows(true);

            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                //低于6.0只支持白色，用户设置为黑色的话强制给它设为白色，否则看不出效果来
                if (mode.equals("black")){
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }else {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }else
            {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    public static int setStatusBarDarkMode(Activity activity) {
        // Returns 3 when the platform flag was used, 1 when MIUISetStatusBarDarkMode succeeded, 2
        // when FlymeSetStatusBarDarkMode succeeded, and 0 when nothing applied, including below
        // API 19. The second hook is tried only if the first fails.
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0版本对状态栏icon的修改
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            result = 3;
        } else { //4.4以上的安卓系统的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //6.0版本以下各种厂商
                boolean isMIUI =  MIUISetStatusBarDarkMode(activity.getWindow(),true);
                if(isMIUI){
                    result = 1;
                }else {//检测是否是魅族
                    boolean isMEIZU =  FlymeSetStatusBarDarkMode(activity.getWindow(),true);
                    if (isMEIZU) {
                        result = 2;
                    } else {
                        result = 0;
                    }
                }
            }
        }
        return result;

    }

    public static int setStatusBarLightMode(Activity activity) {
        // Mirrors setStatusBarDarkMode with the same return codes but clears the dark flags. On
        // API 23+, SYSTEM_UI_FLAG_VISIBLE replaces all system UI flags, including any
        // layout-fullscreen flag.
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0版本对状态栏icon的修改
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            result = 3;
        } else { //4.4以上的安卓系统的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //6.0版本以下各种厂商
                boolean isMIUI =  MIUISetStatusBarDarkMode(activity.getWindow(),false);
                if(isMIUI){
                    result = 1;
                }else {//检测是否是魅族
                    boolean isMEIZU =  FlymeSetStatusBarDarkMode(activity.getWindow(),false);
                    if (isMEIZU) {
                        result = 2;
                    } else {
                        result = 0;
                    }
                }
            }
        }
        return result;
    }

    public static boolean FlymeSetStatusBarDarkMode(Window window, boolean darkmode) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are looked up by name through reflection; if either is missing, the
                // exception is caught and the result stays false. The bit is read from the static
                // field, then set or cleared in the per-window flags: with bit 4, flags 1 become 5
                // in dark mode and stay 1 when cleared.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkmode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The changed params take effect only once they are written back with
                // setAttributes.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static boolean MIUISetStatusBarDarkMode(Window window, boolean darkmode) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                // The flag constant comes from a class loaded by name, and setExtraFlags(value,
                // mask) is called on the window's runtime class. Passing the flag as both value
                // and mask sets it, and 0 with the same mask clears it. A missing class, field or
                // method lands in the catch and returns false.
                Class layoutParams =
                        Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field =
                        layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField =
                        clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }


}
