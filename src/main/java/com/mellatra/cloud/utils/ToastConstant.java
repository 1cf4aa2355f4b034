/*
 * Holds fixed user-facing text for the cloud phone client. The Chinese prompts cover exit
 * gestures, data-use warnings, reset and restart notices, connection and control failures, and
 * video playback events. A final group holds short English names of network error types. Every
 * member is a public static final String, and the class has no methods or state.
 */
package com.mellatra.cloud.utils;

/**
 * The values are compile-time constants, so reading code gets the text inlined at build time and
 * must be rebuilt when a string here changes.
 */
public class ToastConstant {

    /**
     * The two press-again prompts differ only in what the second press does, as their text says:
     * this one exits the client, and the pad one returns to the cloud phone list.
     */
    public static final String PRESS_AGAIN_TO_EXIT_CLIENT = "再按一次退出我的云手机";

    /**
     * This text warns that a non-Wi-Fi connection will use a lot of data.
     */
    public static final String NOT_WIFI_USED = "您现在用的是非WIFI，会产生很多流量";

    public static final String PRESS_AGAIN_TO_EXIT_PAD = "再按一次返回云手机列表";

    public static final String EVENT_WATCH_DEVICE_SUCCEED = "连接成功，开始观看云手机";

    /**
     * Despite the REBOOT name, this text and its batch form announce a factory reset within a
     * minute, while the RESTART pair announces a plain restart. Each batch form only adds the
     * subject 云手机 in front.
     */
    public static final String DEVICE_REBOOT_TIP = "将在一分钟内完成恢复出厂，期间无法控制云手机";

    public static final String DEVICE_BATCH_OP_REBOOT_TIP = "云手机将在一分钟内完成恢复出厂，期间无法控制云手机";

    public static final String DEVICE_RESTART_TIP = "将在一分钟内完成重启，期间无法控制云手机";
    public static final String DEVICE_BATCH_OP_RESTART_TIP = "云手机将在一分钟内完成重启，期间无法控制云手机";

    public static final String EVENT_CONTROL_DEVICE_MALFUNCTIONS = "云手机正在维护中，请关注维护通知。";
    public static final String DEVICE_NEW_INFO_SUCCESS = "修改成功, 正在重启云手机";

    public static final String EVENT_CHANGER_TO_CONTROL = "控制权限变更,您进入控制模式";
    public static final String EVENT_CONTROL_DEVICE_SUCCEED = "连接成功，开始远程控制云手机";
    public static final String EVENT_VIDEO_BAND_WIDTH_LOW = "带宽不足将影响画面流畅度，建议调整带宽或降低画质";

    public static final String EVENT_CONTROL_DEVICE_NETWORK = "网络异常,连接中断";

    public static final String EVENT_CONTROL_DEVICE_NETWORK_ERROR = "网络异常，请检查网络后重试";


    public static final String EVENT_CONTROL_DEVICE_OK = "连接到服务器成功";

    /**
     * This message and the others that end in 错误码 plus a colon read as complete only once an error
     * code follows the colon.
     */
    public static final String DEVICE_CONNECT_FAILED = "连接云手机失败，请重连。错误码:";

    /**
     * This is the same failure text without the request to reconnect.
     */
    public static final String DEVICE_CONNECT_FAILED_NORETRY = "连接云手机失败，错误码:";

    public static final String DEVICE_CONNECT_TIME_OUT_FAILED = "云手机的剩余控制时间不足";


    public static final String VIDEO_SERVICE_CONNECT_SERVER_FAILED = "连接视频服务器失败";
    public static final String VIDEO_SERVICE_CONNECT_VIDEO_FAILED = "连接视频失败";
    public static final String VIDEO_SERVICE_CONNECT_AUTH_ERROR = "视频服务鉴权失败";
    public static final String VIDEO_SERVICE_INVALID_ARGUMENTS = "参数错误，例如视频服务器没有数据，PadBean 没有数据等";
    /**
     * The text ends in a space, as does the hostname message below, so code that compares or
     * concatenates these strings sees that extra character.
     */
    public static final String VIDEO_SERVICE_FIND_DECODER_FAILED = "查找解码器失败 ";


    public static final String CONTROL_SERVICE_SOCKET_ERROR = "建立 socket 句柄失败";
    public static final String CONTROL_SERVICE_HOSTNAME_UNKNOWN = "域名解析错误 ";


