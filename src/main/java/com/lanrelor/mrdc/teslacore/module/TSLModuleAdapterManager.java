/*
 * A process-wide registry that holds the platform adapter behind each native module, such as
 * storage, network, dialogs, navigation, push and payments. The host app swaps in its own adapters
 * through chained setters at startup, and modules fetch them through the getters on each call.
 * Some getters lazily build a default implementation on first use, some return whatever was set
 * (possibly null), and the push getter throws when nothing was set. All state lives in fields of
 * the single eagerly created instance.
 */
package com.lanrelor.mrdc.teslacore.module;

import com.lanrelor.mrdc.teslacore.module.adapter.TSLAlipayAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLContactsAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLFileAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLFileSystemManagerInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLImageAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLModalAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLNavigatorAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLNetAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLPackageManagerInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLPlayerAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLPushAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLQRAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLRecorderAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLStorageAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLWifiAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLWxpayAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLContactsAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLFileAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLFileSystemManagerIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLModalAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLNavigatorAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLPackageManagerIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLPlayerAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLRecorderAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLStorageAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLWifiAdapterIml;
import com.lanrelor.mrdc.teslacore.net.TSLNetStatusListener;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;

public class TSLModuleAdapterManager {

    /**
     * This is created during class initialization, so getInstance never returns null and never
     * creates a second instance.
     */
    private static TSLModuleAdapterManager ourInstance = new TSLModuleAdapterManager();
    /**
     * A field left null is filled by a default on first access only in getters that do so. For the
     * network, status listener, image, QR and payment adapters the field stays null until the app
     * sets it.
     */
    TSLStorageAdapterInterface tslStorageAdapterInterface;
    TSLNetAdapterInterface tslNetAdapterInterface;
    TSLNetStatusListener tslNetStatusListener;
    TSLFileAdapterInterface tslFileAdapterInterface;
    TSLImageAdapterInterface tslImageAdapterInterface;
    TSLModalAdapterInterface tslModalAdapterInterface;
    TSLNavigatorAdapterInterface tslNavigatorInterface;
    TSLPackageManagerInterface tslPackageManagerInterface;
    TSLPushAdapterInterface tslPushInterface;
    /**
     * This activity class defaults to the core Weex page activity and is returned as is by
     * getTslLoadActivity.
     */
    Class tslLoadActivity = TSLCoreWXPageActivity.class;
    TSLContactsAdapterInterface tslContactsAdapterInterface;
    TSLFileSystemManagerInterface tslFileSystemManagerInterface;
    TSLRecorderAdapterInterface tslRecorderAdapterInterface;
    TSLPlayerAdapterInterface tslPlayerAdapterInterface;
    TSLWxpayAdapterInterface tslWxpayAdapterInterface;
    TSLAlipayAdapterInterface tslAlipayAdapterInterface;
    TSLWifiAdapterInterface tslWifiAdapterInterface;
    TSLQRAdapterInterface tslqrAdapterInterface;

    /**
     * The private constructor keeps ourInstance the only instance.
     */
    private TSLModuleAdapterManager() {

    }

    /**
     * Every setter returns this same instance, so configuration can be chained.
     */
    public static TSLModuleAdapterManager getInstance() {
        return ourInstance;
    }

    public TSLStorageAdapterInterface getTSLStorageAdapter() {
        // The default storage adapter is built only on first access; passing null to the setter
        // makes the next call build a fresh default.
        if (tslStorageAdapterInterface == null) {
            tslStorageAdapterInterface = new TSLStorageAdapterIml();
        }
        return tslStorageAdapterInterface;
    }

    /**
     * The setter replaces any adapter already created, including a lazily built default, and
     * returns the singleton for chaining.
     */
    public TSLModuleAdapterManager setTSLStorageAdapter(TSLStorageAdapterInterface tslStorageAdapterInterface) {
        this.tslStorageAdapterInterface = tslStorageAdapterInterface;
        return getInstance();
    }

    /**
     * There is no default here, so callers get null until setTSLNetAdapter has been called.
     */
    public TSLNetAdapterInterface getTSLNetAdapter() {
        return tslNetAdapterInterface;
    }

    public TSLModuleAdapterManager setTSLNetAdapter(TSLNetAdapterInterface tslNetAdapterInterface) {
        this.tslNetAdapterInterface = tslNetAdapterInterface;
        return getInstance();
    }

