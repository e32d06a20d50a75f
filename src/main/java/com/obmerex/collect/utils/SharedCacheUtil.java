/*
 * Reads and writes typed SharedPreferences values in one of three files, chosen by scope: the base
 * file share_date for global values, share_date_<user> for per-user values, and
 * share_date_<user>_<institution> for values tied to a user within an institution. The scope comes
 * from the static USER_ID and Institution_ID, which callers must set before scoped reads or
 * writes. While a needed id is empty, the scoped name falls back to the base file. The named save
 * and get pairs below wrap setValue and the typed getters, so a value must be read back under the
 * same scope it was written with.
 */
package com.obmerex.collect.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * SharedPreferences 缓存工具类
 */
public class SharedCacheUtil {

    //全局的固定值  存到同一个文件中的部分
    public static String REMIND = "REMIND_";
    public static String MAIN_NEED_SHOW_TIPS = "MainNeedShowTips";
    public static String COURSE_LIST_NEED_SHOW_TIPS = "CourseListNeedShowTips";
    public static String LIVE_TYPE_BTN_CLICKED = "LIVE_TYPE_BTN_CLICKED";
    public static String STANDARDIZED_ROLE = "STANDARDIZED_ROLE";
    public static String CURRENT_APP = "CURRENT_APP";
    /**
     * Base preferences file name; every scoped file name starts with it.
     */
    public static String FILE_NAME = "share_date";

    //当前用户ID
    public static String USER_ID = "";
    //当前机构ID
    public static String Institution_ID = "";

    /**
     * 不依赖用户和机构的key
     *
     * @return
     */
    public static String getShareCacheFileName() {
        return FILE_NAME;
    }

    /**
     * 依赖用户的名
     *
     * @return
     */
    public static String getShareCacheFileNameForUser() {
        // Without a user id, per-user values land in the shared base file, and they are not
        // visible under share_date_<user> once USER_ID is set.
        if (TextUtils.isEmpty(USER_ID)) {
            return FILE_NAME;
        }
        return FILE_NAME + '_' + USER_ID;
    }

    /**
     * 依赖用户且依赖机构的key
     *
     * @return
     */
    public static String getShareCacheFileNameForInstitution() {
        if (TextUtils.isEmpty(USER_ID) || TextUtils.isEmpty(Institution_ID)) {
            return FILE_NAME;
        }
        // With USER_ID "42" and Institution_ID "7", the file is share_date_42_7.
        return FILE_NAME + '_' + USER_ID + "_" + Institution_ID;
    }

