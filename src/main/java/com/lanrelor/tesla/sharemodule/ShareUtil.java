/*
 * Builds WeChat share requests (SendMessageToWX.Req) from a JSON options map. The public getReq
 * entry point stores the Context, then dispatches on the "type" key to a builder for text, image,
 * music, video, webpage or mini program content. Each builder fills a WXMediaMessage and, when a
 * thumbnail or image URL is given, loads it through Glide with a blocking get(). The message is
 * then wrapped by the two-argument getReq, which adds a transaction id and the target scene. The
 * finished request goes to the caller's DataCallBack on the same thread, before getReq returns.
 */
package com.lanrelor.tesla.sharemodule;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutionException;

public class ShareUtil {
    /**
     * Shared by all builders: set on every getReq(Context, ...) call and read by the Glide loads,
     * so getImageObject, which is public, relies on an earlier getReq call having set it.
     */
    private static Context mContext;

    /**
     * The id is the type followed by the current milliseconds, e.g. type "image" at 1234 ms gives
     * "image1234"; a null type yields only the digits.
     */
    public static String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Receives the finished request; builders call it synchronously on the thread that called
     * getReq, and skip the call when the callback is null.
     */
    public static interface DataCallBack {
        void getWXObject(BaseReq req);
    }

    /**
     * The type match is case-insensitive, so "Image" selects the image branch. A missing "type"
     * key or an unrecognised value throws NullPointerException. Only the text branch builds its
     * request here; the other branches build and deliver theirs themselves.
     */
    public static void getReq(Context mContext, JSONObject options, DataCallBack dataCallBack) {
        ShareUtil.mContext = mContext;
        if (!options.containsKey("type")) {
            throw new NullPointerException("type should not be null");
        } else {
            // Used only by the text branch; the other builders create their own message.
            WXMediaMessage mediaMessage = new WXMediaMessage();
            if (options.getString("type").toLowerCase().equals("text")) {
                mediaMessage.mediaObject = getTextObject(options);
                if (options.containsKey("description")) {
                    mediaMessage.description = options.getString("description");
                }
                if (dataCallBack != null)
                    dataCallBack.getWXObject(getReq(options, mediaMessage));
            } else if (options.getString("type").toLowerCase().equals("image")) {
                getImageObject(options, dataCallBack);
            } else if (options.getString("type").toLowerCase().equals("music")) {
                getMusicObject(options, dataCallBack);
            } else if (options.getString("type").toLowerCase().equals("video")) {
                getVideoObject(options, dataCallBack);
            } else if (options.getString("type").toLowerCase().equals("webpage")) {
                getWebObject(options, dataCallBack);
            } else if (options.getString("type").toLowerCase().equals("miniprogram")) {
                getMiniObject(options, dataCallBack);
            } else {
                throw new NullPointerException("invalid type");
            }

        }
    }