    /**
     * This returns null until setTSLNetStatusListeners has run.
     */
    public TSLNetStatusListener getTSLNetStatusListener() {
        return tslNetStatusListener;
    }

    /**
     * Unlike the other setters, this returns void and cannot be chained.
     */
    public void setTSLNetStatusListeners(TSLNetStatusListener tslNetStatusListeners) {
        this.tslNetStatusListener = tslNetStatusListeners;
    }

    /**
     * The default file adapter is built lazily on the first call.
     */
    public TSLFileAdapterInterface getTslFileAdapter() {

        if (tslFileAdapterInterface == null) {
            tslFileAdapterInterface = new TSLFileAdapterIml();
        }
        return tslFileAdapterInterface;
    }

    public TSLModuleAdapterManager setTslFileAdapter(TSLFileAdapterInterface tslFileAdapter) {
        this.tslFileAdapterInterface = tslFileAdapter;
        return getInstance();
    }

    /**
     * There is no fallback, so callers see null if the app never set an image adapter.
     */
    public TSLImageAdapterInterface getTslImageAdapter() {
        return tslImageAdapterInterface;
    }

    public TSLModuleAdapterManager setTslImageAdapter(TSLImageAdapterInterface tslImageAdapter) {
        this.tslImageAdapterInterface = tslImageAdapter;
        return getInstance();
    }

    /**
     * TSLModalModule calls this for each toast and loading dialog, and a default modal adapter is
     * created on first use.
     */
    public TSLModalAdapterInterface getTslModalAdapterInterface() {
        if (tslModalAdapterInterface == null) {
            tslModalAdapterInterface = new TSLModalAdapterIml();
        }
        return tslModalAdapterInterface;
    }

    public TSLModuleAdapterManager setTslModalAdapterInterface(TSLModalAdapterInterface tslModalAdapterInterface) {
        this.tslModalAdapterInterface = tslModalAdapterInterface;
        return getInstance();
    }

    /**
     * Every TSLNavigatorModule call goes through this getter, which falls back to the default
     * navigator adapter when none was set.
     */
    public TSLNavigatorAdapterInterface getNavigatorAdapter() {
        if (tslNavigatorInterface == null) {
            tslNavigatorInterface = new TSLNavigatorAdapterIml();
        }
        return tslNavigatorInterface;
    }

    public TSLModuleAdapterManager setNavigatorAdapter(TSLNavigatorAdapterInterface navigatorAdapter) {
        this.tslNavigatorInterface = navigatorAdapter;
        return getInstance();
    }

    /**
     * The default package manager adapter is built lazily.
     */
    public TSLPackageManagerInterface getTslPackageManagerAdapter() {

        if (tslPackageManagerInterface == null) {
            tslPackageManagerInterface = new TSLPackageManagerIml();
        }
        return tslPackageManagerInterface;
    }

    public TSLModuleAdapterManager setTslPackageManagerAdapter(TSLPackageManagerInterface packageManagerAdapter) {
        this.tslPackageManagerInterface = packageManagerAdapter;
        return getInstance();
    }

    /**
     * This sets the activity class returned by getTslLoadActivity and replaces the default.
     */
    public TSLModuleAdapterManager setTSLLoadActivity(Class tslLoadActivity) {
        this.tslLoadActivity = tslLoadActivity;
        return getInstance();
    }

    public TSLModuleAdapterManager setTslPushAdapter(TSLPushAdapterInterface tslPushInterface) {
        this.tslPushInterface = tslPushInterface;
        return getInstance();
    }

    /**
     * Push has no default, so this fails fast with IllegalArgumentException until
     * setTslPushAdapter has been given a non-null adapter.
     */
    public TSLPushAdapterInterface getTslPushAdapterInterface() {

        if (tslPushInterface == null) {
            throw new IllegalArgumentException("tslPushInterface is null");
        }
        return tslPushInterface;
    }

    /**
     * This is never null unless the app passed null to setTSLLoadActivity.
     */
    public Class getTslLoadActivity() {
        return tslLoadActivity;
    }

    /**
     * The default contacts adapter is built on first access.
     */
    public TSLContactsAdapterInterface getTslContactsAdapterInterface() {
        if (tslContactsAdapterInterface == null) {
            tslContactsAdapterInterface = new TSLContactsAdapterIml();
        }
        return tslContactsAdapterInterface;
    }

