/*
 * Runs one side of a paid one-to-one video call. Creation reads the match details from the intent,
 * starts an Agora RtcEngine, joins the channel and arms a 15-second connect timeout. When the
 * remote user appears in the channel, the activity calls the server's join-room API with up to
 * three tries. After that, heartbeat events posted on EventBus confirm both sides, track total and
 * remaining time, and end the call. Gifts, recharge, wx unlock and game invitations run through
 * server requests whose callbacks update dialogs and cached lists held in fields. Subclasses
 * supply the views and the time and warning hooks; the closing paths here end in the overridden
 * finish(), which runs its cleanup once.
 */
package live.room;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.raldalor.nplhx.ApiRepository;
import cn.raldalor.nplhx.ResultCallback;
import cn.raldalor.nplhx.ActivityStack;
import cn.raldalor.nplhx.AppPreferences;
import cn.raldalor.nplhx.ActivityHelper;
import cn.raldalor.nplhx.UserPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import cn.raldalor.nplhx.RoomManager;

import com.common.sns.bean.BaseBean;
import com.raldalor.npl.R;
import com.raldalor.npl.base.BaseActivity;
import com.raldalor.npl.bean.BaseListBean;
import com.raldalor.npl.bean.ChargePackageBean;
import com.raldalor.npl.bean.GameBean;
import com.raldalor.npl.bean.GiftBean;
import com.raldalor.npl.bean.GiftSocketBean;
import com.raldalor.npl.bean.ListBean;
import com.raldalor.npl.bean.LiveCloseSocketBean;
import com.raldalor.npl.bean.LiveCloseTipsSocketBean;
import com.raldalor.npl.bean.LiveHeartBean;
import com.raldalor.npl.bean.MatchSuccessInfo;
import com.raldalor.npl.bean.SendGameBean;
import com.raldalor.npl.bean.SendGameSocketBean;
import com.raldalor.npl.bean.SendRoomHeartFailEvent;
import com.raldalor.npl.bean.UserBaseBean;
import com.raldalor.npl.bean.WechatBuyBean;
import com.raldalor.npl.bean.socket_bean.OnlineStatusEvent;
import com.raldalor.npl.utils.CallStateManager;
import com.raldalor.npl.utils.GiftFileUtil;
import com.raldalor.npl.utils.GiftUtil;
import com.raldalor.npl.utils.LogUtil;
import com.raldalor.npl.utils.TimeLogUtil;
import com.raldalor.npl.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.dialog.RechargeDialog;
import app.ui.dialog.GameSelectDialog;
import app.ui.dialog.GameInviteDialog;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.QuitConfirmDialog;
import app.ui.dialog.WechatUnlockDialog;

/**
 * Base activity that subclasses extend with concrete layouts. It owns the engine, the join and
 * heartbeat state machine and the shared dialogs, and calls the abstract hooks below from the
 * heartbeat handler and the lifecycle.
 */
public abstract class LiveBaseActivity extends BaseActivity {

    /**
     * Connect timeout in seconds. startConnectTimeout multiplies it by 1000, so the call is
     * dropped 15 s after joining the channel unless the first status-1 heartbeat cancels the timer
     * first.
     */
    public static final int TIMER_EXIT = 15;
    public String CTAG = "LiveBaseActivity0";

    private static String rtcTag = "rtc-Engine";
    private String logTag = "LX";
    public RtcEngine mRtcEngine;
    public String channelId = "";
    public String roomId = "";
    public String toUid = "";
    private UserBaseBean fromUserBean;
    public String mFromAvatarIcon;
    public String mToUserAvatarIcon;
    public String mToUserType;
    public String mFromUserTyper;
    public String mFromUid;
    public String mMatchToUid;
    private String callNum;
    public String mCurrentUid;
    public UserBaseBean matchUser;
    /**
     * Gate for back-press and onExitRequested. It starts from the intent's canCancel extra and
     * becomes true once the cancel countdown finishes or when live_close_time is not positive.
     */
    public boolean canCancel = true;
    /**
     * Set only when the user confirms the quit dialog; buildCloseParams turns it into close_type
     * 0, otherwise 1.
     */
    private boolean isLocalClose = false;
    /**
     * Set before the close request goes out, so a close event from the socket (liveClose) is
     * ignored while this side is already closing.
     */
    private boolean isCloseRequested = false;
    private CountDownTimer cancelTimer;
    /**
     * Seconds still to wait before cancelling is allowed. It is read from live_close_time, lowered
     * by one on each countdown tick and shown in the exit toast.
     */
    private int cancelWaitSeconds;
    private boolean isReady = true;
    public String roomType;
    public MatchSuccessInfo matchSuccessInfo;
    public CountDownTimer connectTimeOutTimer;
    private QuitConfirmDialog quitDialog;
    /**
     * When false, the game picker's dismiss does not run onGameDialogDismiss; receiveGameSended
     * clears it and showGameDialog sets it back to true.
     */
    public boolean isUpdateButtomMarginByDismiss = true;
    public GiftUtil giftUtil;
    /**
     * Handler for join retries, created with the activity. onDestroy removes all its pending
     * callbacks, including a delayed retry.
     */
    private Handler handler = new Handler();
    /**
     * wx purchase state copied from the match data: isBuyWx is true only when wx_buy is "1", and
     * wxCoin is passed to the unlock dialog when it is first built.
     */
    public boolean isBuyWx;
    public String wxStatus;
    public String wxCoin;

    /**
     * Seconds of remaining time at or below which liveHeart switches from onNormalTimeState to the
     * warning hooks.
     */
    public static final int REMAIN_TIME_REMINDER = 300;
    private int totalTime;
    private int surplusTime;