    public static final String CONTROL_SERVICE_INIT_ERROR = "初始化失败";
    public static final String CONTROL_SERVICE_WRONG_PAD_INFO = "PadBean 信息找不到";
    public static final String CONTROL_SERVICE_WRONG_SERVER_INFO = "PadBean 对应的控制节点找不到";


    /**
     * These are statuses for the control-service connection stage; the queue text means waiting,
     * not failure.
     */
    public static final String CONTROL_SERVICE_CONNECT_PAD_QUEUE = "排队中";
    public static final String CONTROL_SERVICE_CONNECT_PAD_PAD_OFFLINE = "PadBean 不在线";
    public static final String CONTROL_SERVICE_CONNECT_FAILED = "连接控制服务器失败";
    public static final String CONTROL_SERVICE_CONNECT_PAD_INVALID_ARGUMENT = "参数错误";


    /**
     * The five-minute figure exists only in this text and no timer lives here, so changing the
     * idle timeout elsewhere means changing this string to match.
     */
    public static final String EVENT_CONTROL_DROPPED_BY_IDLE = "5分钟无操作自动为您切换到后台运行";
    public static final String EVENT_CONTROL_DROPPED_BY_USER = "云手机被其他客户端控制，若非本人操作，请及时修改密码";

    /**
     * These are account and device refusal messages; from the device-disabled one down, each ends
     * with the error-code label.
     */
    public static final String EVENT_CONTROL_SERVICE_FULL = "服务器人数爆满，请稍后重试";
    public static final String EVENT_CONTROL_USER_DISABLED = "该用户被禁用";
    public static final String EVENT_CONTROL_DEVICE_DISABLED = "云手机已被禁用。错误码:";
    public static final String EVENT_CONTROL_DEVICE_GRANTEXPIRED = "控制失败，云手机授权已结束。错误码:";
    public static final String EVENT_CONTROL_DEVICE_EXPIRED = "控制失败，云手机已过期，请刷新当前界面。错误码:";
    public static final String EVENT_CONTROL_DEVICE_NOT_BELONG_USER = "无法控制不属于你的云手机。错误码:";
    public static final String EVENT_CONTROL_DEVICE_ABNORMAL = "连接云手机失败，请刷新当前界面重试。错误码:";


    public static final String EVENT_CONTROL_DEVICE_FAULTABLE = "云手机出现故障。错误码:";

    /**
     * The two disconnects differ: the first names the link to the server, the second the link to
     * the tablet.
     */
    public static final String EVENT_CONTROL_DISCONNECT = "到服务器的连接断开";
    public static final String EVENT_CONTROL_PAD_DISCONNECT = "到平板的连接断开";

    public static final String EVENT_CONTROL_INVALID_DATA = "数据信息错误";


    //视频部分
    public static final String EVENT_VIDEO_VIDEO_BEGIN = "开始播放";

    /**
     * These are the video-side counterparts of the control connection messages, and they name the
     * image server.
     */
    public static final String EVENT_VIDEO_CONNECTFAILED = "到图像服务器连接失败";

    public static final String EVENT_VIDEO_DISCONNECTED = "到图像服务器的连接断开";

    //图像服务器故障
    public static final String EVENT_VIDEO_SERVER_ERROR = "图像服务器故障";


    //连接视频服务超时
    public static final String EVENT_VIDEO_TIMEOUT = "连接视频服务超时";


    //会话超时
    public static final String EVENT_SYS_SESSION_EXPIRED = "会话超时，请重新登录";

    /**
     * Its code label ends in a full-width colon, unlike the ASCII colon in the others, which
     * matters if code splits or matches on that separator.
     */
    public static final String EVENT_PLAY_FAILED = "云手机播放出现错误，再试一次吧。错误码：";

    //试玩过期，控制结束
    public static final String EVENT_PLAY_DEMO_CONTROL_OVER = "试玩时间已到，退出控制";

    //数据丢包
    public static final String EVENT_VIDEO_DATA_INCOMPLETE = "云手机画面数据丢失，建议调整带宽或降低画质";


    /**
     * 网络相关错误码
     **/

    /**
     * authentication failure
     */
    public static final String AUTH_FAILURE = "AuthFailureError";

    /**
     * server error
     */
    public static final String SERVER = "SERVERERROR";

    /**
     * network error
     */
    public static final String NETWORK = "NetworkError";

    /**
     * response parsing error
     */
    public static final String PARSE = "ParseError";

    /**
     * request timeout
     */
    public static final String TIMEOUT = "TimeoutError";

    /**
     * no network connection
     */
    public static final String NO_CONNECTION = "NoConnectionError";

}
