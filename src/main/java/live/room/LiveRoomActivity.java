/*
 * Runs a one-to-one video call screen: the local and remote camera streams are rendered through an
 * RTC engine, mRtcEngine, held by the base class, and the code chooses which stream fills the
 * screen and which sits in a small window. onInitViews first builds the drawer, the chat list and
 * both sets of layout params. onPostCreate then puts the local preview full screen, and
 * setupRemoteVideo, switchVideo, muteVideo and masking events later rebuild both SurfaceViews. Two
 * Runnable tickers share tickerHandler: one counts down the remaining time and the other counts up
 * the call duration, while MainHandler runs short delayed UI restores. EventBus subscribers feed
 * chat text, follow state, points and masking into the views, and the role string userType ("2" or
 * "1") decides most branches.
 */
package live.room;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.raldalor.nplhx.ApiRepository;
import cn.raldalor.nplhx.ResultCallback;
import cn.raldalor.nplhx.AppPreferences;
import cn.raldalor.nplhx.ActivityHelper;
import cn.raldalor.nplhx.UserPrefs;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import com.common.sns.bean.BaseBean;
import com.lxj.xpopup.XPopup;
import com.opensource.svgaplayer.SVGAImageView;
import com.raldalor.npl.R;
import com.raldalor.npl.adapter.GuardAdapter;
import com.raldalor.npl.adapter.LiveMessageAdapter;
import com.raldalor.npl.bean.AddAttentionEvent;
import com.raldalor.npl.bean.LiveIMMsg;
import com.raldalor.npl.bean.MaskingDataBean;
import com.raldalor.npl.bean.MatchSuccessInfo;
import com.raldalor.npl.bean.MessageSocketBean;
import com.raldalor.npl.bean.PopupBean;
import com.raldalor.npl.bean.SocketBaseBean;
import com.raldalor.npl.bean.UserBaseBean;
import com.raldalor.npl.bean.WxRecommendBean;
import com.raldalor.npl.utils.DensityUtil;
import com.raldalor.npl.utils.GiftUtil;
import com.raldalor.npl.utils.LogUtil;
import com.raldalor.npl.utils.TimeLogUtil;
import com.raldalor.npl.utils.KeyboardUtil;
import com.raldalor.npl.utils.ToastUtil;

import io.agora.rtc2.video.BeautyOptions;
import io.agora.rtc2.video.VideoCanvas;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import live.widget.AvatarImageView;
import live.widget.GiftItemView;
import live.widget.LargeGiftView;
import live.widget.MessageListView;
import live.widget.RemainProgressView;
import live.widget.BeautyDialog;
import live.widget.ChatInputDialog;
import live.widget.GuardPopup;

/**
 * Implements ChatInputDialog.OnChatListener so that text typed into the chat dialog arrives in
 * onSendMessage, which posts it to the server.
 */
public class LiveRoomActivity extends LiveBaseActivity implements ChatInputDialog.OnChatListener {
    public static final String TAG = "HN";
    public String CTAG = "VideoLiveWithFaceUAnchorActivity" + "0";
    public String myNickName;
    public String headUrl;
    private String userUid;
    private String userToken;
    private GuardAdapter guardAdapter;
    private int backupPort;
    /**
     * These four are dp values. initPixelSizes converts each one into the matching ...PxValue
     * field, so editing them changes the pixel sizes computed at start-up.
     */
    private int marginSmallPx = 10;
    private int textSizePx = 14;
    private int marginLargePx = 75;
    private int marginMediumPx = 50;
    /**
     * Set in onDestroy. MainHandler checks it and drops any delayed message that arrives after
     * destruction.
     */
    private boolean destroyed;
    /**
     * Written only by keyboardShow. keyboardHide computes its own local value under the same name
     * and does not read this field.
     */
    private int keyboardHeight = 0;
    /**
     * True while the local preview sits in the small window. switchVideo flips it after each swap,
     * and setupRemoteVideo sets it for the non-"2" role.
     */
    private boolean isSmallWindowLocal = false;
    private SurfaceView remoteSurfaceView;
    private LiveIMMsg roomTipMsg;
    private GLSurfaceView glSurfaceView;
    /**
     * Counts up once per TotalTimeTicker run. onTotalTimeUpdate overwrites it with the server
     * value, and the start value of 1 is what onFirstJoin displays first.
     */
    private int totalTimeSeconds = 1;
    private int initialMode = 1;
    private int previewWidth = 1280;
    private int previewHeight = 720;

    private int offsetX = 0;
    private int offsetY = 0;
    private int offsetZ = 0;

    /**
     * Defaults for the beauty filter. loadBeautyLevels overwrites blur, color and red from
     * preferences in onPostCreate, and onResume passes those three to setBeautyEffectOptions.
     */
    private float blurLevel = 0.5f;
    private float colorLevel = 0.5f;
    private float redLevel = 0.1f;

    private float brightnessLevel = 1f;
    private float contrastLevel = 1f;

    private float sharpnessLevel = 0f;
    private float saturationLevel = 0f;
    private ChatInputDialog keyboardDialog;
    private int retryLimit = 3;
    /**
     * Params for the small window: 107x172 dp, aligned right, with a top margin of 84 dp and a
     * right margin of 16 dp. The swap methods give them to either the local or the remote layout,
     * whichever is small.
     */
    private RelativeLayout.LayoutParams localWindowParams;

    private int coinNum;
    private float zoomLevel = 0.0f;
    /**
     * Params for full screen, sized to the screen pixels read in initWindowParams. The swap
     * methods give them to whichever stream is the main view.
     */
    private RelativeLayout.LayoutParams fullScreenParams;
    private int marginMediumPxValue;
    private int marginLargePxValue;
    private int marginSmallPxValue;
    private int textSizePxValue;
    private boolean enableBeauty = true;
    private boolean enableSmallWindow = true;
    private CountDownTimer countDownTimer;
    /**
     * The remote uid saved in setupRemoteVideo. It stays 0 until then, and switchVideo,
     * showLocalFullScreen and the add-view button render this uid.
     */
    private int remoteVideoUid;
    private BeautyDialog beautyDialog;
    private boolean tipShown = false;