    public String userType;
    // 对方在声网频道中的uid
    private String remoteUid;
    private boolean isRejoin;
    /**
     * Lets liveHeart run the one-time setup (timeout cancel, cancel countdown, onFirstJoin) only
     * on the first status-1 heartbeat.
     */
    private boolean isFirstHeartbeat = true;
    private boolean joinedChannel;
    /**
     * When true, liveHeart skips the total-time update, while remaining-time handling still runs.
     */
    public boolean pageStop = false;
    public boolean isNewUserMySelft;
    /**
     * Set once the server join request returns code 0. Heartbeats are ignored until then, and
     * JoinRetryTask stops issuing requests.
     */
    private boolean joinedRoom;
    /**
     * Counts JoinRetryTask runs, including a run that no longer requests; onJoinRoomFailed gives
     * up once it reaches 3.
     */
    private int joinAttempts;
    /**
     * Set by any status-1 heartbeat; finish() uses it to decide whether an anchor sees the end
     * page.
     */
    private boolean bothJoined;
    /**
     * Kept so onJoinRoomFailed can repost the same task instance after a delay.
     */
    private JoinRetryTask joinRetryTask;
    public String mAnchorID;
    private MessageDialog messageDialog;
    /**
     * Guard so the body of finish() runs once, even though the timeout, the close callbacks and
     * socket events can each call it.
     */
    private boolean finishing;

    private RechargeDialog rechargeDialog;
    private ChargePackageBean chargePackage;
    /**
     * Remembers that the recharge dialog was asked for while the package was still loading, so
     * loadChargePackage's callback can show it.
     */
    private boolean pendingRecharge;

    private WechatUnlockDialog wechatDialog;

    private GameSelectDialog gameDialog;
    /**
     * Last game list returned by loadGameList for either type. Both responses write here, so it
     * holds whichever arrived last.
     */
    private List<GameBean> gameList;
    /**
     * Type 1 list. Together with gameList, it tells showGameDialog whether both loads have
     * completed.
     */
    private List<GameBean> gameListType1;
    private int gameDialogHeight;
    private GameInviteDialog inviteDialog;
    private int inviteDialogHeight;

    /**
     * Filled by loadIntegralGifts and loadGiftList. These lists stay null until those responses
     * succeed, and playGiftAnimation searches them by request id.
     */
    private List<GiftBean> integralGifts;
    private List<GiftBean> giftList;

    /**
     * Encoder sizes indexed by the stored per-role dimension setting minus one; entry 4, 1280x720,
     * is the fallback.
     */
    public static VideoEncoderConfiguration.VideoDimensions[] VIDEO_DIMENSIONS = {
            VideoEncoderConfiguration.VD_640x480,
            VideoEncoderConfiguration.VD_840x480,
            VideoEncoderConfiguration.VD_960x540,
            VideoEncoderConfiguration.VD_960x720,
            VideoEncoderConfiguration.VD_1280x720,
            VideoEncoderConfiguration.VD_1920x1080
    };

    private String myUid;
    /**
     * Replaced in initRtcEngine from the stored per-role setting before the encoder is configured.
     */
    private VideoEncoderConfiguration.VideoDimensions videoDimension = VIDEO_DIMENSIONS[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 禁止截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);

        // Engine start reads channelId and roomId, so they must already be filled from the intent
        // when this runs; it also joins the channel and arms the connect timeout.
        initRtcEngine();

        setFullScreen(false);

        // Own uid string. It is later compared with game-invite senders and sent with analytics
        // events.
        myUid = UserPrefs.getInstance().getString("user_uid", "");
        Log.e("dev", "myUId:" + myUid);
        // GiftUtil receives roomId and toUid at construction, and its listener routes panel
        // dismiss and recharge requests back into this activity.
        giftUtil = new GiftUtil(this, roomId, toUid);
        giftUtil.setGiftListener(giftListener);
        initViews();
        giftUtil.initGiftView();

        Log.e("dev", "LiveBaseActivity_OnCreate():" + TimeLogUtil.getInstance().getTime());

        ApiRepository.getInstance().reportAppClick("1", roomId);

        // Both gift lists load asynchronously; playGiftAnimation needs them to resolve incoming
        // gift ids.
        loadIntegralGifts();
        loadGiftList();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        ActivityHelper.setStatusBar(this);
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Creates the engine with rtcEventHandler and configures a broadcaster in a communication
     * channel with video and preview on. It picks the encoder size by role, joins channelId with
     * the stored uid and starts the connect timeout. A creation failure is reported and rethrown
     * as a RuntimeException, which stops onCreate.
     */
    private void initRtcEngine() {
        Log.e("dev", "RTC_init_time:" + TimeLogUtil.getInstance().getTime());
        String appId = getString(R.string.agora_app_id); // 集成RTC SDK，获取App ID
        if (mRtcEngine == null) {
            Log.e("dev", "mRtcEngine is null");
        } else {
            Log.e("dev", "mRtcEngine is not null");
        }

        try {
            mRtcEngine = RtcEngine.create(this, appId, rtcEventHandler);
            Log.e("dev", "RTC开始初始化");
            ApiRepository.getInstance().reportAppClickWithNote("102", "RTC开始初始化", roomId);
        } catch (Exception e) {
            Log.e("dev", "RtC初始化错误：" + e.getMessage());
            ApiRepository.getInstance().reportAppClickWithNote("102", "RtC初始化错误：" + e.getMessage(), roomId);
            throw new RuntimeException("Check the error.");
        }

        mRtcEngine.enableVideo();
        mRtcEngine.startPreview();

        // Communication profile with the broadcaster role, so this client publishes its own audio
        // and video to the peer.
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);

        mRtcEngine.enableWebSdkInteroperability(true);

        //设置日志路径
        mRtcEngine.setLogFile(Environment.getExternalStorageDirectory()
                + File.separator + getPackageName() + "/log/agora-rtc.log");

        //设置分辨率
        int videoQuality;
        // Role decides which stored setting picks the resolution: anchor_video_dimension for user
        // type 2, user_video_dimension otherwise; both default to "0".
        String userType = UserPrefs.getInstance().getString("userType", "1");
        if (userType.equals("2")) {
            //主播
            videoQuality = Integer.valueOf(AppPreferences.getInstance().getString("anchor_video_dimension", "0"));
            Log.e("dev", "anchor");
        } else {
            //用户
            videoQuality = Integer.valueOf(AppPreferences.getInstance().getString("user_video_dimension", "0"));
            Log.e("dev", "user");
        }