    /**
     * This returns null until setTslqrAdapterInterface has been called.
     */
    public TSLQRAdapterInterface getTslqrAdapterInterface() {
        return tslqrAdapterInterface;
    }

    public TSLModuleAdapterManager setTslqrAdapterInterface(TSLQRAdapterInterface tslqrAdapterInterface) {
        this.tslqrAdapterInterface = tslqrAdapterInterface;
        return getInstance();
    }

    /**
     * This overrides the default contacts adapter, even after one has been built.
     */
    public TSLModuleAdapterManager setTslContactsAdapterInterface(TSLContactsAdapterInterface tslContactsAdapterInterface) {
        this.tslContactsAdapterInterface = tslContactsAdapterInterface;
        return getInstance();
    }


    /**
     * The default file system manager is built lazily.
     */
    public TSLFileSystemManagerInterface getTslFileSystemManagerInterface() {
        if (tslFileSystemManagerInterface == null) {
            tslFileSystemManagerInterface = new TSLFileSystemManagerIml();
        }
        return tslFileSystemManagerInterface;
    }

    public TSLModuleAdapterManager setTslFileSystemManagerInterface(TSLFileSystemManagerInterface tslFileSystemManagerInterface) {
        this.tslFileSystemManagerInterface = tslFileSystemManagerInterface;
        return getInstance();
    }

    /**
     * The default recorder adapter is built on first access.
     */
    public TSLRecorderAdapterInterface getTslRecorderAdapterInterface() {
        if (tslRecorderAdapterInterface == null) {
            tslRecorderAdapterInterface = new TSLRecorderAdapterIml();
        }
        return tslRecorderAdapterInterface;
    }

    public TSLModuleAdapterManager setTslRecorderAdapterInterface(TSLRecorderAdapterInterface tslRecorderAdapterInterface) {
        this.tslRecorderAdapterInterface = tslRecorderAdapterInterface;
        return getInstance();
    }

    /**
     * The default player adapter is built on first access.
     */
    public TSLPlayerAdapterInterface getTslPlayerAdapterInterface() {
        if (tslPlayerAdapterInterface == null) {
            tslPlayerAdapterInterface = new TSLPlayerAdapterIml();
        }
        return tslPlayerAdapterInterface;
    }

    public TSLModuleAdapterManager setTslPlayerAdapterInterface(TSLPlayerAdapterInterface tslPlayerAdapterInterface) {
        this.tslPlayerAdapterInterface = tslPlayerAdapterInterface;
        return getInstance();
    }

    /**
     * There is no default Alipay adapter, so this is null until it is set.
     */
    public TSLAlipayAdapterInterface getTslAlipayAdapterInterface() {
        return tslAlipayAdapterInterface;
    }

    public TSLModuleAdapterManager setTslAlipayAdapterInterface(TSLAlipayAdapterInterface tslAlipayAdapterInterface) {
        this.tslAlipayAdapterInterface = tslAlipayAdapterInterface;
        return getInstance();
    }

    /**
     * There is no default WeChat Pay adapter, so this is null until it is set.
     */
    public TSLWxpayAdapterInterface getTslWxpayAdapterInterface() {
        return tslWxpayAdapterInterface;
    }

    public TSLModuleAdapterManager setTslWxpayAdapterInterface(TSLWxpayAdapterInterface tslWxpayAdapterInterface) {
        this.tslWxpayAdapterInterface = tslWxpayAdapterInterface;
        return getInstance();
    }

    /**
     * The default Wi-Fi adapter is built on first access.
     */
    public TSLWifiAdapterInterface getTslWifiAdapterInterface() {
        if (tslWifiAdapterInterface == null) {
            tslWifiAdapterInterface = new TSLWifiAdapterIml();
        }
        return tslWifiAdapterInterface;
    }

    /**
     * This replaces the Wi-Fi adapter, and a null argument brings the lazy default back on the
     * next get.
     */
    public TSLModuleAdapterManager setTslWifiAdapterInterface(TSLWifiAdapterInterface tslWifiAdapterInterface) {
        this.tslWifiAdapterInterface = tslWifiAdapterInterface;
        return getInstance();
    }
}
