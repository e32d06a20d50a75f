/*
 * Shows a document inside a Weex component whose host view is a TbsReaderView. Properties arrive
 * through setProperty or the annotated setters. fileType is only stored, while src starts a
 * runtime request for external storage read and write permission. On success, src, the stored
 * fileType and this component's reader view go to TSLDocumentFileUtil.showFile; on denial a short
 * toast appears and nothing opens. The reader view is created in initComponentHostView, and
 * onActivityDestroy stops and releases it.
 */
package com.lanrelor.mrdc.teslacore.component;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;
import com.tencent.smtt.sdk.TbsReaderView;
import com.lanrelor.mrdc.teslacore.util.TSLDocumentFileUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

/**
 * 文档控件
 *
 */
public class TSLFileViewComponent extends WXComponent<TbsReaderView> implements TbsReaderView.ReaderCallback {
    private String TAG = "TSLFileViewComponent";
    private String fileType;
    String filePath;
    /**
     * Variant taking a component type, which is passed straight to the superclass.
     */
    public TSLFileViewComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }
    /**
     * This component's own reader view, so each component opens its file in its own view.
     */
    TbsReaderView mTbsReaderView;
    public TSLFileViewComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);

    }


    /**
     * The new reader fills its parent and takes this component as its callback, so reader actions
     * reach onCallBackAction.
     */
    @Override
    protected TbsReaderView initComponentHostView(@NonNull final Context context) {
        // A reader this component already has is stopped before the reference is pointed at a new
        // one. Without this, the previous view would be dropped while still open.
        if(mTbsReaderView == null){
            mTbsReaderView = new TbsReaderView(context,this);
            mTbsReaderView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        }else{
            mTbsReaderView.onStop();
            mTbsReaderView = new TbsReaderView(context,this);
            mTbsReaderView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // The returned view is the same object kept in the field, which setSrc later hands to
        // showFile.
        return mTbsReaderView;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // The superclass result is ignored. Both known keys return true even when the value
        // converts to null and nothing is set. Every other key returns false.
        super.setProperty(key, param);
        switch (key) {
            case "src":
                // With a null default, a value that yields no string skips setSrc, so no
                // permission request is made.
                String src = WXUtils.getString(param, null);
                if (src != null) {
                    setSrc(src);
                }
                return true;
            case "fileType":
                String fileType = WXUtils.getString(param, null);
                if (fileType != null) {
                    setFileType(fileType);
                }
                return true;

        }
        return false;
    }

    @WXComponentProp(name = "src")
    public void setSrc(final String src){
        WXLogUtils.d(TAG,"setSrc:" + src);

        // Request code 100 tags this request. Both read and write access are asked for together.
        AndPermission
                .with(getContext())
                .requestCode(100)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // 这里的对话框可以自定义，只要调用rationale.resume()就可以继续申请。
                        AndPermission.rationaleDialog(getContext(), rationale).show();
                    }
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // 权限申请成功回调。

                        // 这里的requestCode就是申请时设置的requestCode。
                        // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
                        WXLogUtils.d(TAG,"get Permission Succeed");
                        WXLogUtils.d(TAG,"fileType=" + fileType);
                        // fileType is read from the field when this callback runs, not when src
                        // was set, so the latest value set by then is the one used.
                        TSLDocumentFileUtil.showFile(getContext(),src,fileType,mTbsReaderView);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // 权限申请失败回调。
                        WXLogUtils.d(TAG,"get Permission Failed");
                        // The toast asks the user to enable storage read and write access. The
                        // file is not opened.
                        Toast.makeText(getContext(),"请开启SD卡读写权限",Toast.LENGTH_SHORT).show();

                    }

                })
                .start();
    }

    @WXComponentProp(name = "fileType")
        public void setFileType(String fileType){
        WXLogUtils.d(TAG,"setFileType:" + fileType);
        // Only stores the value. A document already shown is not reopened with the new type.
        this.fileType  = fileType;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Nulling the field after stopping means a later initComponentHostView builds a fresh
        // reader without stopping this one a second time.
        if(mTbsReaderView != null){
            mTbsReaderView.onStop();
            mTbsReaderView = null;
        }
    }

    /**
     * Reader callback actions are received here and ignored.
     */
    @Override
    public void onCallBackAction(Integer action, Object actionCustomData, Object context) {

    }
}
