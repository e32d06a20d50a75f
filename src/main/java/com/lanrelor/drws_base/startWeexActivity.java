/*
 * Debug launch screen for Weex pages. The user enters a server address and a bundle path, which
 * are saved and joined into a URI passed to OldSplashActivity. A QR scan can instead switch the
 * Weex environment into remote-debug mode and reload the engine. Push content stored under
 * "PUSH_CONTENT" is shown on screen and forwarded with the launch, and while the activity is
 * registered with EventBus, notification-click events replace the shown text. Both text fields
 * have copying and selection suppressed through noCopy.
 */
package com.lanrelor.drws_base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.utils.LogLevel;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.bean.TSLNotificationClickEvent;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;

import java.io.File;
import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加远程调试入口
 * 二维码扫描
 * 输入远程地址
 */

public class startWeexActivity extends Activity {
    /**
     * Its click listener has an empty body, so tapping this button does nothing.
     */
    private Button todemo;
    private Button todebug;
    private Button qrscan;


    private EditText address;
    private EditText bundle_js;
    private TextView version;
    private TextView pushContent;

    /**
     * Used both when requesting the camera permission and when checking the result; the scanner
     * itself uses the separate request code 100.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_weex);
        // The matching unregister happens in onDestroy, so events are received for the whole life
        // of the activity.
        EventBus.getDefault().register(this);

        WXEnvironment.sLogLevel = LogLevel.ALL;
        // Requests the application's permission list up front; the result is ignored because
        // onNext is empty.
        TSLRxjavaUtil.requestPermissionByFirstStep(this, BaseApplication.getPermissions()).subscribe(new TSLObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {


            }
        });

        todemo = (Button) findViewById(R.id.tu_demo);
        todemo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        todebug = (Button) findViewById(R.id.tu_debug);
        todebug.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both fields must be non-blank after trimming, otherwise the click silently does
                // nothing.
                if (TextUtils.isEmpty(address.getText().toString().trim())) {
                    return;
                }
                if (TextUtils.isEmpty(bundle_js.getText().toString().trim())) {
                    return;
                }
                String address_s = address.getText().toString().trim();
                String js = bundle_js.getText().toString().trim();

                if (!address_s.startsWith("http://")) {
                    address_s = "http://" + address_s;
                }

                // The raw address text and the trimmed bundle path are saved; "index_js" is read
                // back below to pre-fill the bundle field on the next start.
                SharedPreferencesUtil.put("address", address.getText().toString());
                SharedPreferencesUtil.put("index_js", bundle_js.getText().toString().trim());
                Intent intent = new Intent(startWeexActivity.this, OldSplashActivity.class);
                intent.setData(Uri.parse(address_s + File.separator + js));
                intent.putExtra("from", "splash");
                // Pending push content, if any, travels to the next screen as the "push_content"
                // string extra.
                Object push = SharedPreferencesUtil.get("PUSH_CONTENT");
                if (push != null) {
                    WXLogUtils.w("startWeexActivity", "推送内容:" + push);
                    intent.putExtra("push_content", push.toString());
                }
                startActivity(intent);
            }
        });

        qrscan = (Button) findViewById(R.id.qr_scan);
        qrscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission, a rationale case only shows a toast and requests
                // nothing; otherwise the permission is requested, and the scanner is not started
                // from the result callback, so the user must tap again after granting.
                if (ContextCompat.checkSelfPermission(startWeexActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(startWeexActivity.this, Manifest.permission.CAMERA)) {
                        Toast.makeText(startWeexActivity.this, "please give me the permission", Toast.LENGTH_SHORT).show();
                    } else {
                        ActivityCompat.requestPermissions(startWeexActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                    }
                } else {
                    Intent intent = new Intent(startWeexActivity.this, CaptureActivity.class);
                    // Request code 100 is what onActivityResult matches to pick up the scan.
                    startActivityForResult(intent, 100);
                }
            }
        });

        // These fields are assigned after the click listeners above are created, which works
        // because the listeners read them only when clicked, after onCreate returns.
        address = (EditText) findViewById(R.id.bundle_address);
        bundle_js = (EditText) findViewById(R.id.bundle_js);

        noCopy(address);
        noCopy(bundle_js);

        // The address always starts from this fixed value; the saved "address" preference is not
        // read back here.
        address.setText("http://192.168.22.25:8081");

        // String.valueOf turns a missing preference into the text "null", which selects the
        // default path "dist/index/index.js".
        bundle_js.setText(String.valueOf(SharedPreferencesUtil.get("index_js")).equals("null") ? "dist/index/index.js" : String.valueOf(SharedPreferencesUtil.get("index_js")));

        version = (TextView) findViewById(R.id.version);
        pushContent = (TextView) findViewById(R.id.push);
        Object o = SharedPreferencesUtil.get("PUSH_CONTENT");
        if (o != null) {
            pushContent.setText("推送内容:" + o.toString());
        }
        String pkName = getPackageName();
        String versionName = "";
        try {
            // If the package lookup fails, the version label stays empty.
            versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version.setText(versionName);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A failure toast appears for any other request code, an empty grant array, or a denied
        // first entry.
        if (requestCode != CAMERA_PERMISSION_REQUEST_CODE || grantResults.length <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "request camara permission fail!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result from the scanner request is handled, and the scanned text must
        // contain "_wx_devtool".
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String extra = intent.getStringExtra("SCAN_RESULT");

            if (extra != null && extra.contains("_wx_devtool")) {
                // The "_wx_devtool" query parameter becomes the debug proxy URL, and the flags are
                // set before WXSDKEngine.reload() so the reload starts with them.
                WXEnvironment.sRemoteDebugProxyUrl = Uri.parse(extra).getQueryParameter("_wx_devtool");
                WXEnvironment.sDebugServerConnectable = true;
                WXEnvironment.sDynamicMode = true;
                WXSDKEngine.reload();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the stored push content so it is not shown or forwarded on a later start.
        SharedPreferencesUtil.remove("PUSH_CONTENT");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TSLNotificationClickEvent pushClickEvent) {
        // Delivered on the main thread because of the annotation, so the view can be updated
        // directly.
        pushContent.setText("推送内容:" + pushClickEvent.jsonObject.toJSONString());
    }

    /**
     * 禁止复制
     */
    public void noCopy(EditText editText) {
        // Blocking long clicks removes the long-press menu, and returning false from
        // onCreateActionMode keeps a selection action mode from ever starting.
        editText.setLongClickable(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });

        // Each ACTION_DOWN turns off the editor's insertion and selection controllers again;
        // returning false still lets the EditText handle the touch for focus and the cursor.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setInsertionDisabled(editText);
                }
                return false;
            }
        });
    }


    /**
     * Uses reflection on the platform's private TextView "mEditor" field and the Editor class's
     * controller flags; if any lookup or write fails, the exception is printed and the field keeps
     * its normal behaviour.
     */
    private void setInsertionDisabled(EditText editText) {
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editorObject = editorField.get(editText);

            Class<?> editorClass = Class.forName("android.widget.Editor");
            Field mInsertionControllerEnabledField = editorClass.getDeclaredField("mInsertionControllerEnabled");
            mInsertionControllerEnabledField.setAccessible(true);
            mInsertionControllerEnabledField.set(editorObject, false);

            Field mSelectionControllerEnabledField = editorClass.getDeclaredField("mSelectionControllerEnabled");
            mSelectionControllerEnabledField.setAccessible(true);
            mSelectionControllerEnabledField.set(editorObject, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
