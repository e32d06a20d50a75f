/*
 * Holds the shared keys and values for the call screens: Intent extra keys, call status and
 * member-change names, video and beauty settings, float-window command codes and a broadcast
 * action name. The call module writes several of its extras under the same literal strings as
 * these keys ("GSENSOT_TYPE", "FILL_MODE", "REMOTEID", "CALLTIPS", "CALLTYPE", "ROOMID",
 * "VIDEO_RESOLUTION_LEVEL") rather than through these fields, so a changed value here must also be
 * changed there.
 */
package com.lanrelor.mrdc.call;

public class TSLCallConstant {
    private static final String PACKAGE = "com.lanrelor.mrdc";
    public static final String GSENSOT_TYPE = "GSENSOT_TYPE";
    public static final String FILL_MODE = "FILL_MODE";
    public static final String REMOTEID = "REMOTEID";
    public static final String CALLID = "CALLID";
    public static final String CALLTIPS = "CALLTIPS";
    public static final String CALLTYPE = "CALLTYPE";
    public static final String ROOMID = "ROOMID";
    public static final String URI = "URI";
    public static final String IS_SEND_INVITE_MESSAGE = "isSendInviteMessage";
    public static final String CALL_USERID = "CALL_USERID";
    public static final String CALL_DOCTORID = "CALL_DOCTORID";
    /**
     * Unlike the keys above, these status names and the TYPE_MEMBER_CHANGE names below are not
     * final, so any code can reassign them at runtime; as declared, each value equals its own
     * name.
     */
    public static String CALL_NEW_COMEING = "CALL_NEW_COMEING";
    public static String CALL_ESTABLISH = "CALL_ESTABLISH";
    public static String CALL_START_ERROR = "CALL_START_ERROR";
    public static String CALL_END = "CALL_END";
    public static String CALL_USEREXIT = "CALL_USEREXIT";
    public static String CALL_EXCEPTION = "CALL_EXCEPTION";
    public static String CALL_OPEN_CAMERA = "CALL_OPEN_CAMERA";
    public static String CALL_CLOSE_CAMERA = "CALL_CLOSE_CAMERA";
    public static String CALL_START_SUCCESS = "CALL_START_SUCCESS";

    public static String STATUS = "status";
    public static String TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO = "TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO";
    public static String TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO = "TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO";
    public static String TYPE_MEMBER_CHANGE_NO_AUDIO = "TYPE_MEMBER_CHANGE_NO_AUDIO";
    public static String TYPE_MEMBER_CHANGE_HAS_AUDIO = "TYPE_MEMBER_CHANGE_HAS_AUDIO";


    // 视频分辨率等级
    public static final String VIDEO_RESOLUTION_LEVEL = "VIDEO_RESOLUTION_LEVEL";

    public static final int VIDEO_FPS = 15; // 帧率 15fps
    /**
     * Each LIVE bitrate's name gives the frame size it goes with, for example 540_960 pairs with
     * 1200; the RTC value is a separate single setting.
     */
    public static final int RTC_VIDEO_BITRATE = 550;
    public static final int LIVE_720_1280_VIDEO_BITRATE = 1500;
    public static final int LIVE_540_960_VIDEO_BITRATE = 1200;
    public static final int LIVE_360_640_VIDEO_BITRATE = 900;
    public static final int LIVE_270_480_VIDEO_BITRATE = 400;

    public static final int BEAUTY_STYLE_SMOOTH = 0;
    public static final int BEAUTY_STYLE_NATURE = 1;

    public static final String CMD = "CMD";//命令
    /**
     * The three command codes are consecutive (2184, 2185, 2186) and are meant to travel under the
     * CMD key.
     */
    public static final int CMD_SHOW_IN_FLOATWINDOW = 2184;//切换到悬浮窗
    public static final int CMD_SHOW_IN_FULLSCREEN = 2185;//恢复全屏
    public static final int CMD_EXIT_FLOATWINDOW = 2186;//退出悬浮窗
    public static final String CALL_ROOMID = "CALL_ROOMID";//房间号

    public static final String TEMPLATE = "TEMPLATE";
    public static final String FROM_WINDOW = "FROM_WINDOW";
    public static final String ISCALLPART = "ISCALLPART";
    public static final String SDKAPPID = "SDKAPPID"; //sdkAppId
    public static final String USER_SIGN = "USER_SIGN"; //userSig
    public static final String IS_FRONT_CAMERA = "IS_FRONT_CAMERA";
    /**
     * Built from the private PACKAGE prefix, giving
     * "com.lanrelor.mrdc.ACTION_CLOSE_VIDEO_FLOATWINDOW", so the prefix is edited in one place.
     */
    public static final String ACTION_CLOSE_VIDEO_FLOATWINDOW = PACKAGE + ".ACTION_CLOSE_VIDEO_FLOATWINDOW";
}
