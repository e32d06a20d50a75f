/*
 * List adapter for the more-options popup that renders each RightMoreWindow.MoreItem as a row with
 * a title, an icon and an unread hint from the right_more_item layout. getConvertView reuses rows
 * through a ViewHolder kept in the view's tag and picks the icon from the item's type.
 */
package com.obmerex.collect.yilianWebView.window;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.collect.R;
import com.obmerex.collect.yilianWebView.base.CSBaseAdapter;

import java.util.ArrayList;

/**
 * 更多的展示 Adapter
 *
 */
@SuppressWarnings("ALL")
public class RightMoreAdapter extends CSBaseAdapter<RightMoreWindow.MoreItem> {

    public RightMoreAdapter(Activity activity, ArrayList<RightMoreWindow.MoreItem> list) {
        super(activity, list);
    }

    @Override
    protected View getConvertView(int position, View convertView, ViewGroup parent) {

        // A recycled row already carries its ViewHolder in its tag, so the inflate and the three
        // child lookups run only when a row is first created.
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();//取得viewhoder
        } else {
            //未完成holder初始化
            convertView = mInflater.inflate(R.layout.right_more_item, null);
            holder = new ViewHolder();
            holder.right_more_item_title = convertView.findViewById(R.id.right_more_item_title);
            holder.right_more_item_notread_hint = convertView.findViewById(R.id.right_more_item_notread_hint);
            holder.right_more_item_iv = convertView.findViewById(R.id.right_more_item_iv);

            convertView.setTag(holder);
        }

        RightMoreWindow.MoreItem item = mList.get(position);
        holder.right_more_item_title.setText(item.title);
        // Both institution-switch types share one icon. An unmatched type sets no background, so a
        // recycled row keeps the icon of whatever item it showed before.
        switch (item.type) {
            case RightMoreWindow.MESSAGE:
                holder.right_more_item_iv.setBackgroundResource(R.drawable.cs_sysmsg);
                break;
            case RightMoreWindow.HELP:
                holder.right_more_item_iv.setBackgroundResource(R.drawable.cs_help);
                break;
            case RightMoreWindow.COURSE_FAVORITE:
                holder.right_more_item_iv.setBackgroundResource(R.drawable.cs_favorite);
                break;
            case RightMoreWindow.USER_APPLY_INSTITUTIOON:
                holder.right_more_item_iv.setBackgroundResource(R.drawable.cs_apply_institution);
                break;
            case RightMoreWindow.USER_NOT_SWICH_INSTITUTIOON:
                holder.right_more_item_iv.setBackgroundResource(R.drawable.cs_swich_institution);
                break;
            case RightMoreWindow.USER_SWICH_INSTITUTIOON:
                holder.right_more_item_iv.setBackgroundResource(R.drawable.cs_swich_institution);
                break;
            case RightMoreWindow.COURSE_SIGN_IN_OR_OUT://签到or签退
                holder.right_more_item_iv.setBackgroundResource(R.drawable.cs_course_sign);
                break;
            case 7://分享
                holder.right_more_item_iv.setBackgroundResource(R.drawable.cs_share);
                break;
            default:
                break;
        }
        //未读提醒两种情况下都不显示
        if (item.needNotReadHint) {
            holder.right_more_item_notread_hint.setVisibility(View.INVISIBLE);
        } else {
            holder.right_more_item_notread_hint.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    /**
     * Nothing happens when the last row scrolls into view.
     */
    @Override
    protected void onLastItemVisible() {
    }

    /**
     * Caches a row's child views so reuse skips the findViewById calls.
     */
    static class ViewHolder {
        TextView right_more_item_title;
        TextView right_more_item_notread_hint;
        ImageView right_more_item_iv;
    }
}
