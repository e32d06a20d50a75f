/*
 * Turns one IM SDK message into a flat, serializable record for the app layer. The constructor
 * converts the V2 message to V1, reads the kind from the first element, fills the content fields
 * for that kind (custom payload, rendered text, image or sound wrapper), then copies sender,
 * status, time, IDs and conversation type. The static `getString` builds the text content, turning
 * face elements into image spans over placeholder digits.
 */
package com.lanrelor.mrdc.teslaimnew.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.lanrelor.mrdc.teslaimnew.TIMV2ModuleManager;
import com.lanrelor.mrdc.teslaimnew.utils.V2V1Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Public fields are set once in the constructor; fields for kinds other than the message's own
 * stay null.
 */
public class TeslaIMMessage implements Serializable {
    /**
     * Name of the `TIMElemType` of the first element, for example "Text"; null for kinds the
     * switch does not handle.
     */
    public String messageType;
    public String messageStatus;
    public String messageContent;
    public String senderName;
    public String senderAvator;
    public String ext;
    public String desc;
    public long timestamp;
    public boolean isRead;
    public boolean isSelf;
    public TeslaImImageMessage teslaImImageMessage;
    public TeslaImSoundMessage teslaImSoundMessage;
    //IMSDK 的字段
    public String sender;
    //消息ID
    public String messageId;
    //消息的唯一ID
    public long messageUniqueId;
    //自己登录的Identify
    public String selfIdentify;
    //对方标识，C2C类型是对方id，群聊是群id
    public String otherSideIdentify;
    //会话类型 单聊还是群聊
    public String type;
    public String source;//区分IMSDK 消息


    /**
     * Builds a serializable snapshot of a V2 message by converting it to V1. A null message, or one
     * that cannot be converted, leaves every field at its default.
     */
    public TeslaIMMessage(final V2TIMMessage msg) {

        if (msg == null) {
            return;
        }
        TIMMessage tMsg = null;
        // Only the two checked exceptions are caught; on either, the stack trace is printed and
        // `tMsg` stays null, so the constructor returns before filling any field.
        try {
            tMsg = V2V1Utils.MessageV2ToV1(msg);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (tMsg == null) {
            return;
        }

        // The message kind comes from the first element alone; later elements matter only for
        // Text, where all of them are rendered.
        switch (tMsg.getElement(0).getType()) {
            case Custom:
                TIMCustomElem timCustomElem = (TIMCustomElem) tMsg.getElement(0);
                messageType = TIMElemType.Custom.name();
                // Payload and ext bytes are decoded with the platform default charset.
                messageContent = new String(timCustomElem.getData());
                ext = new String(timCustomElem.getExt());
                desc = timCustomElem.getDesc();
                break;
            case Text:
                messageType = TIMElemType.Text.name();
                boolean hasText = false;
                List<TIMElem> elems = new ArrayList<>();
                // Every element is kept, including faces and custom ones, so `getString` can
                // render them in their original order.
                for (int i = 0; i < tMsg.getElementCount(); i++) {
                    elems.add(tMsg.getElement(i));
                    if (tMsg.getElement(i).getType() == TIMElemType.Text) {
                        hasText = true;
                    }
                }
                SpannableStringBuilder spannable = getString(elems, TIMV2ModuleManager.getContext());
                if (!hasText) {
                    spannable.insert(0, " ");
                }
                messageContent = spannable.toString();
                break;
            case Image:
                messageType = TIMElemType.Image.name();
                // Built from the original V2 message, not the converted one, because the image
                // wrapper reads the V2 image element.
                teslaImImageMessage = new TeslaImImageMessage(msg);
                break;
            case Sound:
                messageType = TIMElemType.Sound.name();
                TIMSoundElem timSoundElem = (TIMSoundElem) tMsg.getElement(0);
                teslaImSoundMessage = new TeslaImSoundMessage(timSoundElem);
                break;
            // Unhandled kinds leave `messageType` and content null, but the shared fields below
            // are still filled.
            default:
                break;
        }
        // Shared fields are copied for every message that converted, whatever its kind.
        messageStatus = tMsg.status().name();
        isRead = tMsg.isRead();
        isSelf = tMsg.isSelf();
        senderName = tMsg.getSenderNickname();
        senderAvator = tMsg.getSenderFaceUrl();
        sender = tMsg.getSender();
        timestamp = tMsg.timestamp();
        messageId = tMsg.getMsgId();
        messageUniqueId = tMsg.getMsgUniqueId();
        selfIdentify = TIMManager.getInstance().getLoginUser();
        otherSideIdentify = TIMV2ModuleManager.getMessageId(msg);
        // A message with a null or empty group ID is labelled C2C; otherwise it is labelled Group.
        type = TextUtils.isEmpty(msg.getGroupID()) ? TIMConversationType.C2C.name() : TIMConversationType.Group.name();
        source = "IMSDK";
    }

    /**
     * Concatenates elements in list order: text elements add their text, custom elements add
     * nothing, and face elements add their index digits covered by an image span. For elements
     * [Text "hi", Face 12], `toString()` gives "hi12" with a span over characters 2 to 4.
     */
    public static SpannableStringBuilder getString(List<TIMElem> elems, Context context) {

        SpannableStringBuilder sb = new SpannableStringBuilder();   //富文本，用于显示的信息


        for (int i = 0; i < elems.size(); ++i) {
            TIMElem timElem = elems.get(i);
            switch (timElem.getType()) {
                case Text:
                    sb.append(((TIMTextElem) timElem).getText());
                    break;
                case Custom:
                    //自定义消息
                    break;
                case Face:  //表情信息
                {
                    TIMFaceElem face = (TIMFaceElem) timElem;
                    InputStream in = null;

                    // Recorded before appending so the span starts exactly at the placeholder
                    // digits.
                    int startIndex = sb.length();
                    // The emoticon asset is looked up by the face index, for example index 5 opens
                    // emoticon/5.gif.
                    try {
                        in = context.getAssets().open(String.format("emoticon/%d.gif", face.getIndex()));
                        if (in == null) break;
                        //图片只是为了计算位置并没有实际显示到界面上
                        Bitmap bitmap = BitmapFactory.decodeStream(in);   //获取表情图片
                        Matrix matrix = new Matrix();
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Doubles both dimensions of the decoded emoticon before it is wrapped in
                        // the span.
                        matrix.postScale(2.0f, 2.0f);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        ImageSpan imageSpan = new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BASELINE);
                        // The decimal index is appended as placeholder text, and the span covers
                        // exactly those characters. Exclusive-exclusive flags keep text inserted
                        // at either edge outside the span. If opening the asset throws
                        // IOException, nothing is appended for this face.
                        sb.append(String.valueOf(face.getIndex()));
                        sb.setSpan(imageSpan, startIndex, startIndex + getNumLength(face.getIndex()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        in.close();
                    } catch (IOException e) {
                        //表情资源读取失败时跳过
                    }

                    break;
                }
            }
        }
        return sb;
    }

    /**
     * Counts decimal characters of the index, for example 7 gives 1 and 12 gives 2, so the span
     * length matches the appended digits.
     */
    private static int getNumLength(int index) {
        return String.valueOf(index).length();
    }


}
