/*
 * Holds app-wide constants: the string flags "0" and "1", keys for stored values, app ids, keys
 * and channel strings for third-party SDKs, default video transcoding targets, and numeric state
 * codes for video transcoding and push registration. Nothing here is computed; every member is a
 * compile-time constant that other classes read, such as DbManager using TRUE.
 */
package com.raltarix.meiyu.littledance.common;

/**
 * @description 一些常量定义
 */
public class Contacts {
    /**
     * 交互共有
     */
    public static final String FALSE = "0";
    /**
     * TRUE and FALSE are strings, not booleans, so they can go into text fields or stored values;
     * DbManager writes TRUE into the integer msg_state column to mark a message read.
     */
    public static final String TRUE = "1";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    public static final int HW_MAX_VIDEO_NUM = 4; // 最大硬解码的视频数量

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Each key must stay unique among stored values, since two constants with the same string
     * would read and overwrite the same entry.
     */
    public static final String KEY_SP_ENVIRONMENT = "run_environment"; // 运行环境key
    public static final String KEY_SP_DEVICE_TOKEN = "key_sp_device_token"; // 设备token
    public static final String KEY_SP_TOKEN = "key_access_token"; // 登录token
    public static final String KEY_MYSELF_INFO = "key_myself_info"; // 自己的信息
    public static final String KEY_SYSTEM_NOTIFY = "key_system_notify"; // 通知信息key
    public static final String KEY_FLUSH_VIDEO_LIST = "key_flush_video_list"; // 刷新我的作品列表key
    public static final String KEY_FLUSH_ACCOMPANY_LIST = "key_flush_accompany_list"; // 刷新我的课程列表key
    public static final String KEY_STU_HOMEWK_LIST_DIRTY = "page_stu_homework_list"; // 刷新首页作业统计信息

    public static final String KEY_STU_HOMEPAGE_DIRTY = "page_stu_homepage"; // 刷新首页数据
    public static final String KEY_PRIVACY_AGREE = "key_privacy_agree"; // 是否同意隐私协议

    public static final String KEY_EXERCISE_HIDE_TIP = "page_exercise_hide_tip"; // 不再提示

    public static final int FF_PROFILE_H264_BASELINE = 66;
    /**
     * The transcoding states run 0 to 3 in a fixed order, and any code that compares or switches
     * on them depends on these exact numbers.
     */
    public static final int STATE_VIDEO_UNTRANSCODE = 0; // 上传视频转码状态-未转码
    public static final int STATE_VIDEO_TRANSCODING = 1; // 上传视频转码状态-转码中
    public static final int STATE_VIDEO_TRANSCODED = 2; // 上传视频转码状态-转码结束
    public static final int STATE_VIDEO_TRANSCOD_ERR = 3; //上传视频转码状态-转码失败

    /**
     * The registration states follow the same 0 to 3 pattern as the transcoding states but are a
     * separate set, so values from the two sets must not be mixed.
     */
    public static final int TPNS_STATUS_UNREGIST = 0; // 未注册
    public static final int TPNS_STATUS_REGISTING = 1; //注册中
    public static final int TPNS_STATUS_REGISTED = 2; // 已注册
    public static final int TPNS_STATUS_REGIST_FAILED = 3; // 注册失败

    /**
     * The default target is a 640x360 frame, a 16:9 ratio; at 600000 bps and 20 fps this allows
     * about 30000 bits per frame.
     */
    public static final int VIDEO_TRANSCODE_TARGET_WIDTH = 640; // 视频默认转码目标宽
    public static final int VIDEO_TRANSCODE_TARGET_HEIGHT = 360; // 视频默认转码目标高
    public static final int VIDEO_TRANSCODE_TARGET_BPS = 600000; // 视频默认转码目标码率
    public static final int VIDEO_TRANSCODE_TARGET_FPS = 20; // 视频默认转码目标fps

    public static final int TRANSCODE_USE_FFMPEG = 1; // 上传视频转码-FFMPEG
    public static final int TRANSCODE_USE_MEDIACODEC = 2; // 上传视频转码-Mediacodec

    public static final String TENCENT_COS_SECRET_ID = "YOUR_TENCENT_COS_SECRET_ID";
    public static final String TENCENT_COS_SECRET_KEY = "YOUR_TENCENT_COS_SECRET_KEY";

    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    public static final String UMENG_CHANNEL = "ZxwArt";

    public static final String KEY_VIDEO_PLAY_SETTINGS = "key_video_play_settings"; // 首页是否自动播放展示视频
}