    /**
     * 存一个值
     *
     * @param context    上下文对象
     * @param key        键
     * @param obj        值
     * @param saveForKey 存到哪个key
     */
    public static void setValue(Context context, @NonNull String key, @NonNull Object obj, String saveForKey) {
        // Dispatches on the simple name of the runtime class, so an int argument autoboxes to
        // Integer and maps to putInt. Any other type, such as Double, puts nothing, and a null obj
        // throws NullPointerException at getClass.
        String type = obj.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(saveForKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if ("String".equals(type)) {
            edit.putString(key, (String) obj);
        } else if ("Integer".equals(type)) {
            edit.putInt(key, (Integer) obj);
        } else if ("Boolean".equals(type)) {
            edit.putBoolean(key, (Boolean) obj);
        } else if ("Float".equals(type)) {
            edit.putFloat(key, (Float) obj);
        } else if ("Long".equals(type)) {
            edit.putLong(key, (Long) obj);
        }
        // commit writes synchronously; it still runs when nothing was put, leaving the file
        // unchanged.
        edit.commit();
    }

    /**
     * 根据键获得内容
     *
     * @return
     */
    public static int getInt(Context context, String key, int defaultValue, String saveForKey) {
        SharedPreferences sp = context.getSharedPreferences(saveForKey, Context.MODE_PRIVATE);
        // A missing key returns the caller's default. getLong, getString and getBoolean below fix
        // their defaults at 0, "" and false, which cannot be told apart from a stored 0, "" or
        // false.
        return sp.getInt(key, defaultValue);
    }

    /**
     * 根据键获得内容
     *
     * @return
     */
    public static long getLong(Context context, String key, String saveForKey) {
        SharedPreferences sp = context.getSharedPreferences(saveForKey, Context.MODE_PRIVATE);
        return sp.getLong(key, 0l);
    }

    /**
     * 根据键获得内容
     *
     * @return
     */
    public static String getString(Context context, String key, String saveForKey) {
        SharedPreferences sp = context.getSharedPreferences(saveForKey, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * 根据键获得内容
     *
     * @return
     */
    public static Boolean getBoolean(Context context, String key, String saveForKey) {
        SharedPreferences sp = context.getSharedPreferences(saveForKey, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * 移除某一个存储的东西
     *
     * @param key
     */
    public static void remove(Context context, String key, String saveForKey) {
        SharedPreferences sp = context.getSharedPreferences(saveForKey, Context.MODE_PRIVATE);
        // Removes the key only from the file named by saveForKey; the same key in other scopes
        // stays.
        sp.edit().remove(key).commit();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**                                                      以下存放登录用户的信息                                           */
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String currentInstitutionId = "currentInstitutionId";
    public static final String currentInstitutionName = "currentInstitutionName";
    public static final String currentinstitutiontype = "currentInstitutionType";
    public static final String currentInstitutionIfDisable = "currentInstitutionIfDisable";

    /**
     * Institution details are kept per user, not per institution, so each user keeps the last
     * institution saved for them; each setValue commits separately.
     */
    public static void saveCurrentInstitution(Context context, int institutionId, String institutionName, String type) {
        setValue(context, currentInstitutionId, institutionId, getShareCacheFileNameForUser());
        setValue(context, currentInstitutionName, institutionName, getShareCacheFileNameForUser());
        // A null type is stored as "" because setValue cannot take null.
        setValue(context, currentinstitutiontype, type == null ? "" : type, getShareCacheFileNameForUser());
    }

    public static int getCurrentInstitutionId(Context context) {
        // Returns 0 when no institution was saved for this user.
        return getInt(context, currentInstitutionId, 0, getShareCacheFileNameForUser());
    }

    public static String getCurrentInstitutionName(Context context) {
        return getString(context, currentInstitutionName, getShareCacheFileNameForUser());
    }

    public static String getCurrentInstitutionType(Context context) {
        return getString(context, currentinstitutiontype, getShareCacheFileNameForUser());
    }

    public static void saveCurrentIfDisable(Context context, Boolean disableFlag) {
        setValue(context, currentInstitutionIfDisable, disableFlag, getShareCacheFileNameForUser());
    }

    public static Boolean getCurrentInstitutionIfDisable(Context context) {
        return getBoolean(context, currentInstitutionIfDisable, getShareCacheFileNameForUser());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**                                                      以下存放登录用户在当前机构中的信息（用户和机构）                                           */
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void saveStandardizedRole(Context context, int standardizedRole) {
        // The role lives in the user-plus-institution file, so changing Institution_ID reads a
        // different role.
        setValue(context, STANDARDIZED_ROLE, standardizedRole, getShareCacheFileNameForInstitution());
    }

    public static int getStandardizedRole(Context context) {
        // Defaults to role 1 when nothing was saved for this user and institution.
        return getInt(context, STANDARDIZED_ROLE, 1, getShareCacheFileNameForInstitution());
    }

    /**
     * CS_USER_ID is a preference key, separate from the static USER_ID field that selects the
     * file.
     */
    public static final String CS_USER_ID = "CS_USER_ID";
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_HEAD = "USER_HEAD";

    public static void saveCurrentUserInfo(Context context, int userId, String userName, String userHead) {
        // userName and userHead must be non-null, since setValue calls getClass on its value.
        setValue(context, CS_USER_ID, userId, getShareCacheFileNameForInstitution());
        setValue(context, USER_NAME, userName, getShareCacheFileNameForInstitution());
        setValue(context, USER_HEAD, userHead, getShareCacheFileNameForInstitution());

    }

    public static int getCurrentUserId(Context context) {
        // The stored id is found only while USER_ID and Institution_ID match the values in effect
        // when saveCurrentUserInfo ran.
        return getInt(context, CS_USER_ID, 0, getShareCacheFileNameForInstitution());
    }

    public static String getCurrentUserName(Context context) {
        return getString(context, USER_NAME, getShareCacheFileNameForInstitution());
    }

    public static String getCurrentUserHead(Context context) {
        return getString(context, USER_HEAD, getShareCacheFileNameForInstitution());
    }

    public static final String APPRAISE_H5_ADDRESS = "APPRAISE_H5_ADDRESS";

    public static void saveAppraiseH5Address(Context context, String appraiseH5Address) {
        setValue(context, APPRAISE_H5_ADDRESS, appraiseH5Address, getShareCacheFileNameForInstitution());
    }

    public static String getAppraiseH5Address(Context context) {
        return getString(context, APPRAISE_H5_ADDRESS, getShareCacheFileNameForInstitution());
    }

    public static int getTipsViewType(Context context) {
        // The tips state is per user and defaults to 1 when unset.
        return getInt(context, MAIN_NEED_SHOW_TIPS, 1, getShareCacheFileNameForUser());
    }

    public static void setTipsViewType(Context context, int noShowTipsView) {
        setValue(context, MAIN_NEED_SHOW_TIPS, noShowTipsView, getShareCacheFileNameForUser());
    }
}
