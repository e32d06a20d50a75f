/*
 * Installs MultiDex when the base context is attached and keeps the application in a static
 * context that other classes can read. It also holds static permission lists, which callers get as
 * arrays. A subclass uses the setup calls: Tesla core init, a background-hijack notice through
 * SecurityManager, and registration of named Weex modules. registerTeslaModule fills moduleMap,
 * registers each entry with WXSDKEngine and then calls the empty initXG hook, which a subclass can
 * override. initX5 is a shared flag that YiLianModule sets once the X5 core reports that it has
 * finished loading.
 */
package com.lanrelor.drws_base;

import android.Manifest;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.lanrelor.zjcommon.util.securitylibrary.tools.manager.SecurityManager;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.lanrelor.mrdc.call.TSLCallModule;
import com.lanrelor.mrdc.teslacore.TeslaManager;
import com.lanrelor.mrdc.teslacore.module.TSLPushModule;
import com.lanrelor.mrdc.teslaimnew.TSLIMV2Module;
import com.lanrelor.tesla.bragent.BRAgentModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApplication extends MultiDexApplication {

  private static Context mContext;
  /**
   * Set to true by YiLianModule only in the X5 core-finished callback; until then each
   * YiLianModule init call asks QbSdk to initialise again.
   */
  protected static boolean initX5 = false;

  protected List<String> unNoticeActivitys = new ArrayList<>();
  protected List<String> destroyedActivitys = new ArrayList<>();

  protected Map<String, Class<? extends WXModule>> moduleMap = new HashMap<>();

  /**
   * Permissions requested by the splash and welcome screens before they download or unpack
   * packages. setPermissions appends to this list without checking, so a permission added twice
   * appears twice in the array.
   */
  protected static ArrayList<String> permissions = new ArrayList<String>(){{
    add(Manifest.permission.READ_EXTERNAL_STORAGE);
    add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    add(Manifest.permission.READ_PHONE_STATE);
  }};
  protected static ArrayList<String> baseCosPermissions = new ArrayList<String>(){{
    add(Manifest.permission.READ_EXTERNAL_STORAGE);
    add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    add(Manifest.permission.CAMERA);
  }};

  /**
   * Builds a fresh array on each call, so it includes any permission that setPermissions appended
   * before the call.
   */
  public static String[] getPermissions() {
    return permissions.toArray(new String[permissions.size()]);
  }
  public static String[] getCosPermissions() {
    return baseCosPermissions.toArray(new String[baseCosPermissions.size()]);
  }
  public static void setPermissions(String permission) {
    BaseApplication.permissions.add(permission);
  }
  public static Context getContext() {
    return mContext;
  }

  /**
   * mContext is set only here, so getContext returns null if it is read before the framework
   * attaches the base context.
   */
  @Override
  public void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    MultiDex.install(this);
    mContext= this;

  }

  @Override public void onCreate() {
    super.onCreate();

  }
  public void initXG(){

  }
  public void setTeslaDebug(boolean isDebug) {
    TeslaManager.init(this, isDebug, false);
  }

  /**
   * The hijack label is the given string resource followed by a fixed suffix. The two activity
   * lists are passed as they stand when this is called.
   */
  public void setHijack(int resId) {
    String name = getResources().getString(resId) + "进入后台";
    SecurityManager.getInstance().setHijack(this, name, unNoticeActivitys, destroyedActivitys);
  }

  public void registerTeslaModule() {
    // put overwrites any entry a subclass already stored under one of these keys. Entries under
    // other keys stay in the map and are registered too.
    moduleMap.put("tsl-bragent", BRAgentModule.class);
    moduleMap.put("tsl-im", TSLIMV2Module.class);
    moduleMap.put("tsl-call", TSLCallModule.class);
    moduleMap.put("YLModule", YiLianModule.class);
    moduleMap.put("tsl-push", TSLPushModule.class);

    // Keys are copied to an array before the loop. A module that fails to register is only
    // printed, and the loop goes on with the next one.
    Object[] keys = moduleMap.keySet().toArray();
    for (Object name : keys) {
      try {
        WXSDKEngine.registerModule(name + "", moduleMap.get(name));
      } catch (WXException e) {
        e.printStackTrace();
      }
    }

    // The initXG hook runs only after every module registration has been attempted.
    initXG();
  }

}