    @BindView(R.id.meiyan_img)
    ImageView imgMeiyan;
    @BindView(R.id.switch_camera_img)
    ImageView imgSwitchCamera;
    @BindView(R.id.face_more_img)
    ImageView ivFaceMore;
    @BindView(R.id.keyboard_img)
    ImageView imgKeyBoard;
    @BindView(R.id.send_gift_img)
    ImageView imgSendGift;
    @BindView(R.id.close_img)
    ImageView imgClose;
    @BindView(R.id.iv_user_status)
    ImageView ivUserStatus;
    @BindView(R.id.btn_user_mei_yan)
    ImageView btnUserMeiYan;
    @BindView(R.id.btn_user_switch_camera)
    ImageView btnUserSwitchCamera;
    @BindView(R.id.btn_user_gift_send)
    ImageView btn_user_gift_send;
    @BindView(R.id.nick_name_tv)
    TextView tvNickName;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.total_time_tv)
    TextView tvTotalTime;
    @BindView(R.id.follow_btn)
    ImageView tvFollow;
    @BindView(R.id.gold_lack_tips_tv)
    TextView tvGoldLackTips;
    @BindView(R.id.time_remain_tv)
    TextView tvTimeRemain;
    /**
     * Holds the SurfaceView the local preview renders into. The view is recreated on every swap,
     * and its params switch between full screen and small window.
     */
    @BindView(R.id.local_video_layout)
    FrameLayout localWindowLayout;
    /**
     * Holds the remote SurfaceView. Like the local layout, its child is replaced on every swap.
     */
    @BindView(R.id.remote_video_layout)
    FrameLayout remoteWindowLayout;
    @BindView(R.id.message_rv)
    MessageListView lvMessage;
    @BindView(R.id.buy_wechat)
    TextView tvBuyWechat;
    @BindView(R.id.close_video_cb)
    CheckBox cbLocalVideo;
    @BindView(R.id.user_close_video_cb)
    CheckBox cbUserLocalVideo;
    @BindView(R.id.charge_tv)
    TextView tvCharge;
    @BindView(R.id.bottom_right_layout)
    LinearLayout layoutBottomRight;
    @BindView(R.id.bottom_view)
    LinearLayout llBottom;
    @BindView(R.id.gift_item_view)
    GiftItemView giftItemView;
    @BindView(R.id.large_gift_image_view)
    LargeGiftView giftSurfaceView;
    @BindView(R.id.img_svga)
    SVGAImageView img_svga;
    @BindView(R.id.img_gif)
    ImageView img_gif;
    @BindView(R.id.my_avatar_img)
    ImageView imgMyAvatar;
    @BindView(R.id.time_reamin_progress_bar)
    RemainProgressView pbTimeRemain;
    @BindView(R.id.iv_open_guard)
    ImageView ivOpenGuard;
    @BindView(R.id.tv_compete_guard)
    TextView tvCompeteGuard;
    @BindView(R.id.current_guard_head_img)
    ImageView currentGuardHead;
    @BindView(R.id.btn_add_view)
    Button btnAddView;
    @BindView(R.id.head_img)
    ImageView imgHead;
    @BindView(R.id.rv_guard_recycler)
    RecyclerView mRecyclerGuard;
    /**
     * Overlay shown while masking status is "1" and the remote stream is in the small window.
     */
    @BindView(R.id.rl_small_vague)
    RelativeLayout rlSmallVague;
    /**
     * Container shown while masking status is "1" and the remote stream is full screen. btnTest
     * clears its children.
     */
    @BindView(R.id.addview_container)
    RelativeLayout mAddViewContainer;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.tv_arrow_tips)
    TextView tvArrowTips;
    @BindView(R.id.close_head)
    ImageView closeHead;
    @BindView(R.id.close_video_layout)
    RelativeLayout rlCloseLocakVideo;
    @BindView(R.id.user_count_down_avatar_layout)
    RelativeLayout rlCountDownLayout;
    @BindView(R.id.count_down_avatar_img)
    AvatarImageView countDwonAvatarImg;
    @BindView(R.id.expand_img)
    ImageView imgVideoExpand;
    @BindView(R.id.time_remain_layout)
    RelativeLayout rlTimeRemain;
    @BindView(R.id.rl_btn_contain)
    LinearLayout rlBtnContain;
    /**
     * Despite its id, this is the spinner shown for 2800 ms in place of cbUserLocalVideo while a
     * camera toggle settles.
     */
    @BindView(R.id.user_close_video_cb_hint)
    ProgressBar pbChangeProgress;
    @BindView(R.id.video_shrink_layout)
    RelativeLayout rlLocalVideoShrink;
    @BindView(R.id.local_video_mask_layout)
    RelativeLayout rlLocalVideoMask;
    @BindView(R.id.btn_test)
    ImageView btnTest;
    @BindView(R.id.side_slip_layout)
    RelativeLayout rlSideSlip;
    //滑入侧边侧滑控件
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    /**
     * The backing list that messageAdapter shares. Every add or remove below is followed by
     * notifyDataSetChanged so the list view stays in step.
     */
    private List<LiveIMMsg> messageList;
    private LiveMessageAdapter messageAdapter;
    private int rotationDegrees = 270;
    public List<LiveIMMsg> msgList = new ArrayList<>();
    /**
     * Seconds left in the countdown. RemainTimeTicker shows it and then takes one off on each
     * positive run.
     */
    private int remainSeconds;
    private RemainTimeTicker remainTimeTicker;
    /**
     * Created the first time a ticker starts and bound to that thread's Looper. Both tickers and
     * FinishRunnable run on it, and onDestroy sets it to null.
     */
    private Handler tickerHandler;
    private TotalTimeTicker totalTimeTicker;
    /**
     * Built when the field is initialised, so it runs on the thread that constructs the activity.
     * It handles message codes 9, 10 and 66.
     */
    private MainHandler uiHandler = new MainHandler(this);
    /**
     * The pending close posted when the countdown reaches zero. It is kept so that a later
     * positive tick or onNormalTimeState can remove it.
     */
    private FinishRunnable finishRunnable;
    private int remoteWidthPx;
    private int remoteHeightPx;
    private int rightMarginPx;
    private int topMarginPx;
    private int screenWidthPx;
    private int screenHeightPx;
    /**
     * True after showLocalFullScreen and false after showRemoteFullScreen. roomLiveMasking reads
     * it to choose between rlSmallVague and mAddViewContainer.
     */
    private boolean isSmallWindowRemote = false;
    private KeyboardUtil.OnKeyboardChangeListener keyboardListener = new KeyboardUtil.OnKeyboardChangeListener() {
        @Override
        public void keyboardShow(int height) {
            // While the keyboard is up, the bottom bar and the button column are hidden so the
            // chat dialog is not covered.
            keyboardHeight = height;
            llBottom.setVisibility(View.GONE);
            rlBtnContain.setVisibility(View.GONE);
        }

        @Override
        public void keyboardHide(int height) {
            rlBtnContain.setVisibility(View.VISIBLE);
            // The local keyboardHeight is the root view height minus the bottom of the visible
            // frame. For example, a root height of 2340 px and a visible bottom of 2210 px give
            // 130 px.
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int keyboardHeight = getWindow().getDecorView().getRootView().getHeight() - rect.bottom;
            // First resets the list to a 17 px margin and a 190 dp height, which is the layout
            // used when no game bar is present.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lvMessage.getLayoutParams();
            layoutParams.bottomMargin = 17;
            lvMessage.setLayoutParams(layoutParams);
            lvMessage.setListViewHeight(DensityUtil.getInstance().dp2px(LiveRoomActivity.this, 190));
            // The dialog is dismissed only while it is showing and the activity is alive.
            // Dismissing after the window is gone would fail.
            if (keyboardDialog != null && keyboardDialog.isShowing() && isActivityAlive()) {
                keyboardDialog.dismiss();
            }

            // The default "1" applies when the key is missing. The list is then lifted 70 dp above
            // the local height and shrunk to 100 dp. At density 3 with a local height of 130 px,
            // the margin is 130 + 210 = 340 px.
            String isHasGame = AppPreferences.getInstance().getString("is_show_game", "1");
            if (isHasGame.equals("1")) {
                int bottom = DensityUtil.getInstance().dp2px(LiveRoomActivity.this, 70);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lvMessage.getLayoutParams();
                lp.bottomMargin = keyboardHeight + bottom;
                lvMessage.setLayoutParams(lp);
                lvMessage.setListViewHeight(DensityUtil.getInstance().dp2px(LiveRoomActivity.this, 100));
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag is cleared in onDestroy, so it is true only while this screen exists.
        AppPreferences.getInstance().putBoolean("isVideoLiveRunning", true);
        ApiRepository.getInstance().reportPageClick("videoRoom");
    }

    @Override
    protected void readMatchInfo() {
        // Caches the profile strings after the base class reads the match data. Missing keys give
        // empty strings.
        super.readMatchInfo();
        //初始化从缓存取参数
        myNickName = UserPrefs.getInstance().getString("nickName", "");
        headUrl = UserPrefs.getInstance().getString("user_avator", "");
        userUid = UserPrefs.getInstance().getString("user_uid", "");
        userToken = UserPrefs.getInstance().getString("user_token", "");
        backupPort = AppPreferences.getInstance().getInt("backUpCowPort", 7676);
        // coinNum is parsed as a Double and truncated, so "12.5" becomes 12. An empty value leaves
        // coinNum at 0, and a non-numeric value makes Double.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(UserPrefs.getInstance().getString("coinNum", "")) && !UserPrefs.getInstance().getString("coinNum", "").isEmpty()) {
            coinNum = Double.valueOf(UserPrefs.getInstance().getString("coinNum", "")).intValue();
        }

        mAnchorID = AppPreferences.getInstance().getString("game_anchor_id", "");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        // Set true here and false in onPause.
        AppPreferences.getInstance().putBoolean("is_guide_home_novice", true);
        // Registers the listener above, so keyboardShow and keyboardHide drive the bottom-bar
        // visibility from now on.
        KeyboardUtil.setListener(this, keyboardListener);
        // The order matters. The drawer setup, the message list, and the window layout params are
        // all built here. onPostCreate and every video swap read fullScreenParams and
        // localWindowParams, which stay null until initWindowParams runs.
        initDrawer();
        // This creates messageList and messageAdapter. showRoomTip and receiveTextMessage add
        // to them, so it must run before either one.
        initMessageList();
        glSurfaceView = findViewById(R.id.gl_surface_view);
        initWindowParams();
        initPixelSizes();

        //主播进来，用户的视频关闭
        if (userType.equals("2")) {
            // For role "2" the local mask covers the preview until setupRemoteVideo or
            // onRemoteVideoMuted decides otherwise.
            rlLocalVideoMask.setVisibility(View.VISIBLE);
        } else {
            rlLocalVideoMask.setVisibility(View.GONE);
        }

        // Any tap on btnTest removes every child of the add-view container.
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAddViewContainer.removeAllViews();
            }
        });
    }

    @Override
    public void onInitData() {
        // The guard list starts empty through setNewData(null) and scrolls horizontally with a 30
        // px faded edge.
        guardAdapter = new GuardAdapter();
        guardAdapter.setNewData(null);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerGuard.setLayoutManager(llm);
        mRecyclerGuard.setAdapter(guardAdapter);
        mRecyclerGuard.setHorizontalFadingEdgeEnabled(true);
        mRecyclerGuard.setFadingEdgeLength(30);
        mRecyclerGuard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //滑动RecyclerView时禁止父类滑动
                mRecyclerGuard.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false lets the RecyclerView still handle the scroll itself. The call
                // only stops the parent from stealing the gesture.
                return false;
            }
        });

        // A plain String event. Any EventBus subscriber that takes a String receives
        // "hidden_pause".
        EventBus.getDefault().post("hidden_pause");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The local preview starts full screen with no overlay Z order. showRemoteFullScreen and
        // showLocalFullScreen rebuild both windows once the remote video arrives.
        localWindowLayout.removeAllViews();
        localWindowLayout.setLayoutParams(fullScreenParams);
        SurfaceView localSurfaceView = new SurfaceView(getBaseContext());
        localWindowLayout.addView(localSurfaceView);
        mRtcEngine.setupLocalVideo(new VideoCanvas(localSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        // With the overlay flag false, the full-screen preview stays below any surface that sets
        // it to true.
        localSurfaceView.setZOrderMediaOverlay(false);
        localWindowLayout.setClickable(false);
        // Runs before onResume, so the first setBeautyEffectOptions call uses the stored levels
        // and not only the field defaults.
        loadBeautyLevels();
    }

    private void initMessageList() {
        messageList = new ArrayList<>();
        messageAdapter = new LiveMessageAdapter(this, messageList);
        // The initial height is 100 dp. The keyboard callbacks later switch between 190 dp and 100
        // dp.
        lvMessage.setListViewHeight(DensityUtil.getInstance().dp2px(this, 100));
        lvMessage.setAdapter(messageAdapter);
        lvMessage.setVerticalFadingEdgeEnabled(true);
        lvMessage.setFadingEdgeLength(60);
    }

    /**
     * Only red, blur and color are stored. Each fallback equals its field's initial value.
     */
    private void loadBeautyLevels() {
        redLevel = AppPreferences.getInstance().getFloat("red_level", 0.1f);
        blurLevel = AppPreferences.getInstance().getFloat("blur_level", 0.5f);
        colorLevel = AppPreferences.getInstance().getFloat("color_level", 0.5f);
    }


    private void initPixelSizes() {
        // Each dp field maps to a pixel field, with the same pair pattern for all four.
        marginSmallPxValue = DensityUtil.getInstance().dp2px(getApplicationContext(), marginSmallPx);
        textSizePxValue = DensityUtil.getInstance().dp2px(getApplicationContext(), textSizePx);
        marginLargePxValue = DensityUtil.getInstance().dp2px(getApplicationContext(), marginLargePx);
        marginMediumPxValue = DensityUtil.getInstance().dp2px(getApplicationContext(), marginMediumPx);
    }

    private void initWindowParams() {
        // At density 3 this gives a 321x516 px small window, a right margin of 48 px and a top
        // margin of 252 px.
        remoteWidthPx = DensityUtil.getInstance().dp2px(this, 107);
        remoteHeightPx = DensityUtil.getInstance().dp2px(this, 172);

        rightMarginPx = DensityUtil.getInstance().dp2px(this, 16);
        topMarginPx = DensityUtil.getInstance().dp2px(this, 84);
        //小窗口布局参数
        localWindowParams = new RelativeLayout.LayoutParams(remoteWidthPx, remoteHeightPx);
        localWindowParams.setMargins(0, topMarginPx, rightMarginPx, 0);
        localWindowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Screen pixels come from ActivityHelper, and full screen params take the whole size.
        Point point = ActivityHelper.getScreenSize(this);
        screenWidthPx = point.x;
        screenHeightPx = point.y;
        fullScreenParams = new RelativeLayout.LayoutParams(screenWidthPx, screenHeightPx);
        fullScreenParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    }

    private void initDrawer() {
        // The side panel is sized to the full display so that, when the drawer opens, it covers
        // the screen.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams layoutParams = rlSideSlip.getLayoutParams();
        layoutParams.width = dm.widthPixels;
        layoutParams.height = dm.heightPixels;
        rlSideSlip.setLayoutParams(layoutParams);

        //设置遮罩透明
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        // A factor of 1.0 widens the right drag edge to the full screen width, so a drag from
        // anywhere can move the drawer.
        setDrawerEdgeSize(this, drawerLayout, 1.0f);
        // The drawer starts open at the END side.
        drawerLayout.openDrawer(Gravity.END);
        drawerLayout.setFocusableInTouchMode(false);

        //监听抽屉状态改变事件
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            /**
             * 抽屉滑动时候保证侧滑控件在其他控件的前面
             */
            @Override
            public void onDrawerSlide(View drawerView , float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Raising the sliding child and relaying out on each slide step keeps the panel
                // drawn above its siblings.
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
            }
        });

    }


    @Override
    public void bindUserInfo(UserBaseBean userBaseBean) {
        // The header image loads the avatar URL with a resize query for a 150 px height. The
        // close-screen image loads the URL unchanged, and both fall back to default_head.
        Glide.with(this).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(imgHead);
        Glide.with(this).load(userBaseBean.getAvatar()).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(closeHead);

        tvNickName.setText(userBaseBean.getNickname());
        tvId.setText(getString(R.string.id_number, userBaseBean.getUid()));

    }

    @Override
    public void initAnchorView() {
        tvTotalTime.setVisibility(View.VISIBLE);
        rlCloseLocakVideo.setVisibility(View.GONE);
        MatchSuccessInfo.DataBean data = matchSuccessInfo.getData();
        if (data != null && "1".equals(data.getRelation_attention_anchor())) {
            isFollowed = true;
            tvFollow.setImageResource(R.mipmap.icon_live_attention);
        } else {
            isFollowed = false;
            tvFollow.setImageResource(R.mipmap.icon_live_un_attention);
        }
    }

    @Override
    public void initUserView() {
        // The mirror of initAnchorView, but it reads the follow state from relationAttention and
        // shows the close-video row.
        tvTotalTime.setVisibility(View.GONE);
        rlCloseLocakVideo.setVisibility(View.VISIBLE);
        MatchSuccessInfo.DataBean data = matchSuccessInfo.getData();
        if (data != null && "1".equals(data.getRelationAttention())) {
            isFollowed = true;
            tvFollow.setImageResource(R.mipmap.icon_live_attention);
        } else {
            isFollowed = false;
            tvFollow.setImageResource(R.mipmap.icon_live_un_attention);
        }
    }

    @Override
    public void initViews() {
        // Gives giftUtil the four views it plays gift animations in. The coin update callback is
        // left empty.
        giftUtil.bindViews(giftItemView, giftSurfaceView, img_svga, img_gif);
        giftUtil.setOnCoinUpdateListener(new GiftUtil.OnCoinUpdateListener() {
            @Override
            public void updateCoin(String result) {
            }
        });
    }

    @Override
    public void onCloseWarning() {

        // The check on isShown means repeated warnings do not reset the texts once the tip is
        // visible.
        if (!tvGoldLackTips.isShown()) {
            tvGoldLackTips.setVisibility(View.VISIBLE);
            rlTimeRemain.setVisibility(View.VISIBLE);

            // Role "2" sees the "remind user to charge" text and the remaining time. Other roles
            // see the low-gold text and the charge button.
            if ("2".equals(userType)) {
                tvGoldLackTips.setText(R.string.remain_user_to_charge);
                tvTimeRemain.setVisibility(View.VISIBLE);
                tvCharge.setVisibility(View.GONE);
            } else {
                tvGoldLackTips.setText(R.string.your_gold_lack_tips);
                tvCharge.setVisibility(View.VISIBLE);
                tvTimeRemain.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRemainingTime(int remainingTime) {
        // Each call overwrites the counter with the server value, so the display restarts from
        // that number.
        remainSeconds = remainingTime;
        if (remainTimeTicker == null) {
            remainTimeTicker = new RemainTimeTicker();
        }
        if (tickerHandler == null) {
            tickerHandler = new Handler();
        }
        // The ticker is removed before it is posted so only one chain runs on tickerHandler.
        // Without this, two chains would each take a second off every second.
        tickerHandler.removeCallbacks(remainTimeTicker);
        tickerHandler.post(remainTimeTicker);
    }

    @Override
    public void onTotalTimeUpdate(int totalTime) {
        totalTimeSeconds = totalTime;
        startTotalTimeTicker();
    }

    private void startTotalTimeTicker() {
        if (totalTimeTicker == null) {
            totalTimeTicker = new TotalTimeTicker();
        }
        if (tickerHandler == null) {
            tickerHandler = new Handler();
        }
        // Removing before posting keeps a single count-up chain. Otherwise each extra chain would
        // add one more second per second.
        tickerHandler.removeCallbacks(totalTimeTicker);
        tickerHandler.post(totalTimeTicker);
    }

    /**
     * Last muted state reported for the remote video. switchVideo refuses to swap while it is
     * true, and the swap methods read it to pick an avatar.
     */
    private boolean remoteMuted;

    @Override
    public void onRemoteVideoMuted(int uid, boolean muted) {
        System.out.println("onRemoteUserVideoMuted----------->" + muted);
        remoteMuted = muted;
        // Only role "2" reacts. On mute the mask is shown, and the local stream takes full screen
        // if it was small. On unmute only the mask is hidden and the layout stays.
        if ("2".equals(userType)) {
            if (muted) {
                rlLocalVideoMask.setVisibility(View.VISIBLE);
                if (isSmallWindowLocal) {
                    showLocalFullScreen();
                }
            } else {
                rlLocalVideoMask.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setupRemoteVideo(int remoteUid) {
        Log.e("devlog", "达人端：对方加入视频");
        System.out.println("setupRemoteVideo----------->" + remoteUid);
        remoteVideoUid = remoteUid;
        // Role "2": if the remote side is unmuted, the mask is hidden and the local stream takes
        // full screen with the remote stream small. Other roles: the remote stream takes full
        // screen and the local stream goes small.
        if ("2".equals(userType)) {
            rlLocalVideoMask.setVisibility(View.VISIBLE);
            if (remoteMuted) {
                rlLocalVideoMask.setVisibility(View.VISIBLE);
                if (isSmallWindowLocal) {
                    showLocalFullScreen();
                }
            } else {
                rlLocalVideoMask.setVisibility(View.GONE);

                showLocalFullScreen();
            }
        } else {
            showRemoteFullScreen(remoteUid);
            isSmallWindowLocal = true;
        }
    }

    @Override
    public void onNormalTimeState() {

        // Hides the low-gold tip and the countdown text together.
        tvGoldLackTips.setVisibility(View.GONE);
        rlTimeRemain.setVisibility(View.GONE);

        //停止时间ticker
        if (tickerHandler != null && remainTimeTicker != null) {
            // Setting the ticker to null makes the next onRemainingTime build a new one. The
            // countdown chain and a pending close are removed here; the total-time chain keeps
            // running.
            tickerHandler.removeCallbacks(remainTimeTicker);
            if (finishRunnable != null) {
                tickerHandler.removeCallbacks(finishRunnable);
            }
            remainTimeTicker = null;
        }
    }

    @Override
    public void onRefreshPage() {
        super.onRefreshPage();
        // Each refresh appends another room tip with its own 15 second timer.
        showRoomTip();
        // tvBuyWechat shows only when wxStatus is "2" and nothing has been bought yet. Its label
        // depends on the role.
        if ("2".equals(wxStatus) && !isBuyWx) {
            tvBuyWechat.setVisibility(View.VISIBLE);
        } else {
            tvBuyWechat.setVisibility(View.GONE);
        }

        if ("2".equals(userType)) {
            tvBuyWechat.setText("发送微信");
        } else {
            tvBuyWechat.setText("解锁微信");
        }
    }

    @Override
    public void onFirstJoin() {
        super.onFirstJoin();
        // Only role "2" starts the count-up here. Other roles rely on onTotalTimeUpdate.
        if ("2".equals(userType)) {
            startTotalTimeTicker();
        }
    }



    private void showRoomTip() {
        String texts = AppPreferences.getInstance().getString("roomTips", "");
        // An empty preference shows nothing. Otherwise a type "3" message is appended, and the
        // timer removes that same object after 15000 ms, ticking every 1000 ms with nothing done
        // per tick.
        if (!TextUtils.isEmpty(texts)) {
            roomTipMsg = new LiveIMMsg();
            roomTipMsg.setType("3");
            roomTipMsg.setMessage(texts);
            messageList.add(roomTipMsg);
            messageAdapter.notifyDataSetChanged();
            countDownTimer = new CountDownTimer(15 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    messageList.remove(roomTipMsg);
                    messageAdapter.notifyDataSetChanged();
                    // If the tip was the only entry, the list view is hidden once it is removed.
                    if (messageAdapter.isEmpty()) {
                        lvMessage.setVisibility(View.GONE);
                    }
                }
            };
            countDownTimer.start();
        }
    }

    @OnClick({R.id.remote_video_layout, R.id.local_video_layout, R.id.addview_container})
    public void switchVideo(View view) {

        // Taps do nothing until a remote SurfaceView exists, and nothing while the remote video is
        // muted. Each tap swaps the two windows: with isSmallWindowLocal true, the local stream
        // goes full screen and the flag becomes false.
        if (remoteSurfaceView != null) {
            if (!remoteMuted) {
                if (isSmallWindowLocal) {
                    showLocalFullScreen();
                } else {
                    showRemoteFullScreen(remoteVideoUid);
                }
                isSmallWindowLocal = !isSmallWindowLocal;
            }
        }
    }

    /**
     * This puts the remote video full screen and the local video in the small window.
     * isSmallWindowRemote becomes false, which roomLiveMasking uses to choose the overlay to show.
     */
    private void showRemoteFullScreen(int remoteUid) {
        Log.e("devlog", "11111");
        isSmallWindowRemote = false;
        // Under masking status "1", the blur overlay for the small remote window is hidden, the
        // add-view container and button are shown, and the remote layout stops taking taps.
        if (!TextUtils.isEmpty(maskStatus) && maskStatus.equals("1")) {
            rlSmallVague.setVisibility(View.GONE);
            mAddViewContainer.setVisibility(View.VISIBLE);
            btnAddView.setVisibility(View.VISIBLE);
            remoteWindowLayout.setClickable(false);
        }

        localWindowLayout.removeAllViews();
        localWindowLayout.setLayoutParams(localWindowParams);

        SurfaceView localSurfaceView = new SurfaceView(getBaseContext());
        localWindowLayout.addView(localSurfaceView);
        mRtcEngine.setupLocalVideo(new VideoCanvas(localSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        // The overlay flag lets the small local surface draw above the full-screen remote surface
        // that is added next.
        localSurfaceView.setZOrderMediaOverlay(true);
        localWindowLayout.setClickable(true);

        remoteWindowLayout.removeAllViews();
        remoteWindowLayout.setLayoutParams(fullScreenParams);
        remoteSurfaceView = new SurfaceView(getBaseContext());
        remoteWindowLayout.addView(remoteSurfaceView);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, remoteUid));
        remoteWindowLayout.setClickable(false);

        // While the remote side is muted, the countdown avatar shows this user's own cached
        // avatar. Otherwise it shows the add_view_bg image.
        if (remoteMuted) {
            String avatarUrl = UserPrefs.getInstance().getString("user_avator", "");
            Glide.with(this).load(avatarUrl).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(countDwonAvatarImg);
        } else {
            countDwonAvatarImg.setImageResource(R.mipmap.add_view_bg);
        }

        // The countdown layout follows cbUserLocalVideo, so a closed local camera keeps its cover
        // visible after the swap.
        if (cbUserLocalVideo.isChecked()) {
            rlCountDownLayout.setVisibility(View.VISIBLE);
        } else {
            rlCountDownLayout.setVisibility(View.GONE);
        }

        ivArrow.setVisibility(View.GONE);
        tvArrowTips.setVisibility(View.GONE);
        rlLocalVideoShrink.setVisibility(View.GONE);
    }

    /**
     * Same layout as showRemoteFullScreen but without the mask or avatar handling, and it sets the
     * remote surface's overlay flag to false explicitly. MainHandler calls it for message 9.
     */
    private void showLocalInSmallWindow(int remoteVideoUid) {
        Log.e("devlog", "222222");
        localWindowLayout.removeAllViews();
        localWindowLayout.setLayoutParams(localWindowParams);

        SurfaceView localSurfaceView = new SurfaceView(getBaseContext());
        localWindowLayout.addView(localSurfaceView);
        mRtcEngine.setupLocalVideo(new VideoCanvas(localSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        localSurfaceView.setZOrderMediaOverlay(true);
        localWindowLayout.setClickable(true);

        remoteWindowLayout.removeAllViews();
        remoteWindowLayout.setLayoutParams(fullScreenParams);
        remoteSurfaceView = new SurfaceView(getBaseContext());
        remoteWindowLayout.addView(remoteSurfaceView);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, remoteVideoUid));
        remoteSurfaceView.setZOrderMediaOverlay(false);
        remoteWindowLayout.setClickable(false);


        if (cbUserLocalVideo.isChecked()) {
            rlCountDownLayout.setVisibility(View.VISIBLE);
        } else {
            rlCountDownLayout.setVisibility(View.GONE);
        }
        ivArrow.setVisibility(View.GONE);
        tvArrowTips.setVisibility(View.GONE);
        rlLocalVideoShrink.setVisibility(View.GONE);
    }

    /**
     * The layout is always local small and remote full. isLocalAsMain changes only which surface
     * has the media-overlay flag and therefore which one draws on top where the two overlap.
     */
    private void showSwapedVideo(int remoteVideoUid, boolean isLocalAsMain) {
        Log.e("devlog", "333333");
        localWindowLayout.removeAllViews();
        localWindowLayout.setLayoutParams(localWindowParams);

        SurfaceView localSurfaceView = new SurfaceView(getBaseContext());
        localWindowLayout.addView(localSurfaceView);
        mRtcEngine.setupLocalVideo(new VideoCanvas(localSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        localWindowLayout.setClickable(true);

        remoteWindowLayout.removeAllViews();
        remoteWindowLayout.setLayoutParams(fullScreenParams);
        remoteSurfaceView = new SurfaceView(getBaseContext());
        remoteWindowLayout.addView(remoteSurfaceView);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, remoteVideoUid));
        remoteWindowLayout.setClickable(false);

        // The countdown avatar always shows the cached user avatar here, with live_avatar_bg as
        // the fallback.
        String avatarUrl = UserPrefs.getInstance().getString("user_avator", "");
        Glide.with(this).load(avatarUrl).placeholder(R.mipmap.live_avatar_bg).error(R.mipmap.live_avatar_bg).into(countDwonAvatarImg);

        // With true, the small local preview stays visible above the remote stream. With false,
        // the remote surface is raised, which covers the small local area.
        if (isLocalAsMain) {
            localSurfaceView.setZOrderMediaOverlay(true);
            remoteSurfaceView.setZOrderMediaOverlay(false);
            rlLocalVideoShrink.setVisibility(View.GONE);
        } else {
            localSurfaceView.setZOrderMediaOverlay(false);
            remoteSurfaceView.setZOrderMediaOverlay(true);
        }
    }

    /**
     * This is the inverse of showRemoteFullScreen: the remote video goes into the small window and
     * the local video goes full screen. isSmallWindowRemote becomes true.
     */
    private void showLocalFullScreen() {
        Log.e("devlog", "444444");
        // Under masking status "1", the blur overlay now belongs to the small remote window and
        // the add-view container is hidden.
        isSmallWindowRemote = true;

        if (!TextUtils.isEmpty(maskStatus) && maskStatus.equals("1")) {
            rlSmallVague.setVisibility(View.VISIBLE);
            mAddViewContainer.setVisibility(View.GONE);
        }

        remoteWindowLayout.removeAllViews();

        remoteSurfaceView = new SurfaceView(getBaseContext());
        // The small remote surface needs the overlay flag to draw above the full-screen local
        // surface set up below.
        remoteSurfaceView.setZOrderMediaOverlay(true);
        remoteWindowLayout.setLayoutParams(localWindowParams);
        remoteWindowLayout.addView(remoteSurfaceView);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, remoteVideoUid));
        remoteWindowLayout.setClickable(true);

        localWindowLayout.removeAllViews();
        localWindowLayout.setLayoutParams(fullScreenParams);
        SurfaceView localSurfaceView = new SurfaceView(getBaseContext());
        localWindowLayout.addView(localSurfaceView);
        mRtcEngine.setupLocalVideo(new VideoCanvas(localSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        localSurfaceView.setZOrderMediaOverlay(false);
        localWindowLayout.setClickable(false);
    }

    /**
     * The follow state shown by tvFollow. It is changed by the init views, by the two attention
     * requests and by AddAttentionEvent.
     */
    private boolean isFollowed;

    @OnClick(R.id.follow_btn)
    public void changeAttention() {
        if (isFollowed) {
            cancelAttention();
        } else {
            addAttention();
        }
    }

    /**
     * The response must be a JSON string. The code "0" marks success, any other code shows the
     * server's msg, and a failed request shows add_attention_fail.
     */
    public void addAttention() {
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean baseBean = new Gson().fromJson((String) data, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    ToastUtil.show(getApplicationContext(), R.string.add_attention_success);
                    isFollowed = true;
                    tvFollow.setImageResource(R.mipmap.icon_live_attention);
                } else {
                    ToastUtil.show(getApplicationContext(), baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object data) {
                ToastUtil.show(getApplicationContext(), R.string.add_attention_fail);
            }
        }, "post", buildAttentionParams(), "api/User.Attention/add");
    }

    /**
     * A non-"0" code shows the generic cancel_attention_fail string. A failed request shows
     * nothing and keeps the current state.
     */
    private void cancelAttention() {
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean baseBean = new Gson().fromJson((String) data, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    ToastUtil.show(getApplicationContext(), R.string.cancel_attention_success);
                    isFollowed = false;
                    tvFollow.setImageResource(R.mipmap.icon_live_un_attention);
                } else {
                    ToastUtil.show(getApplicationContext(), R.string.cancel_attention_fail);
                }
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", buildAttentionParams(), "api/User.Attention/del");
    }

    /**
     * Both attention calls send only to_uid, taken from toUid.
     */
    private HashMap<String, String> buildAttentionParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("to_uid", toUid);
        return map;
    }

    @OnClick(R.id.head_img)
    public void onHeadClick () {
        Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("toUid", toUid);
        intent.putExtra("isStartByLiveRoom", true);
        startActivity(intent);
    }

    @OnClick(R.id.btn_add_view)
    public void showLocalVideo () {
        isNewUserMySelft = false;
        showRemoteFullScreen(remoteVideoUid);
    }

    @OnClick(R.id.buy_wechat)
    public void recommendOrBuyWechat () {
        if ("1".equals(userType)) {
            showWechatUnlock("解锁对方的微信");
        } else {
            recommendWechat();
        }
    }

    @OnClick(R.id.charge_tv)
    public void toCharge () {
        if ("1".equals(userType)) {
            showRechargeIfNeeded();
        }
    }

    @OnClick(R.id.face_more_img)
    public void playMoreStatus () {
        if (ivFaceMore.getVisibility() == View.VISIBLE) {
            imgMeiyan.setVisibility(View.VISIBLE);
            imgSwitchCamera.setVisibility(View.VISIBLE);
            ivFaceMore.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.my_avatar_img)
    public void playUserMoreStatus () {
        if (btnUserMeiYan.getVisibility() == View.VISIBLE) {
            btnUserMeiYan.setVisibility(View.INVISIBLE);
            btnUserSwitchCamera.setVisibility(View.INVISIBLE);
        } else {
            btnUserMeiYan.setVisibility(View.VISIBLE);
            btnUserSwitchCamera.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.iv_user_status, R.id.guide_game})
    public void playGame () {
        //游戏状态
        showGameDialog();
    }

    @OnClick({R.id.switch_camera_img, R.id.btn_user_switch_camera})
    public void switchCamera () {
        //切换前后置摄像头
        mRtcEngine.switchCamera();
    }

    @OnClick(R.id.meiyan_img)
    public void addMeiyan () {
        showBeautyDialog();

        llBottom.setVisibility(View.GONE);
        rlBtnContain.setVisibility(View.GONE);
    }

    private void showBeautyDialog() {
        // The dialog is built once and reused. Each change goes straight to the engine, with
        // colorLevel, blurLevel and redLevel passed in that constructor order and 0.3f last.
        if (beautyDialog == null) {
            beautyDialog = new BeautyDialog(this);
            beautyDialog.setOnBeautyChangeListener(new BeautyDialog.OnBeautyChangeListener() {
                @Override
                public void onBeautyChange(float blurLevel, float colorLevel, float redLevel) {
                    mRtcEngine.setBeautyEffectOptions(true, new BeautyOptions(BeautyOptions.LIGHTENING_CONTRAST_NORMAL, colorLevel, blurLevel, redLevel, 0.3f));
                }
            });
            beautyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface view) {
                    rlBtnContain.setVisibility(View.VISIBLE);
                }
            });
        }
        beautyDialog.show();
    }

    @OnCheckedChanged({R.id.close_video_cb, R.id.user_close_video_cb})
    public void muteVideo (CompoundButton buttonView,boolean isChecked){

        // Role "1": checked closes the camera, raises the remote surface over the small preview
        // and mutes the local stream. Unchecked does the reverse. Other roles change only the
        // countdown cover.
        if (userType.equals("1")) {
            if (isChecked) {
                ToastUtil.show(getApplicationContext(),"摄像头已关闭，对方无法看到");
                showSwapedVideo(remoteVideoUid, false);
                rlCountDownLayout.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.show(getApplicationContext(),"摄像头已开启，对方可以看到");
                showSwapedVideo(remoteVideoUid, true);
                rlCountDownLayout.setVisibility(View.GONE);
            }
            mRtcEngine.muteLocalVideoStream(isChecked);
        } else {
            if (isChecked) {
                rlCountDownLayout.setVisibility(View.VISIBLE);
                countDwonAvatarImg.setImageResource(R.mipmap.add_view_bg);
            } else {
                rlCountDownLayout.setVisibility(View.GONE);
            }

        }

        // 切换期间隐藏开关，稍后由 uiHandler 恢复
        cbUserLocalVideo.setVisibility(View.GONE);
        pbChangeProgress.setVisibility(View.VISIBLE);
        // Message 10 brings the checkbox back and hides the spinner after 2.8 s. If the activity
        // is destroyed first, MainHandler drops it.
        uiHandler.sendEmptyMessageDelayed(10, 2800);
    }

    @OnClick({R.id.gift_img, R.id.btn_user_gift_send})
    public void sendGift () {
        // Role "2" opens the anchor variant of the panel. The chat and buttons hide until
        // onGiftPanelDismiss, which restores the list and the button column but not llBottom.
        boolean isAnchor = "2".equals(userType);
        giftUtil.showGiftPanel(isAnchor);
        llBottom.setVisibility(View.GONE);
        lvMessage.setVisibility(View.GONE);
        rlBtnContain.setVisibility(View.GONE);
    }

    @Override
    public void onGiftPanelDismiss () {
        super.onGiftPanelDismiss();
        lvMessage.setVisibility(View.VISIBLE);
        rlBtnContain.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.iv_open_guard)
    public void setOpenGuard () {
        // A new popup is built on each tap. Coin changes it reports are forwarded to giftUtil so
        // the shown balance follows.
        GuardPopup guardDialog = new GuardPopup(this, matchSuccessInfo);
        guardDialog.setOnUpdateConnListener(new GuardPopup.OnUpdateConnListener() {
            @Override
            public void onUpdateConn(String coin) {
                giftUtil.refreshCoin(coin);
            }
        });
        new XPopup.Builder(this).asCustom(guardDialog).show();
    }

    @OnClick(R.id.tv_compete_guard)
    public void setCompeteGuard () {
        HashMap<String, String> map = new HashMap<>();
        // This request targets mCurrentUid, not toUid. Only a non-"0" code produces feedback,
        // showing the server's msg.
        map.put("to_uid", mCurrentUid);

        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataString = data.toString();
                BaseBean baseBean = new Gson().fromJson(dataString, BaseBean.class);
                if (!baseBean.getCode().equals("0")) {
                    ToastUtil.show(getApplicationContext(), baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object data) {

            }
        }, "post", map, "api/Room.Guard/compete");
    }

    @OnClick({R.id.keyboard_img, R.id.send_msg_tv})
    public void openKeyBoard () {
        if (keyboardDialog == null) {
            keyboardDialog = new ChatInputDialog(this);
            keyboardDialog.setOnChatListener(this);
        }
        showKeyboardDialog();

        keyboardDialog.setOnHideListener(new ChatInputDialog.OnHideListener() {
            @Override
            public void onHide() {
                // On hide the soft keyboard is closed and the list returns to the 17 px, 190 dp
                // layout.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rlBtnContain.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lvMessage.getLayoutParams();
                layoutParams.bottomMargin = 17;
                lvMessage.setLayoutParams(layoutParams);
                lvMessage.setListViewHeight(DensityUtil.getInstance().dp2px(LiveRoomActivity.this, 190));
            }
        });

        keyboardDialog.setOnBottomChangeListener(new ChatInputDialog.OnBottomChangeListener() {
            @Override
            public void onBottomChange(int chatBottom) {
                // Same rule as keyboardHide, but using the dialog's reported bottom. For example,
                // a chatBottom of 600 px at density 3 gives a bottom margin of 810 px.
                String isHasGame = AppPreferences.getInstance().getString("is_show_game", "1");
                if (isHasGame.equals("1")) {
                    int bottom = DensityUtil.getInstance().dp2px(LiveRoomActivity.this, 70);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lvMessage.getLayoutParams();
                    lp.bottomMargin = chatBottom + bottom;
                    lvMessage.setLayoutParams(lp);
                    lvMessage.setListViewHeight(DensityUtil.getInstance().dp2px(LiveRoomActivity.this, 100));
                }
            }
        });
    }

    private void showKeyboardDialog () {
        if (keyboardDialog != null) {
            Display d = getWindowManager().getDefaultDisplay();
            // The dialog window is widened to the display width before it is shown.
            WindowManager.LayoutParams lp = keyboardDialog.getWindow().getAttributes();
            lp.width = d.getWidth();
            keyboardDialog.getWindow().setAttributes(lp);
            keyboardDialog.show();
            // After 150 ms, message 66 toggles the soft keyboard, so input opens once the dialog
            // window is attached.
            uiHandler.sendEmptyMessageDelayed(66, 150);
        }
    }

    @OnClick({R.id.close_img, R.id.iv_exit})
    public void leaveRoom () {
        // Exit is handed to the base class, which decides how the call ends.
        onExitRequested();
    }

    private HashMap<String, String> buildSendTextParams(String msg) {
        // The body carries room_id, to_uid and the text, in the form the sendText endpoint reads.
        HashMap<String, String> map = new HashMap<>();
        map.put("room_id", roomId);
        map.put("to_uid", toUid);
        map.put("message", msg);
        return map;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveTextMessage (SocketBaseBean < MessageSocketBean > mts){

        MessageSocketBean messageSocketBean = mts.getData();
        MessageSocketBean.DataBean dataBean = messageSocketBean.getData();

        if (roomId.equals(dataBean.getRoom_id()) && !"topic".equals(dataBean.getType())) {

            LiveIMMsg imMsg = new LiveIMMsg();
            String fromId = messageSocketBean.getFromUser().getUid();
            LogUtil.d("receiveTextMessage()", dataBean.getRoom_id() + "=dataBean.getRoom_id()");
            LogUtil.d("receiveTextMessage()", toUid + "=toUid");
            LogUtil.d("receiveTextMessage()", fromId + "=fromId");

            imMsg.setType("1");
            imMsg.setIs_svip(messageSocketBean.getFromUser().getIs_svip());
            imMsg.setIs_vip(messageSocketBean.getFromUser().getIs_vip());
            imMsg.setLevel(messageSocketBean.getFromUser().getLevel());
            imMsg.setUser_type(messageSocketBean.getFromUser().getUser_type());

            imMsg.setName(messageSocketBean.getFromUser().getNickname());
            imMsg.setMessage(dataBean.getMsg());
            messageList.add(imMsg);
            messageAdapter.notifyDataSetChanged();
        }
        if (!lvMessage.isShown()) {
            lvMessage.setVisibility(View.VISIBLE);
        }
        // Scrolls to the last entry. With an empty list the index is -1.
        lvMessage.setSelection(messageList.size() - 1);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWxSellMessage (WxRecommendBean wxRecommendBean){
        showWechatUnlock("对方向你发来她的个人微信");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveGetIntegral (PopupBean popupBean){
        // Acts only when the type is not empty and popup_type is "u_points". It stores
        // anchor_points under "points" and then tells giftUtil to refresh.
        if (!TextUtils.isEmpty(popupBean.getType()) && TextUtils.equals("u_points", popupBean.getData().getPopup_type())) {
            UserPrefs.getInstance().put("points", popupBean.getData().getAnchor_points());
            giftUtil.refreshPoints();
        }
    }

    // 通过反射扩大右侧抽屉的拖拽边缘
    private void setDrawerEdgeSize (Activity activity, DrawerLayout drawerLayout,
                                    float displayWidthPercentage){
        // Reads DrawerLayout's private mRightDragger and its mEdgeSize through reflection and sets
        // the edge to the larger of the current size and width times the percentage. On a 1080 px
        // screen with 1.0 this is 1080. Any lookup or access exception is swallowed, leaving the
        // default edge.
        if (activity == null || drawerLayout == null) {
            return;
        }
        try {
            Field mRightDraggerField = drawerLayout.getClass().getDeclaredField("mRightDragger");
            mRightDraggerField.setAccessible(true);
            ViewDragHelper mRightDragger = (ViewDragHelper) mRightDraggerField.get(drawerLayout);
            Field mEdgeSizeField = mRightDragger.getClass().getDeclaredField("mEdgeSize");
            mEdgeSizeField.setAccessible(true);
            int mEdgeSize = mEdgeSizeField.getInt(mRightDragger);
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(point);
            mEdgeSizeField.setInt(mRightDragger, Math.max(mEdgeSize, (int) (point.x * displayWidthPercentage)));
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public void onSendMessage (String message){
        // On code "0" the dialog is told the send succeeded. Other codes show the server msg, and
        // a failed request shows nothing.
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean baseBean = new Gson().fromJson((String) data, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    keyboardDialog.onSendSuccess();
                } else {
                    ToastUtil.show(getApplicationContext(), baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", buildSendTextParams(message), "api/Room.message/sendText");
    }

    @Override
    public boolean isActivityAlive () {
        // Alive means neither destroyed nor finishing. keyboardHide checks this before dismissing
        // the dialog.
        return !isDestroyed() && !isFinishing();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume with the field values. The result is only logged.
        boolean beautyEnabled = mRtcEngine.setBeautyEffectOptions(true, new BeautyOptions(BeautyOptions.LIGHTENING_CONTRAST_NORMAL, colorLevel, blurLevel, redLevel, 0.3f));
        Log.e("devlog", "达人端美颜开启：" + beautyEnabled);
    }

    @Override
    public void onPause () {
        super.onPause();
        // Resets the flag that onInitViews set, so it is true only while this screen is in the
        // foreground.
        AppPreferences.getInstance().putBoolean("is_guide_home_novice", false);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Set after super so that MainHandler drops later messages. uiHandler's queue itself is
        // not cleared here.
        destroyed = true;
        EventBus.getDefault().post("is_upload_log");
        AppPreferences.getInstance().putBoolean("isVideoLiveRunning", false);
        LogUtil.i(TAG,"onDestroy");
        // Stops both tickers and any pending close, then cancels the room-tip timer.
        removeHandler();
        cancelTimer();
    }

    private void removeHandler() {
        if (tickerHandler != null) {
            // A null token clears every callback on tickerHandler: both tickers and any pending
            // FinishRunnable. This stops a finish() that would otherwise fire after destruction.
            tickerHandler.removeCallbacksAndMessages(null);
            tickerHandler = null;
        }
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Runs once per second while remainSeconds is positive, updating the progress bar and, for
     * role "2", the m:ss text.
     */
    private class RemainTimeTicker implements Runnable {
        @Override
        public void run() {
            if (remainSeconds > 0) {
                // For example, 125 seconds gives 2 minutes and 5 seconds before formatting.
                int min = remainSeconds / 60;
                int sec = remainSeconds % 60;
                // Progress is measured against the REMAIN_TIME_REMINDER window of 300 seconds. For
                // example, 240 seconds left gives (300 - 240) / 300 * 100 = 20. The result stays within 0..100 only while
                // remainSeconds is between 0 and 300.
                float time = (REMAIN_TIME_REMINDER - remainSeconds) / (float) REMAIN_TIME_REMINDER * 100;
                String text = getString(R.string.time_remain, min, sec);

                pbTimeRemain.setProgress(time);
                pbTimeRemain.invalidate();

                if ("2".equals(userType)) {
                    tvTimeRemain.setText(text);
                }
                // Counts down and reschedules one second later. Removing first keeps a single
                // pending run of this ticker.
                remainSeconds--;
                tickerHandler.removeCallbacks(this);
                tickerHandler.postDelayed(this, 1000);

                // A positive tick cancels any close already scheduled, so the grace-period close
                // happens only once the count has reached zero.
                if (finishRunnable != null) {
                    tickerHandler.removeCallbacks(finishRunnable);
                }

            } else if (tickerHandler != null) {
                // When the count reaches zero, the activity finishes after a 10 second grace
                // period. A later tick with positive seconds, or onNormalTimeState, removes this
                // runnable before it fires.
                finishRunnable = new FinishRunnable();
                tickerHandler.postDelayed(finishRunnable, 10 * 1000);
            }
        }
    }

    /**
     * Closes the activity when the countdown grace period ends.
     */
    private class FinishRunnable implements Runnable {
        @Override
        public void run() {
            finish();
        }
    }

    /**
     * Counts up without limit, formatting totalTimeSeconds each second, until removeHandler clears
     * the handler.
     */
    private class TotalTimeTicker implements Runnable {

        @Override
        public void run() {
            String text = TimeLogUtil.getInstance().formatTime(totalTimeSeconds);
            tvTotalTime.setText(text);
            totalTimeSeconds++;
            tickerHandler.removeCallbacks(this);
            tickerHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Holds the activity through a SoftReference and runs nothing once the reference is cleared or
     * destroyed is true. As an inner class, its branches act on the enclosing activity directly.
     */
    private class MainHandler extends Handler {
        private SoftReference<LiveRoomActivity> activityRef;

        public MainHandler(LiveRoomActivity activity) {
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activityRef.get() != null && !activityRef.get().destroyed) {
                // Code 9 rebuilds the layout with the local stream small. Code 10 restores the
                // camera checkbox. Code 66 toggles the soft keyboard.
                switch (msg.what) {
                    case 9:
                        showLocalInSmallWindow(remoteVideoUid);
                        break;
                    case 10:
                        cbUserLocalVideo.setVisibility(View.VISIBLE);
                        pbChangeProgress.setVisibility(View.GONE);
                        break;
                    case 66:
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAddAttentionStatus (AddAttentionEvent attentionEvent){
        // Keeps the follow icon in step when the follow state is changed on another screen.
        if (attentionEvent.isHasAttention()) {
            isFollowed = true;
            tvFollow.setImageResource(R.mipmap.icon_live_attention);
        } else {
            isFollowed = false;
            tvFollow.setImageResource(R.mipmap.icon_live_un_attention);
        }
    }

    /**
     * Holds the status "1" once roomLiveMasking receives it. showRemoteFullScreen and
     * showLocalFullScreen read it to decide which masking views to show.
     */
    private String maskStatus;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void roomLiveMasking (MaskingDataBean maskingSocketBean){
        LogUtil.d("roomLiveMasking()", maskingSocketBean.getData().getStatus() + "maskingSocketBean.getStatus()");
        LogUtil.d("roomLiveMasking()", isSmallWindowLocal + "isSmallWindowLocal");

        // Status "1" records the mask and shows the overlay that matches the current layout,
        // chosen by isSmallWindowRemote. Any other status hides both overlays.
        if (!TextUtils.isEmpty(maskingSocketBean.getData().getStatus()) && maskingSocketBean.getData().getStatus().equals("1")) {
            maskStatus = maskingSocketBean.getData().getStatus();
            if (isSmallWindowRemote) {
                rlSmallVague.setVisibility(View.VISIBLE);
            } else {
                mAddViewContainer.setVisibility(View.VISIBLE);
            }
        } else {
            mAddViewContainer.setVisibility(View.GONE);
            rlSmallVague.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_live_with_faceu_anchor;
    }

    @Override
    public void adjustBottomMargin(int margin) {

    }

    @Override
    public void onGameDialogDismiss() {

    }

}
