/*
 * Builds the right-hand more-options popup: a ListView of MoreItem rows backed by
 * RightMoreAdapter, 120dp wide plus extra width for long titles. Items are gathered through the
 * constructors and add before getWindow triggers initWindow, which reads the list and the longest
 * title length. A click dismisses the popup, then sends message and help types to the shared
 * static listener and other types to the item's own callback.
 */
package com.obmerex.collect.yilianWebView.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obmerex.collect.R;
import com.obmerex.collect.yilianWebView.CSBaseActivity;
import com.lanrelor.mrdc.teslacore.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 更多的选项显示Window
 */
public class RightMoreWindow extends BasePopupWindow implements AdapterView.OnItemClickListener {
    /**
     * 消息
     */
    public static final int MESSAGE = 1;
    public static final int HELP = 2;
    /**
     * 课程收藏
     */
    public static final int COURSE_FAVORITE = 3;
    /**
     * 用户申请机构
     */
    public static final int USER_APPLY_INSTITUTIOON = 4;
    /**
     * 用户可以切换机构
     */
    public static final int USER_SWICH_INSTITUTIOON = 5;
    /**
     * 用户暂无可切换机构
     */
    public static final int USER_NOT_SWICH_INSTITUTIOON = 6;
    //签到・签退
    public static final int COURSE_SIGN_IN_OR_OUT = 8;


    private RightMoreAdapter adapter;
    private ListView rightRL_more_lv;
    /**
     * Set once any title is longer than four characters; longStrLenth then holds the longest such
     * length seen, which initWindow turns into extra width.
     */
    private boolean hasLongStr = false;
    private int longStrLenth = 0;

    /**
     * This overload starts with an empty list, while the CSBaseActivity overloads add a message
     * entry.
     */
    public RightMoreWindow(Activity activity) {
        super(activity);
    }

    public RightMoreWindow(CSBaseActivity activity) {
        super(activity);
        items.add(new MoreItem("消息", true, MESSAGE));
    }


    /**
     * Field initializers run before any constructor body, so the constructors can add to this list
     * even though it is declared after them.
     */
    private ArrayList<MoreItem> items = new ArrayList<>();

    /**
     * Puts the given item first and the message entry second; a six-character title, for example,
     * sets hasLongStr and longStrLenth 6.
     */
    public RightMoreWindow(CSBaseActivity activity, MoreItem item) {
        super(activity);
        if (!hasLongStr && item.title.length() > 4) {
            hasLongStr = true;
            longStrLenth = item.title.length();
        }
        items.add(item);
        items.add(new MoreItem("消息", true, MESSAGE));
    }

    /**
     * Static, so every RightMoreWindow shares one listener, and setting it again replaces it for
     * all of them.
     */
    static RightMoreWindowClickListener clickListener;

    /**
     * 设置右侧每个选项的点击事件设置
     *
     * @param listener
     */
    public static void setClickListener(RightMoreWindowClickListener listener) {
        clickListener = listener;
    }

    public interface RightMoreWindowClickListener {
        public void gotoSysMessageActivity(Activity activity);//跳转至系统消息界面
        public void gotoHelpActivity(Activity activity);//跳转至帮助与反馈界面
    }


    /**
     * 右侧item点击事件
     */
    public interface MoreItemClickListener {
        public void onClick();
    }

    public static class MoreItem {
        public String title;
        public MoreItemClickListener clickListener;
        public int type;// 消息、帮助?、使用帮助、用户自己的信息内容。。。
        public boolean needNotReadHint;//是否显示未读消息红色提示框

        public MoreItem(String title,boolean needNotReadHint, int type) {
            this.title = title;
            this.needNotReadHint = needNotReadHint;
            this.type = type;
        }

        public MoreItem(String title,boolean needNotReadHint, int type,
                        MoreItemClickListener listener) {
            this.title = title;
            this.needNotReadHint = needNotReadHint;
            this.type = type;
            clickListener = listener;
        }

    }

    /**
     * Index -1 or any index past the last element appends; other negative values reach
     * ArrayList.add and throw IndexOutOfBoundsException. Width only grows with longer titles and
     * is read once in initWindow, so items added after getWindow do not widen the popup.
     */
    public void add(int index, MoreItem item) {
        if (items != null) {
            if (!hasLongStr) {
                if (item.title.length() > 4) {
                    hasLongStr = true;
                    longStrLenth = item.title.length();
                }
            } else {
                if (item.title.length() > longStrLenth) {
                    longStrLenth = item.title.length();
                }
            }
            if (index == -1 || index > items.size() - 1) {//超过集合便添加在尾部
                items.add(item);
            } else {
                items.add(index, item);
            }
        }
    }

    /**
     * 根据手机分辨率从SP的单位 转成为 PX
     */
    public static int sp2px(Context context, float spValue) {
        // Adding 0.5 before truncation rounds: 26sp at scaledDensity 2.0 gives 52.5, which is cast
        // to 52.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    @Override
    protected PopupWindow initWindow() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.window_right_more, null);
        rightRL_more_lv = contentView.findViewById(R.id.rightRL_more_lv);
        adapter = new RightMoreAdapter(activity, items);
        rightRL_more_lv.setAdapter(adapter);
        rightRL_more_lv.setOnItemClickListener(this);
        //标题超过4个字时按多出的字数加宽
        if (hasLongStr) {
            // Example: a longest title of 6 characters adds sp2px of (6 - 4) * 13 = 26sp to the
            // 120dp base.
            window = new PopupWindow(contentView, ScreenUtil.dip2px(activity, 120) + sp2px(activity, (longStrLenth - 4) * 13)
                    , ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            window = new PopupWindow(contentView, ScreenUtil.dip2px(activity, 120), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        window.setOutsideTouchable(true);

        window.setFocusable(true);
        // A non-null background drawable, together with setOutsideTouchable, lets touches outside
        // dismiss the popup.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        //动画
        window.setAnimationStyle(R.style.UI_Window_Anim);

        return window;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing first means the popup is gone before any listener opens a new screen.
        window.dismiss();

        MoreItem item = (MoreItem) parent.getItemAtPosition(position);
        // Message and help items ignore their own clickListener. Other types use only that
        // listener, and when it is null the click just closes the popup.
        switch (item.type) {
            case MESSAGE:
                if (clickListener!= null) {//跳转至系统消息界面
                    clickListener.gotoSysMessageActivity(activity);
                }
                break;
            case HELP:
                if (clickListener!= null) {//跳转至帮助与反馈界面
                    clickListener.gotoHelpActivity(activity);
                }
                break;
            default:
                if (item.clickListener != null) {
                    item.clickListener.onClick();
                }
                break;
        }
    }
}
