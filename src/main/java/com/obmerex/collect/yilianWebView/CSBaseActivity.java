/*
 * Base screen that runs a fixed onCreate sequence for subclasses: intent check, optional
 * fullscreen, layout inflation with view setup hooks, EventBus registration, registration with
 * AppMgr and a permission check. Subclasses supply the layout id and action bar and may override
 * the empty hooks for refresh, load-more, intent validation and permission success. It also
 * reports analytics events and page timing, and can insert shared "network error" and "empty"
 * placeholder views into the content layout. Permission checks keep the callback and check type in
 * fields so the asynchronous system result can complete the same check.
 */
package com.obmerex.collect.yilianWebView;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.Statistics;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.obmerex.collect.R;
import com.obmerex.collect.utils.SharedCacheUtil;
import com.obmerex.collect.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class CSBaseActivity extends AppCompatActivity {


    /**
     * Set to this in onCreate so the placeholder and analytics methods can pass the activity as a
     * Context.
     */
    protected CSBaseActivity activity;

    protected TwinklingRefreshLayout refreshLayout;
    protected View loadEmptyView;
    protected View netWorkErrorView;

    /**
     * One params object shared by every placeholder insertion, so each placeholder fills its
     * container.
     */
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * 是否在前台
     */
    public static boolean isForeground = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // A failed intent check shows a toast and finishes before any layout, EventBus or AppMgr
        // registration happens.
        if (!initIntent()) {
            Toaster.show(activity, R.string.intent_err);
            finish();
            return;
        }

        // Android requires requestWindowFeature to run before setContentView, so fullscreen is
        // applied before the layout is set.
        if (isFullScreen()) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A layout id of 0 skips content setup and all view hooks, including initActionBar.
        if (initPageLayoutID() != 0) {
            setContentView(initPageLayoutID());
            initActionBar();// 必须放在setContentView()之后
            initPageViewCS();
            initPageViewListener();
        }

        // EventBus throws on registration if neither this class nor a subclass declares an
        // @Subscribe method.
        EventBus.getDefault().register(this);
        AppMgr.addActivity(this);
        // For CHECK_PERMISSION_ONCREATE, requestPermissionsSuccessByOnCreate runs either
        // immediately inside this call or later from onRequestPermissionsResult.
        checkPermission(CHECK_PERMISSION_ONCREATE);
    }

    protected void initPageViewCS() {
        initViewCS();
    }

    protected void initViewCS() {
        initRefreshLayout(getRefreshLayoutId());
    }

    private void initRefreshLayout(int id) {
        // With no matching view the refresh hooks are never wired and refreshLayout stays null.
        refreshLayout = findViewById(id);
        if (refreshLayout == null) return;
        // Load-more is switched off here, so onViewLoadMore is reachable only if a subclass
        // enables it again.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                onViewRefresh();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                onViewLoadMore();
            }
        });
    }

    /**
     * 是否全屏
     */
    protected boolean isFullScreen() {
        return false;
    }

    public void loadMore() {

    }

    private String pageId;
    private String pageName;

    /**
     * Must be called before onResume for page timing to be reported; until then pageId is null and
     * both timing calls are skipped.
     */
    public void setWelvilioPageData(String pageId, String pageName) {
        this.pageId = pageId;
        this.pageName = pageName;
    }

    /**
     * 按钮埋点
     */
    public void onWelvilioEvent(String eventKey, String eventValue) {
        onWelvilioEventWithLiveId(eventKey, eventValue, "");
    }

    /**
     * An empty eventKey sends nothing. With institution id 0 one plain event is sent and liveId is
     * ignored; with id 12, key "click" and empty liveId sends "click" and "click_12", while liveId
     * "7" sends only "click_12_7".
     */
    public void onWelvilioEventWithLiveId(String eventKey, String eventValue, String liveId) {
        if (!TextUtils.isEmpty(eventKey)) {
            if (SharedCacheUtil.getCurrentInstitutionId(activity) == 0) {
                Statistics.onEvent(eventKey, eventValue);
            } else {
                if (TextUtils.isEmpty(liveId)) {
                    Statistics.onEvent(eventKey, eventValue);
                    Statistics.onEvent(eventKey + "_" + SharedCacheUtil.getCurrentInstitutionId(activity), eventValue);
                } else {
                    Statistics.onEvent(eventKey + "_" + SharedCacheUtil.getCurrentInstitutionId(activity) + "_" + liveId, eventValue);
                }
            }
        }
    }

    protected void onViewRefresh() {

    }

    protected void onViewLoadMore() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // One static flag shared by all subclasses: when screen A opens screen B, A.onPause runs
        // before B.onResume, so the flag ends true.
        isForeground = true;
        // Page timing is reported only after setWelvilioPageData supplied a non-empty page id.
        if (!TextUtils.isEmpty(pageId)) {
            Statistics.onPageStart(pageId, pageName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        if (!TextUtils.isEmpty(pageId)) {
            Statistics.onPageEnd(pageId, pageName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with AppMgr.addActivity in onCreate so destroyed screens leave the stack.
        AppMgr.removeActivity(this);

        EventBus.getDefault().unregister(this);
    }

    /**
     * 网络加载失败
     *
     * @param show     是否显示出来
     * @param listener 重新加载的点击事件
     */
    public void netWorkError(boolean show, View.OnClickListener listener) {
        netWorkError(show, listener, null, 0);
    }

    /**
     * @param show     是否显示
     * @param listener 重新加载的点击事件，为空时隐藏重新加载按钮
     * @param myview   插入的布局
     * @param index    插入的位置
     */
    public void netWorkError(boolean show, View.OnClickListener listener, LinearLayout myview, int index) {
        if (show) {
            // Inflated once and reused for every later show.
            if (netWorkErrorView == null) {
                netWorkErrorView = LayoutInflater.from(activity).inflate(R.layout.cs_network_error, null);
            }
            // Already showing: returns early, so a listener passed on a repeated show is not
            // attached.
            if (netWorkErrorView.getParent() != null) {
                return;
            }

            ViewGroup viewGroup = getRootView(activity);
            // A LinearLayout root takes precedence over myview and receives the view at index 1,
            // right after its first child, which needs the root to already have a child; myview is
            // used only when the root is another type.
            if (viewGroup instanceof LinearLayout) {
                ((LinearLayout) viewGroup).addView(netWorkErrorView, 1, layoutParams);
            } else if (myview != null) {
                myview.addView(netWorkErrorView, index, layoutParams);
            }

            TextView reload = netWorkErrorView.findViewById(R.id.cs_network_error_reload);
            if (listener != null) {
                reload.setOnClickListener(listener);
            } else {
                reload.setVisibility(View.GONE);
            }
        } else {
            // Hiding repeats the container choice of showing, so with a non-LinearLayout root the
            // same myview must be passed or the view stays attached.
            if (netWorkErrorView != null && netWorkErrorView.getParent() != null) {
                ViewGroup viewGroup = getRootView(activity);
                if (viewGroup instanceof LinearLayout) {
                    ((LinearLayout) viewGroup).removeView(netWorkErrorView);
                } else if (myview != null) {
                    myview.removeView(netWorkErrorView);
                }
            }
        }
    }

    /**
     * 加载空提示
     *
     * @param show 是否显示
     */
    public void loadEmpty(boolean show) {
        loadEmpty(show, null, 0);
    }

    /**
     * 加载空提示
     *
     * @param show   是否显示
     * @param myview 插入的布局
     * @param index  插入的位置
     */
    public void loadEmpty(boolean show, LinearLayout myview, int index) {
        loadEmpty(show, myview, index, 0);
    }

    /**
     * 加载空提示
     *
     * @param show     是否显示
     * @param myview   插入的布局
     * @param index    插入的位置
     * @param drawable 提示的图片 R.drawable.cs_nocontent_hint
     */
    public void loadEmpty(boolean show, ViewGroup myview, int index, int drawable) {
        if (show) {
            if (loadEmptyView == null) {
                loadEmptyView = LayoutInflater.from(activity).inflate(R.layout.cs_load_empty, null);
            }
            ((TextView) loadEmptyView.findViewById(R.id.cs_nocontent_hint)).setText(getEmptyHint());
            if (loadEmptyView.getParent() != null) {
                return;
            }
            // A drawable of 0 keeps the current image, and the image changes only when the view is
            // newly attached.
            if (drawable != 0) {
                ((ImageView) loadEmptyView.findViewById(R.id.cs_nocontent_iv)).setBackgroundResource(drawable);
            }

            ViewGroup viewGroup = getRootView(activity);
            // Here myview takes priority over the root, the reverse of netWorkError; with neither
            // myview nor a LinearLayout root nothing is shown.
            if (viewGroup instanceof LinearLayout && myview == null) {
                ((LinearLayout) viewGroup).addView(loadEmptyView, 1, layoutParams);
            } else if (myview != null) {
                myview.addView(loadEmptyView, index, layoutParams);
            }

        } else {
            if (loadEmptyView != null && loadEmptyView.getParent() != null) {
                ViewGroup viewGroup = getRootView(activity);
                if (viewGroup instanceof LinearLayout && myview == null) {
                    ((LinearLayout) viewGroup).removeView(loadEmptyView);
                } else if (myview != null) {
                    myview.removeView(loadEmptyView);
                }
            }
        }
    }

    /**
     * 加载空提示
     *
     * @param show     是否显示
     * @param myview   插入的布局
     * @param index    插入的位置
     * @param drawable 提示的图片 R.drawable.cs_nocontent_hint
     */
    public void loadEmptyRelativeLayout(boolean show, RelativeLayout myview, int index, int drawable) {
        // Same steps as loadEmpty with a RelativeLayout container, and it shares loadEmptyView, so
        // only one empty view can be attached at a time across both methods.
        if (show) {
            if (loadEmptyView == null) {
                loadEmptyView = LayoutInflater.from(activity).inflate(R.layout.cs_load_empty, null);
            }
            ((TextView) loadEmptyView.findViewById(R.id.cs_nocontent_hint)).setText(getEmptyHint());
            if (loadEmptyView.getParent() != null) {
                return;
            }
            if (drawable != 0) {
                ((ImageView) loadEmptyView.findViewById(R.id.cs_nocontent_iv)).setBackgroundResource(drawable);
            }

            ViewGroup viewGroup = getRootView(activity);
            if (viewGroup instanceof LinearLayout && myview == null) {
                ((LinearLayout) viewGroup).addView(loadEmptyView, 1, layoutParams);
            } else if (myview != null) {
                myview.addView(loadEmptyView, index, layoutParams);
            }

        } else {
            if (loadEmptyView != null && loadEmptyView.getParent() != null) {
                ViewGroup viewGroup = getRootView(activity);
                if (viewGroup instanceof LinearLayout && myview == null) {
                    ((LinearLayout) viewGroup).removeView(loadEmptyView);
                } else if (myview != null) {
                    myview.removeView(loadEmptyView);
                }
            }
        }
    }

    /**
     * 获取Activity内容区域的根布局
     */
    public ViewGroup getRootView(Activity activity) {
        // android.R.id.content holds the view passed to setContentView, so this returns the top
        // view of the subclass layout.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * 获取RefreshLayoutID
     */
    private int getRefreshLayoutId() {
        // Being private, this cannot be overridden, so initViewCS always passes 0.
        return 0;
    }

    /**
     * 获取空文本提示
     */
    protected String getEmptyHint() {
        return "暂时没有内容哦";
    }

    /**
     * 初始化actionbar
     */
    protected abstract void initActionBar();

    /**
     * 初始化intent
     */
    protected boolean initIntent() {
        return true;
    }

    /***
     * 初始化布局ID
     */
    protected abstract int initPageLayoutID();

    /**
     * 初始化界面控件监听
     */
    protected void initPageViewListener() {
    }

    //************************ 权限 **************************************************************/


    // 请求权限相关
    public static final int CHECK_PERMISSION_ONCREATE = 1;//在onCreate检测权限
    /**
     * Both check types allow the success callback; only CHECK_PERMISSION_ONCREATE also triggers
     * requestPermissionsSuccessByOnCreate.
     */
    public static final int CHECK_PERMISSION_ONACTION = 2;//在某个按钮点击后检测权限
    /**
     * onRequestPermissionsResult matches this code so results of other permission requests are
     * ignored.
     */
    private static final int REQUEST_PERMISSION = 99;
    /**
     * Holds the callback of the latest checkPermission call; a second call before the result
     * arrives replaces it.
     */
    PermissionSuccessCallBack callBack;

    // 记录当前的权限校验类型
    private int currentCheckType;

    // 权限检测成功回调
    public interface PermissionSuccessCallBack {
        void onSuccess();
    }

    /**
     * activity重写该方法，然后返回需要校验的权限，在onCreate中请求权限则权限通过之后会调用requestPermissionsSuccessByOnCreate()方法
     * 说明：
     * 1. 已经默认校验了手机状态权限和存储权限，不需要重新添加这两个权限
     * 2. 如果需要别的权限，权限的格式为，例如：new String[]{"android.permission.SEND_SMS", "android.permission.CALL_PHONE"};
     * 请统一写在该方法中
     */
    public String[] requestPermissions() {
        // Entries returned here are appended to the three default permissions; null or an empty
        // array adds none.
        return null;
    }

    protected boolean checkPermission(int checkType) {
        return checkPermission(checkType, null);
    }

    /**
     * 检测权限，返回值代表权限是否通过
     *
     * @param checkType 权限校验类型
     * @param cb        权限已通过时的回调
     */
    protected boolean checkPermission(int checkType, PermissionSuccessCallBack cb) {
        // Kept in fields because, when a dialog is needed, the result comes back later in
        // onRequestPermissionsResult.
        callBack = cb;
        currentCheckType = checkType;
        //这里添加需要校验的权限
        List<String> permissionList = new ArrayList<>();
        // These three are checked on every call, whatever the subclass returns.
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        //自定的权限请返回新增的权限名，例如：new String[]{"android.permission.SEND_SMS", "android.permission.CALL_PHONE"};
        String[] requestPermissions = requestPermissions();
        if (requestPermissions != null && requestPermissions.length != 0) {
            for (int i = 0; i < requestPermissions.length; i++) {
                permissionList.add(requestPermissions[i]);
            }
        }

        if (permissionList != null && permissionList.size() > 0) {
            List<String> unGrant = new ArrayList<>();
            for (int i = 0; i < permissionList.size(); i++) {
                // Only missing permissions are requested; e.g. with both storage permissions
                // granted and phone state not, the dialog asks only for READ_PHONE_STATE.
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, permissionList.get(i))) {
                    unGrant.add(permissionList.get(i));
                }
            }
            if (unGrant != null && unGrant.size() > 0) {
                ActivityCompat.requestPermissions(this, unGrant.toArray(new String[]{}), REQUEST_PERMISSION);
                // false means a system dialog was opened. The outcome arrives in
                // onRequestPermissionsResult, which calls the callback (and, for
                // CHECK_PERMISSION_ONCREATE, requestPermissionsSuccessByOnCreate) once all are
                // granted.
                return false;
            } else {
                // The callback runs for either check type; requestPermissionsSuccessByOnCreate only
                // for CHECK_PERMISSION_ONCREATE.
                if (callBack != null) {
                    callBack.onSuccess();
                }
                if (currentCheckType == CHECK_PERMISSION_ONCREATE) {
                    requestPermissionsSuccessByOnCreate();
                }
                return true;
            }

        } else {
            return true;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            boolean granted = true;
            for (int i = 0; i < permissions.length; i++) {
                // One denied permission fails the whole request; then neither the callback nor
                // requestPermissionsSuccessByOnCreate runs and nothing is retried.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    granted = false;
            }
            if (granted && callBack != null) {
                callBack.onSuccess();
            }
            if (granted && currentCheckType == CHECK_PERMISSION_ONCREATE) {
                requestPermissionsSuccessByOnCreate();
            }


        }
    }

    /**
     * onCreate权限检测通过后调用
     * 公共处理，请直接覆盖此方法
     */
    public void requestPermissionsSuccessByOnCreate() {

    }

}