    /**
     * Mini program card: "url" is the webpage fallback, "miniprogramType" is read with getIntValue
     * (0 when absent), "id" becomes userName and "path" the page path. Unlike the other builders,
     * the thumbnail is encoded as a quality-100 PNG without the size-reducing loop in
     * compressImage.
     */
    private static void getMiniObject(JSONObject options, DataCallBack dataCallBack) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = options.getString("url");
        miniProgramObj.miniprogramType = options.getIntValue("miniprogramType");
        miniProgramObj.userName = options.getString("id");
        miniProgramObj.path = options.getString("path");
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = options.getString("title");
        msg.description = options.getString("description");
        if (options.containsKey("thumb")) {
            Bitmap thumb = null;
            try {
                // get() blocks until Glide delivers a 140x140 bitmap or fails. A failure is only
                // logged, so the request below is still sent without thumbData.
                thumb = Glide.with(mContext)
                        .asBitmap()
                        .load(options.getString("thumb"))
                        .into(140, 140).get();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);

                msg.thumbData = baos.toByteArray();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (dataCallBack != null)
                dataCallBack.getWXObject(getReq(options, msg));
        } else {
            if (dataCallBack != null)
                dataCallBack.getWXObject(getReq(options, msg));
        }
    }


    /**
     * Webpage link share. The thumbnail is encoded by compressImage, in the format picked from the
     * thumb URL's suffix.
     */
    private static void getWebObject(JSONObject options, DataCallBack dataCallBack) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = options.getString("url");
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = options.getString("title");
        msg.description = options.getString("description");
        if (options.containsKey("thumb")) {
            Bitmap thumb = null;
            try {
                thumb = Glide.with(mContext)
                        .asBitmap()
                        .load(options.getString("thumb"))
                        .into(140, 140).get();
                msg.thumbData = compressImage(thumb,options.getString("thumb"));
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (dataCallBack != null)
                dataCallBack.getWXObject(getReq(options, msg));
        } else {
            if (dataCallBack != null)
                dataCallBack.getWXObject(getReq(options, msg));
        }
    }


    /**
     * Same flow as the webpage builder, with "url" used as the video address.
     */
    private static void getVideoObject(JSONObject options, DataCallBack dataCallBack) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = options.getString("url");
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = options.getString("title");
        msg.description = options.getString("description");
        if (options.containsKey("thumb")) {
            Bitmap thumb = null;
            try {
                thumb = Glide.with(mContext)
                        .asBitmap()
                        .load(options.getString("thumb"))
                        .into(140, 140).get();
                msg.thumbData = compressImage(thumb,options.getString("thumb"));
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (dataCallBack != null)
                dataCallBack.getWXObject(getReq(options, msg));
        } else {
            if (dataCallBack != null)
                dataCallBack.getWXObject(getReq(options, msg));
        }
    }

    /**
     * Music share: "url" becomes the music data URL. The mediaObject is set after construction
     * instead of being passed to the constructor.
     */
    private static void getMusicObject(JSONObject options, DataCallBack dataCallBack) {
        WXMusicObject music = new WXMusicObject();
        music.musicDataUrl = options.getString("url");
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = options.getString("title");
        msg.description = options.getString("description");
        if (options.containsKey("thumb")) {
            Bitmap thumb = null;
            try {
                thumb = Glide.with(mContext)
                        .asBitmap()
                        .load(options.getString("thumb"))
                        .into(140, 140).get();
                msg.thumbData = compressImage(thumb,options.getString("thumb"));
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (dataCallBack != null)
                dataCallBack.getWXObject(getReq(options, msg));
        } else {
            if (dataCallBack != null)
                dataCallBack.getWXObject(getReq(options, msg));
        }
    }


    /**
     * "scene" maps "session", "timeline" or "favorite" to the SDK constants. Any other value, or
     * no key, leaves req.scene at the Req object's default. The transaction id reuses the raw
     * "type" string, so "Text" gives "Text" plus the milliseconds.
     */
    static BaseReq getReq(JSONObject options, WXMediaMessage mediaMessage) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(options.getString("type"));
        req.message = mediaMessage;
        if (options.containsKey("scene")) {
            switch (options.getString("scene")) {
                case "session":
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case "timeline":
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
                case "favorite":
                    req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    break;
            }
        }
        return req;
    }

    /**
     * getString returns null when "text" is absent, so the text object then carries null.
     */
    public static WXTextObject getTextObject(final JSONObject options) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = options.getString("text");
        return textObject;
    }

    /**
     * Loads the same "url" twice: once at original size for the shared image and once at 140x140
     * for the thumbnail. If either load fails, the exception is logged and the message is still
     * delivered, possibly without a media object or thumbnail.
     */
    public static void getImageObject(final JSONObject options, DataCallBack dataCallBack) {
        WXMediaMessage mediaMessage = new WXMediaMessage();
        Bitmap thumb = null;
        try {
            Bitmap bitmap = Glide.with(mContext)
                    .asBitmap()
                    .load(options.getString("url"))
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            WXImageObject imageObject = new WXImageObject(bitmap);
            mediaMessage.mediaObject = imageObject;
            thumb = Glide.with(mContext)
                    .asBitmap()
                    .load(options.getString("url"))
                    .into(140, 140).get();
            mediaMessage.thumbData = compressImage(thumb,options.getString("url"));
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (dataCallBack != null)
            dataCallBack.getWXObject(getReq(options, mediaMessage));
    }


    /**
     * Chosen only from the path suffix, ignoring case: "a.JPG" gives JPEG, "a.webp" gives WEBP,
     * while "a.gif" or "x.jpg?w=1" (which ends in "1") fall back to PNG.
     */
    private static Bitmap.CompressFormat getFormat(final String path) {

        Bitmap.CompressFormat format;
        if (path.toLowerCase().endsWith("jpg") ||
                path.toLowerCase().endsWith("jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (path.toLowerCase().endsWith("webp")) {
            format = Bitmap.CompressFormat.WEBP;
        } else {
            format = Bitmap.CompressFormat.PNG;
        }
        return format;
    }

    // Lowers the quality step by step until the data is at most 120 KB
    private static byte[] compressImage(final Bitmap bitmap,final String path) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = getFormat(path);
        int options = 100;
        // PNG is lossless and ignores the quality value, so for PNG paths the loop below cannot
        // shrink the output.
        bitmap.compress(format, options, baos);
        // Integer division means data passes once it is under 121 * 1024 = 123904 bytes, e.g.
        // 123903 bytes gives 120 and stops the loop.
        while (baos.toByteArray().length / 1024 > 120) {
            // Quality steps 100, 97, ... 1 (34 attempts); the next step reaches -2 and returns the
            // quality-1 bytes even if they are still too large.
            options = options - 3;
            if (options < 0) {
                return baos.toByteArray();
            }
            baos.reset();
            bitmap.compress(format, options, baos);
        }
        return baos.toByteArray();
    }

}