        // 0 or anything above 6 falls back to index 4; values 1 to 6 map to indexes 0 to 5, so a
        // stored 3 selects 960x540.
        if (videoQuality == 0 || videoQuality > 6) {
            videoDimension = VIDEO_DIMENSIONS[4];
        } else {
            videoDimension = VIDEO_DIMENSIONS[videoQuality - 1];
        }

        Log.e("dev", "分辨率：" + videoDimension.width + "," + videoDimension.height);

        // Encodes at the chosen size and 15 fps with adaptive orientation, so the output follows
        // the device rotation.
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(videoDimension,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));

        String stringUid = UserPrefs.getInstance().getString("user_uid", "");
        // The engine needs an int uid, so the stored uid string is parsed; it must hold a number.
        int uid = Integer.parseInt(stringUid);

        // Joins without a token. The return code is logged and reported but does not change the
        // flow.
        int state = mRtcEngine.joinChannel(null, channelId, "AgoraWithBeauty", uid);

        Log.e("dev", "开始加入频道：" + state);

        //计时
        Log.e("dev", "RTC_joinRoomSuccess_time:" + TimeLogUtil.getInstance().getTime());
        ApiRepository.getInstance().reportAppClickWithNote("103", "开始加入频道：：" + channelId + ",结果：" + state, roomId);

        // Connection states 0 and 2 pass silently; any other state is shown to the user with its
        // code.
        int connectionState = mRtcEngine.getConnectionState();
        if (connectionState == 0 || connectionState == 2) {

        } else {
            Toast.makeText(this, "当前网络异常：" + "code(" + connectionState + ")", Toast.LENGTH_SHORT).show();
        }

        ApiRepository.getInstance().reportAppClickWithNote("4", "" + mRtcEngine.getConnectionState(), roomId);

        // The log file name carries the current date from TimeLogUtil. The full path is saved
        // under rtc_log_path in UserPrefs before the engine is pointed at it.
        String filePath = "agora-log-" + TimeLogUtil.getInstance().getDate() + ".log";
        String logPath = Environment.getExternalStorageDirectory()
                + File.separator + getPackageName() + File.separator + "log" + File.separator + filePath;

        ToastUtil.show(getApplicationContext(), "对方正在加入，请耐心等待...");

        UserPrefs.getInstance().putString("rtc_log_path", logPath);

        mRtcEngine.setLogFile(logPath);

        // The timeout starts only after the join call, and the first status-1 heartbeat in
        // liveHeart cancels it.
        startConnectTimeout();
    }

    /**
     * Stops preview, leaves the channel and destroys the engine. Nulling both fields makes a
     * second call do nothing.
     */
    private void releaseRtc() {
        if (mRtcEngine != null) {
            mRtcEngine.stopPreview();
            mRtcEngine.leaveChannel();
            Log.e("dev", "离开房间并释放RTC");
            ApiRepository.getInstance().reportAppClickWithNote("109", "离开房间并释放RTC", roomId);
            mRtcEngine = null;
            rtcEventHandler = null;
            RtcEngine.destroy();
        }
    }

    /**
     * Fills the call state from the matchInfo extra and preferences. Any exception, such as a
     * missing extra, is printed and leaves the remaining fields at their defaults, so later steps
     * can see empty channel and room ids.
     */
    @Override
    protected void getBundleData() {
        super.getBundleData();

        try {
            callNum = UserPrefs.getInstance().getString("call_num", "0");
            canCancel = getIntent().getBooleanExtra("canCancel", true);
            // live_close_time is parsed as whole seconds; startCancelCountdown multiplies it by
            // 1000.
            cancelWaitSeconds = Integer.parseInt(AppPreferences.getInstance().getString("live_close_time", "0"));
            matchSuccessInfo = (MatchSuccessInfo) getIntent().getSerializableExtra("matchInfo");
            isBuyWx = "1".equals(matchSuccessInfo.getData().getWx_buy());
            wxStatus = matchSuccessInfo.getData().getWx_status();
            wxCoin = matchSuccessInfo.getData().getWx_coin();

            // The token field is used as the channel name for joinChannel.
            channelId = matchSuccessInfo.getData().getToken();
            roomId = matchSuccessInfo.getData().getRoomId();

            ApiRepository.getInstance().reportAppClickWithNote("101", "RTC_pre:channelName:" + channelId, roomId);
            Log.e("dev", "RTC_token:" + channelId);
            Log.e("dev", "RTC_roomId:" + roomId);

            mToUserType = matchSuccessInfo.getToUser().getUser_type();
            mFromUserTyper = matchSuccessInfo.getFromUser().getUser_type();
            mMatchToUid = matchSuccessInfo.getToUser().getUid();
            mFromUid = matchSuccessInfo.getFromUser().getUid();
            mToUserAvatarIcon = matchSuccessInfo.getToUser().getAvatar();
            mFromAvatarIcon = matchSuccessInfo.getFromUser().getAvatar();
            roomType = matchSuccessInfo.getData().getRoomType();
            userType = UserPrefs.getInstance().getString("userType", "1");

            // mCurrentUid ends up as the uid of whichever side has user type 2; if both do, the
            // from-user check runs last and wins.
            if ("2".equals(mToUserType)) {
                mCurrentUid = matchSuccessInfo.getToUser().getUid();
            }

            if ("2".equals(mFromUserTyper)) {
                mCurrentUid = matchSuccessInfo.getFromUser().getUid();
            }

            // An anchor (local user type 2) faces the from-user, and anyone else faces the
            // to-user. Only non-anchors are flagged as new, when call_num is "0". toUid then
            // follows matchUser, so gift, game and wx requests address the other side.
            if ("2".equals(userType)) {
                matchUser = matchSuccessInfo.getFromUser();
            } else {
                matchUser = matchSuccessInfo.getToUser();
                LogUtil.e("getBundleData()", callNum + "callNum");
                isNewUserMySelft = callNum.equals("0");
            }
            fromUserBean = matchSuccessInfo.getFromUser();
            toUid = matchUser.getUid();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the peer's info, then builds the role-specific views chosen by the local user type.
     */
    @Override
    public void initData() {
        super.initData();
        bindUserInfo(matchUser);
        if ("2".equals(userType)) {
            initAnchorView();
        } else {
            initUserView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only ordinary users (type 1) refresh the charge package, which also updates the stored
        // coin count each time the screen resumes.
        if ("1".equals(userType)) {
            loadChargePackage();
        }
    }

    /**
     * Tears down in this order: engine, both timers, call state, then every pending handler
     * message including join retries. Finally it posts an online-status event on EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseRtc();
        cancelConnectTimeout();
        stopCancelCountdown();
        CallStateManager.getInstance().release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().post(new OnlineStatusEvent());
    }

    /**
     * One-shot 15-second timer. If it runs out, the user is told the wait timed out and finish()
     * ends the call.
     */
    private void startConnectTimeout() {
        connectTimeOutTimer = new CountDownTimer(1000 * TIMER_EXIT, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                ToastUtil.show(getApplicationContext(), "等待超时");
                finish();
            }
        };
        connectTimeOutTimer.start();
    }

    /**
     * Only arms when cancelling was blocked by the intent and live_close_time is above zero.
     * Example: "10" blocks back-press for about 10 s; with no close time back-press is allowed.
     */
    private void startCancelCountdown() {
        if (!canCancel && cancelWaitSeconds > 0) {
            cancelTimer = new CountDownTimer(1000 * cancelWaitSeconds, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    cancelWaitSeconds--;
                }

                @Override
                public void onFinish() {
                    canCancel = true;
                }
            };
            cancelTimer.start();
        } else if (cancelWaitSeconds <= 0) {
            canCancel = true;
        }
    }

    /**
     * Nulling after cancel makes repeated calls, from the first heartbeat and from onDestroy, do
     * nothing.
     */
    private void cancelConnectTimeout() {
        if (connectTimeOutTimer != null) {
            connectTimeOutTimer.cancel();
            connectTimeOutTimer = null;
        }
    }

    private void stopCancelCountdown() {
        if (cancelTimer != null) {
            cancelTimer.cancel();
            cancelTimer = null;
        }
    }

    /**
     * Engine callbacks arrive off the main thread. Handlers that touch views hop through
     * runOnUiThread; the rest log, report or post to the main handler.
     */
    IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            Log.e("dev", "fristVideo:" + uid);
            // Only the remote uid recorded in onUserJoined gets a view. Frames decoded for any
            // other uid, or before remoteUid is set, are ignored.
            if (String.valueOf(uid).equals(remoteUid)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("dev", "声网回调-已接收首帧远端视频回调-远端用户加入频道成功：" + uid);
                        setupRemoteVideo(uid);

                        ApiRepository.getInstance().reportAppClickWithNote("107", "声网回调-已接收首帧远端视频回调-远端用户加入频道成功：" + uid, roomId);
                    }
                });
            }
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            Log.e("dev", "声网回调-ERROR_CODE:" + err);
            ApiRepository.getInstance().reportAppClickWithNote("108", "声网回调-ERROR_CODE：" + err, roomId);
        }

        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            Log.e("dev", "声网回调-加入成功:" + uid);
            ApiRepository.getInstance().reportAppClickWithNote("104", "声网回调-加入频道成功：" + uid, roomId);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, final int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            Log.e("dev", "声网回调-重新加入成功:" + uid);
            ApiRepository.getInstance().reportAppClickWithNote("105", "声网回调-重新加入频道成功：" + uid, roomId);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.e("dev", "声网回调-对方加入频道成功：" + uid);
            ApiRepository.getInstance().reportAppClickWithNote("106", "声网回调-对方加入频道成功：" + uid, roomId);
            super.onUserJoined(uid, elapsed);
            // Only the first remote join is acted on: it records remoteUid, posts the first
            // JoinRetryTask and reports the channel join. Later joins are only logged and
            // reported.
            if (TextUtils.isEmpty(remoteUid)) {
                remoteUid = String.valueOf(uid);
                postJoinRetry();
                reportJoinSuccess(uid);
            }
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            super.onUserMuteVideo(uid, muted);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteVideoMuted(uid, muted);
                }
            });
        }

        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            super.onUserMuteAudio(uid, muted);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMicStatus(uid, muted);
                }
            });
        }
    };

    // 调用自己的接口加入房间，最多尝试3次
    private class JoinRetryTask implements Runnable {

        @Override
        public void run() {
            // The count rises before the check, so the third run still requests and any later run
            // does nothing; a success in between also stops further requests.
            joinAttempts++;
            if (!joinedRoom && joinAttempts <= 3) {
                requestJoinRoom();
            }
        }
    }

    /**
     * A fresh task is stored so onJoinRoomFailed can repost the same instance after a delay; the
     * first run goes out immediately on the handler.
     */
    private void postJoinRetry() {
        joinRetryTask = new JoinRetryTask();
        handler.post(joinRetryTask);
    }

    /**
     * Runs onRefreshPage on the UI thread after the server join succeeds.
     */
    private class RefreshTask implements Runnable {

        @Override
        public void run() {
            onRefreshPage();
        }
    }

    /**
     * Sends the join request with the room id and close_type from buildCloseParams. Code 0 marks
     * joinedRoom, clears is_applymatch, refreshes the page on the UI thread and reports success.
     * Any other code or a failed request goes to onJoinRoomFailed with the server message or a
     * default text.
     */
    private void requestJoinRoom() {
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                BaseBean bean = new Gson().fromJson((String) result, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    ApiRepository.getInstance().reportAppClickWithNote("110", "自己接口加入房间成功", roomId);
                    AppPreferences.getInstance().putBoolean("is_applymatch", false);
                    joinedRoom = true;
                    RefreshTask task = new RefreshTask();
                    runOnUiThread(task);
                    reportJoinRoomSuccess();
                } else {
                    ApiRepository.getInstance().reportAppClickWithNote("110", "自己接口加入房间失败2", roomId);
                    onJoinRoomFailed(bean.getMsg());
                }
            }

            @Override
            public void onFail(Object obj) {
                onJoinRoomFailed("加入房间失败");
                ApiRepository.getInstance().reportAppClickWithNote("110", "自己接口加入房间失败1", roomId);
            }
        }, "post", buildCloseParams(), "api/Room.Live/joinRoom");
    }

    /**
     * Retries every 2 seconds until three attempts have run. Example: attempt 1 fails and the task
     * reruns after 2 s as attempt 2; that fails and it reruns as attempt 3; that failure reports,
     * shows msg and finishes.
     */
    private void onJoinRoomFailed(String msg) {
        if (joinAttempts >= 3) {
            reportJoinRoomFail();
            ToastUtil.show(getApplicationContext(), msg);
            finish();
        } else {
            handler.postDelayed(joinRetryTask, 2000);
        }
    }

    /**
     * Asks the server to close the room and finishes whether the request succeeds or fails, so a
     * network error does not keep the user in the call. isCloseRequested is set first so a socket
     * close event is not handled as well.
     */
    public void closeRoom() {
        showLoading();
        isCloseRequested = true;
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                ToastUtil.show(getApplicationContext(), "通话结束");
                finish();
            }

            @Override
            public void onFail(Object obj) {
                dismissLoading();
                ToastUtil.show(getApplicationContext(), "通话结束");
                finish();
            }
        }, "post", buildCloseParams(), "api/Room.Live/close");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void liveClose(LiveCloseSocketBean entity) {
        // A remote close is handled only when this side has not started its own close. Action 3
        // makes handleCallEnd finish locally without a close request.
        if (!isCloseRequested) {
            handleCallEnd(3, entity.getNote());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeTips(LiveCloseTipsSocketBean entity) {
        // Shows the server's tip text in a dialog whose confirm button only dismisses it.
        showCloseTip(entity.getData().getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendRoomHeartFail(SendRoomHeartFailEvent event) {
       // Heartbeat send failures are only reported to analytics.
       reportHeartFail();
    }

    private void showCloseTip(String note) {
        // A new dialog is built for each tip and stored in messageDialog; the confirm listener
        // reads that field when clicked.
        messageDialog = new MessageDialog(this, "", note, false);
        messageDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.dismiss();
            }
        });
        messageDialog.show();
    }

    /**
     * close_type is 0 when the local user confirmed the quit, and 1 otherwise; the join request
     * reuses these same parameters.
     */
    private HashMap<String, String> buildCloseParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("close_type", isLocalClose ? "0" : "1");
        return params;
    }

    /**
     * Drives the call from heartbeats once the server join has succeeded. Status 2 finishes
     * locally. Status 1 marks both sides joined, runs one-time setup on the first such heartbeat,
     * then compares surplus_time with the reminder: 0 closes the room, 120 triggers the warning
     * and onRemainingTime(120), and 600 calls onNormalTimeState. Parsing errors are printed and
     * the heartbeat is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void liveHeart(LiveHeartBean entity) {
        try {
            if (!joinedRoom) {
                return;
            }
            String status = entity.getStatus();
            if ("2".equals(status)) {
                handleCallEnd(1, "");
            } else if ("1".equals(status)) {
                bothJoined = true;
                // On the first status-1 heartbeat, the connect timeout is no longer needed, and
                // the cancel countdown starts from this point rather than from the channel join.
                if (isFirstHeartbeat) {
                    cancelConnectTimeout();
                    startCancelCountdown();
                    onFirstJoin();
                    isFirstHeartbeat = false;
                    ApiRepository.getInstance().reportAppClickWithNote("6", "双方join_success", roomId);
                }
                if (!pageStop) {
                    totalTime = Integer.valueOf(entity.getTotal_time());
                    onTotalTimeUpdate(totalTime);
                }
                surplusTime = Integer.valueOf(entity.getSurplus_time());
                if (surplusTime <= 0) {
                    handleCallEnd(0, "");
                } else if (surplusTime <= REMAIN_TIME_REMINDER) {
                    onCloseWarning();
                    onRemainingTime(surplusTime);
                } else {
                    onNormalTimeState();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 0 means time ran out, and the room is closed through the server. Every other value,
     * as used for status 2 and remote close, finishes without a close request.
     */
    private void handleCallEnd(int action, String msg) {
        if (action == 0) {
            doCallEnd(0, msg);
        } else {
            doCallEnd(1, msg);
        }
    }

    /**
     * Dispatches by action: 0 calls closeRoom, 1 finishes, and 2 shows msg and then finishes.
     */
    private void doCallEnd(int action, String msg) {
        if (action == 0) {
            closeRoom();
        } else if (action == 1) {
            finish();
        } else if (action == 2) {
            ToastUtil.show(getApplicationContext(), msg);
            finish();
        }
    }

    /**
     * Bridges the gift panel to this activity: dismissal goes to the onGiftPanelDismiss hook, and
     * a recharge request opens the charge dialog.
     */
    private GiftUtil.GiftListener giftListener = new GiftUtil.GiftListener() {
        @Override
        public void onDismiss() {
            onGiftPanelDismiss();
        }

        @Override
        public void onRecharge() {
            showRechargeIfNeeded();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playGiftAnimation(GiftSocketBean livePlayGiftEvent) {
        Log.e("dev", "收到直播间礼物");
        String integral = livePlayGiftEvent.getData().getIs_integral();
        if (TextUtils.isEmpty(integral)) {
            return;
        }
        if ("1".equals(integral)) {
            Log.e("dev", "11111");
            for (GiftBean giftBean : integralGifts) {
                String giftId = String.valueOf(livePlayGiftEvent.getData().getGift_id());
                if (giftBean.getRequestId().equals(giftId)) {
                    Log.e("dev", "直播间giftId:" + giftId);
                    String CTAG = ActivityStack.getInstance().get("CTAG");
                    if ("VideoLiveWithFaceUActivity0".equalsIgnoreCase(CTAG) || "VideoLiveWithFaceUAnchorActivity0".equalsIgnoreCase(CTAG)) {
                        giftBean.setRepeatNum(livePlayGiftEvent.getData().getRepeat_num());
                    }
                    giftUtil.playGift(giftBean, fromUserBean);
                    break;
                }
            }
            return;
        }
        for (GiftBean giftBean : giftList) {
            String giftId = String.valueOf(livePlayGiftEvent.getData().getGift_id());
            if (giftBean.getRequestId().equals(giftId)) {
                String CTAG = ActivityStack.getInstance().get("CTAG");
                if ("VideoLiveWithFaceUActivity0".equalsIgnoreCase(CTAG) || "VideoLiveWithFaceUAnchorActivity0".equalsIgnoreCase(CTAG)) {
                    giftBean.setRepeatNum(livePlayGiftEvent.getData().getRepeat_num());
                }
                giftUtil.playGift(giftBean, fromUserBean);
                break;
            }
        }
    }

    /**
     * Fetches the first page of up to 100 integral gifts. On code 0 with data, the list replaces
     * integralGifts; a failure leaves the previous value.
     */
    public void loadIntegralGifts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "100");
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Log.e("dev", "gift_Intergral_Pack_success:" + result);
                Gson parser = new Gson();
                Type type = new TypeToken<BaseListBean<GiftBean>>() {
                }.getType();
                BaseListBean<GiftBean> bean = parser.fromJson((String) result, type);
                if (bean != null && "0".equals(bean.getCode())) {
                    ListBean<GiftBean> listBean = bean.getData();
                    if (listBean != null) {
                        integralGifts = listBean.getList();
                    }
                }
            }

            @Override
            public void onFail(Object obj) {

            }
        }, "get", params, "api/Room.Gift/integralGiftList");
    }

    /**
     * Same page and size as loadIntegralGifts, but posts to the regular list endpoint and fills
     * giftList.
     */
    public void loadGiftList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "100");
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Gson parser = new Gson();
                Type type = new TypeToken<BaseListBean<GiftBean>>() {
                }.getType();
                BaseListBean<GiftBean> bean = parser.fromJson((String) result, type);
                if (bean != null && "0".equals(bean.getCode())) {
                    ListBean<GiftBean> listBean = bean.getData();
                    if (listBean != null) {
                        giftList = listBean.getList();
                    }
                }
            }

            @Override
            public void onFail(Object obj) {

            }
        }, "post", params, "api/Room.gift/lists_new");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadAndExtractSuccess(BaseBean baseBean) {
        if (!"0".equals(baseBean.getCode())) {
            return;
        }
        String eventData = baseBean.getMsg();
        if (eventData == null) {
            return;
        }
        for (GiftBean giftBean : giftUtil.getGiftList()) {
            if (eventData.equals(giftBean.getGiftData())) {
                giftBean.setFilesFold(GiftFileUtil.getFilesFold(giftBean.getRequestId(), eventData));
                giftBean.setZipFile(GiftFileUtil.getZipFile(giftBean.getRequestId(), eventData));
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveGameSended(SendGameSocketBean event) {
        String uid = event.getFromUser().getUid();
        if (myUid.equals(uid)) {
            return;
        }
        if (inviteDialog == null) {
            inviteDialog = new GameInviteDialog(this, matchUser.getAvatar());
            inviteDialog.setUserType(userType);
            inviteDialog.setOnInviteActionListener(new GameInviteDialog.OnInviteActionListener() {
                @Override
                public void onAgree(SendGameBean gameBean) {
                    agreeGame(gameBean);
                }

                @Override
                public void onRefuse(SendGameBean gameBean) {
                    refuseGame(gameBean);
                }
            });
            inviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onGameDialogDismiss();
                }
            });
        }

        inviteDialog.setData(event.getData());
        if (gameDialog != null && gameDialog.isShowing()) {
            isUpdateButtomMarginByDismiss = false;
            gameDialog.dismiss();
        }
        inviteDialog.show();
        // Height is measured after show, so the decor view exists; a result of 0 skips the margin
        // change.
        inviteDialogHeight = measureDialogHeight(inviteDialog);
        if (inviteDialogHeight > 0) {
            adjustBottomMargin(inviteDialogHeight);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same cancel gate as any other exit request.
        onExitRequested();
    }

    /**
     * Shows the confirm dialog when cancelling is allowed; otherwise it shows a toast with the
     * seconds still left on the countdown.
     */
    public void onExitRequested() {
        if (canCancel) {
            showQuitDialog();
        } else {
            ToastUtil.show(getApplicationContext(), "请在" + cancelWaitSeconds + "秒后重试！");
        }
    }

    /**
     * The dialog is created once. Confirming marks the close as local (close_type 0) before
     * closeRoom.
     */
    public void showQuitDialog() {
        if (quitDialog == null) {
            quitDialog = new QuitConfirmDialog(this, getString(R.string.quit_current_call_confirm_message), true);
            quitDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitDialog.dismiss();
                    isLocalClose = true;
                    closeRoom();
                }
            });
        }
        quitDialog.show();
    }

    /**
     * Called on the UI thread when the peer toggles video; the default does nothing.
     */
    public void onRemoteVideoMuted(int uid, boolean muted) {
    }

    private void showMicStatus(int uid, boolean muted) {
        if (muted) {
            ToastUtil.show(getApplicationContext(), "对方关闭了麦克风");
        } else {
            ToastUtil.show(getApplicationContext(), "对方打开了麦克风");
        }
    }

    /**
     * Reports analytics only for room type 0, with an extra rejoin event when isRejoin is set;
     * joinedChannel is set for every room type.
     */
    private void reportJoinSuccess(int remoteUid) {
        if ("0".equals(roomType)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", myUid);
            params.put("roomId", roomId);
            params.put("channelId", channelId);
            if (isRejoin) {
                MobclickAgent.onEvent(this, "rejoin_channel_success", params);
            }
            ApiRepository.getInstance().reportAppClick("9", roomId);
            MobclickAgent.onEvent(this, "join_channel_success", params);
        }
        joinedChannel = true;
    }

    /**
     * Reports a successful server join as click 6 and as an analytics event with uid, room and
     * channel.
     */
    private void reportJoinRoomSuccess() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", myUid);
        params.put("roomId", roomId);
        params.put("channelId", channelId);
        ApiRepository.getInstance().reportAppClickWithNote("6", "接口回调-加入成功", roomId);
        MobclickAgent.onEvent(getApplicationContext(), "join_room_success", params);
    }

    private void reportHeartFail(){
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", myUid);
        params.put("roomId", roomId);
        params.put("channelId", channelId);
        MobclickAgent.onEvent(getApplicationContext(), "send_room_heart_fail", params);
    }

    /**
     * Reports the final join failure with the parameter map as note text, then sends it to
     * analytics.
     */
    private void reportJoinRoomFail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", myUid);
        params.put("roomId", roomId);
        params.put("channelId", channelId);
        ApiRepository.getInstance().reportAppClickWithNote("13", params.toString(), roomId);
        MobclickAgent.onEvent(getApplicationContext(), "join_room_fail", params);
    }

    /**
     * Marks a recharge as pending. With a loaded package, the dialog (created once) is shown and
     * the flag cleared; otherwise the package is fetched and its callback shows the dialog.
     */
    public void showRechargeIfNeeded() {
        pendingRecharge = true;
        if (chargePackage == null) {
            loadChargePackage();
        } else {
            if (rechargeDialog == null) {
                rechargeDialog = new RechargeDialog(this, chargePackage);
            }
            rechargeDialog.show();
            pendingRecharge = false;
        }
    }

    /**
     * Fetches the charge package (first page, 20 rows). On code 0 it stores the package, saves its
     * coin count as coinNum and refreshes the gift panel's coin display. It then opens the dialog
     * if a recharge is pending, the activity is not finishing and no dialog exists yet.
     */
    private void loadChargePackage() {
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Gson parser = new Gson();
                Type type = new TypeToken<BaseBean<ChargePackageBean>>() {
                }.getType();
                BaseBean<ChargePackageBean> bean = parser.fromJson((String) result, type);
                if ("0".equals(bean.getCode())) {
                    chargePackage = bean.getData();
                    UserPrefs.getInstance().putString("coinNum", chargePackage.getCoin());
                    if (giftUtil != null) {
                        giftUtil.refreshCoin();
                    }
                    if (!isFinishing() && pendingRecharge && rechargeDialog == null) {
                        rechargeDialog = new RechargeDialog(LiveBaseActivity.this, chargePackage);
                        rechargeDialog.show();
                        pendingRecharge = false;
                    }
                }
            }

            @Override
            public void onFail(Object obj) {
                dismissLoading();
            }
        }, "post", buildChargeParams(), "api/Wallet.Recharge/package_pd");
    }

    private HashMap<String, String> buildChargeParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        return params;
    }

    /**
     * Runs the end-of-call work once: ends the call state and leaves the room. For an anchor whose
     * call reached both-joined, it also opens LiveEndActivity with room and peer ids and no
     * transition animation.
     */
    @Override
    public void finish() {
        if (finishing) {
            return;
        }
        finishing = true;
        CallStateManager.getInstance().endCall();
        RoomManager.getInstance().leaveRoom(roomId);
        if (bothJoined && "2".equals(userType)) {
            Intent intent = new Intent();
            intent.putExtra("roomId", roomId);
            intent.putExtra("toUid", toUid);
            intent.setClass(this, LiveEndActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        super.finish();
    }

    /**
     * The unlock dialog is built once, with the peer's avatar and the wxCoin value of that moment;
     * later calls only replace its content.
     */
    public void showWechatUnlock(String toWx) {
        if (wechatDialog == null) {
            wechatDialog = new WechatUnlockDialog(this, matchUser.getAvatar() + "?x-oss-process=image/resize,h_150", wxCoin);
            wechatDialog.setOnUnlockListener(new WechatUnlockDialog.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    unlockWechat();
                }
            });
        }
        wechatDialog.setContent(toWx);
        wechatDialog.show();
    }

    /**
     * Posts to_uid to the recommend endpoint. Code 0 shows a success toast; anything else shows
     * the server message.
     */
    public void recommendWechat() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", toUid);
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                Gson parser = new Gson();
                Type type = new TypeToken<BaseBean<WechatBuyBean>>() {
                }.getType();
                BaseBean<WechatBuyBean> bean = parser.fromJson((String) result, type);
                if ("0".equals(bean.getCode())) {
                    ToastUtil.show(getApplicationContext(), "发送微信成功");
                } else {
                    ToastUtil.show(getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onFail(Object obj) {
                dismissLoading();
            }
        }, "post", params, "api/Room.Live/recommendWx");
    }

    /**
     * Puts the dialog into its unlocking state. On code 0 it shows the returned wx value; on any
     * other code or a failed request it resets the dialog, with the server message for a non-zero
     * code.
     */
    private void unlockWechat() {
        showLoading();
        wechatDialog.showUnlocking();
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                Gson parser = new Gson();
                Type type = new TypeToken<BaseBean<WechatBuyBean>>() {
                }.getType();
                BaseBean<WechatBuyBean> bean = parser.fromJson((String) result, type);
                if ("0".equals(bean.getCode())) {
                    String wx = bean.getData().getWx();
                    wechatDialog.showWechat(wx);
                } else {
                    wechatDialog.resetUnlock();
                    ToastUtil.show(getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onFail(Object obj) {
                dismissLoading();
                wechatDialog.resetUnlock();
            }
        }, "post", buildUnlockParams(), "api/User.Wx/unlock");
    }

    private HashMap<String, String> buildUnlockParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", toUid);
        return params;
    }

    /**
     * Loads the game list for type "0" or "1". Both types write gameList and mark its first entry
     * selected. Type 0 then fills and shows the picker and sets the bottom margin from its height;
     * type 1 stores the list in gameListType1 and passes it as the other list. An empty or null
     * list stops before either step.
     */
    private void loadGameList(final String type) {
        showLoading();
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                Gson parser = new Gson();
                Type t = new TypeToken<BaseListBean<GameBean>>() {
                }.getType();
                BaseListBean<GameBean> bean = parser.fromJson((String) result, t);
                if ("0".equals(bean.getCode())) {
                    gameList = bean.getData().getList();
                    if (gameList == null || gameList.isEmpty()) {
                        return;
                    }
                    gameList.get(0).setSelect(true);
                    if ("0".equals(type)) {
                        gameDialog.setGameList(gameList);
                        gameDialog.show();
                        gameDialogHeight = measureDialogHeight(gameDialog);
                        if (gameDialogHeight > 0) {
                            adjustBottomMargin(gameDialogHeight);
                        }
                    } else if ("1".equals(type)) {
                        gameListType1 = bean.getData().getList();
                        gameDialog.setOtherGameList(gameList);
                    }
                }
            }

            @Override
            public void onFail(Object obj) {
                dismissLoading();
            }
        }, "post", buildGameListParams(type), "api/Room.Game/lists");
    }

    private HashMap<String, String> buildGameListParams(String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        params.put("type", type);
        return params;
    }

    /**
     * Creates the picker once; its dismiss listener restores the margin only while
     * isUpdateButtomMarginByDismiss is true. If either list is missing, both types are requested
     * again and the type 0 response opens the dialog; otherwise the dialog opens at once. The flag
     * is reset to true at the end, so a later dismiss runs the hook again.
     */
    public void showGameDialog() {
        if (gameDialog == null) {
            gameDialog = new GameSelectDialog(this);
            gameDialog.setOnGameSelectListener(new GameSelectDialog.OnGameSelectListener() {
                @Override
                public void onGameSelected(String gameId) {
                    sendGame(gameId);
                }
            });
            gameDialog.setUserType(userType);
            gameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isUpdateButtomMarginByDismiss) {
                        onGameDialogDismiss();
                    }
                }
            });
        }
        if (gameList == null || gameListType1 == null) {
            loadGameList("0");
            loadGameList("1");
        } else {
            gameDialog.show();
            gameDialogHeight = measureDialogHeight(gameDialog);
            if (gameDialogHeight > 0) {
                adjustBottomMargin(gameDialogHeight);
            }
        }
        isUpdateButtomMarginByDismiss = true;
    }

    /**
     * Sends the chosen game to the peer in this room. The toast shows success on code 0, or the
     * server message otherwise.
     */
    private void sendGame(String gameId) {
        showLoading();
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                Gson parser = new Gson();
                BaseBean bean = parser.fromJson((String) result, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    ToastUtil.show(getApplicationContext(), "发送成功");
                } else {
                    ToastUtil.show(getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onFail(Object obj) {
                dismissLoading();
            }
        }, "post", buildSendGameParams(gameId), "api/Room.Game/send");
    }

    private HashMap<String, String> buildSendGameParams(String gameId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put("room_id", roomId);
        params.put("to_uid", toUid);
        return params;
    }

    /**
     * Accepts the invite identified by log_id; only a non-zero code produces a toast.
     */
    private void agreeGame(SendGameBean data) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("log_id", data.getLog_id());
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                Gson parser = new Gson();
                BaseBean bean = parser.fromJson((String) result, BaseBean.class);
                if (!"0".equals(bean.getCode())) {
                    ToastUtil.show(getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onFail(Object obj) {
                dismissLoading();
            }
        }, "post", params, "api/Room.Game/agree");
    }

    /**
     * Rejects the invite identified by log_id, with the same result handling as agreeGame.
     */
    private void refuseGame(SendGameBean data) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("log_id", data.getLog_id());
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                Gson parser = new Gson();
                BaseBean bean = parser.fromJson((String) result, BaseBean.class);
                if (!"0".equals(bean.getCode())) {
                    ToastUtil.show(getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onFail(Object obj) {
                dismissLoading();
            }
        }, "post", params, "api/Room.Game/refuse");
    }

    /**
     * Measures the dialog's decor view with no size limits and returns its wanted height in
     * pixels, which callers pass to adjustBottomMargin.
     */
    private int measureDialogHeight(Dialog dialog) {
        View view = dialog.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Hook for subclasses to move content above a shown dialog; the base does nothing.
     */
    public void adjustBottomMargin(int bottomHeight) {}

    /**
     * Called on the UI thread with the first remote uid once its first video frame is decoded.
     */
    public void setupRemoteVideo(int uid) {}

    /**
     * Receives matchUser, the peer chosen in getBundleData, from initData.
     */
    public abstract void bindUserInfo(UserBaseBean userBean);

    public abstract void initViews();

    /**
     * initData calls initAnchorView for local user type 2 and initUserView otherwise.
     */
    public abstract void initAnchorView();

    public abstract void initUserView();

    /**
     * Called on each status-1 heartbeat whose surplus time is between 1 and REMAIN_TIME_REMINDER
     * seconds, just before onRemainingTime.
     */
    public abstract void onCloseWarning();

    /**
     * Called on status-1 heartbeats with more than REMAIN_TIME_REMINDER seconds left.
     */
    public abstract void onNormalTimeState();

    /**
     * Receives total_time from each status-1 heartbeat while pageStop is false.
     */
    public abstract void onTotalTimeUpdate(int totalTimeSeconds);

    public abstract void onRemainingTime(int seconds);

    /**
     * Called once, on the first status-1 heartbeat after the server join.
     */
    public void onFirstJoin() {
    }

    /**
     * Runs on the UI thread after the server join returns code 0.
     */
    public void onRefreshPage() {
    }

    /**
     * Called when the gift panel reports a dismissal.
     */
    public void onGiftPanelDismiss() {

    }

    /**
     * Called when the invite dialog closes, or when the game picker closes while
     * isUpdateButtomMarginByDismiss is true.
     */
    public void onGameDialogDismiss() {

    }

}
