/*
 * Runs the login screen. It configures and opens a one-key phone-number authorization page, and it
 * re-binds that page's SMS, WEIXIN and QQ entries whenever the agreement checkbox changes. It then
 * turns any credential it receives into a server login. The one-key path and the third-party path
 * both post to the same loginByThird endpoint, store the returned token and uid, and fetch the app
 * configuration. A background task then saves everything and opens the next screen. Server code
 * 1028 sends either path to a shared revoke dialog, which repeats the login with a "new" or "old"
 * handle.
 */
package cn.raldalor.nplhx;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.common.sns.R;
import com.common.sns.bean.BaseBean;
import com.common.sns.bean.SystemConfigurationBean;
import com.common.sns.bean.UserInfoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swb.npi.common.ad.RevokeDialog;

/**
 * The callbacks write userInfo, systemConfig and sexStatus, and LoadConfigTask reads them later.
 * Because of this, login success must come before loadSystemConfig, and loadSystemConfig must come
 * before the task runs.
 */
public class LoginHelper {
    /**
     * The activity given at construction. It supplies resources, statistics context and toasts,
     * while several click handlers instead look up whichever activity is current at click time.
     */
    public Activity activity;
    /**
     * A flattened, depth-first list of the current window's views, filled by findAllViews. Only
     * positions 21 to 24 are bound, so these indices depend on the exact view tree of the
     * authorization page, including the custom views added in buildAuthUiConfig.
     */
    List<View> views;
    /**
     * Only the third-party revoke dialog sets this to true, and it is never reset here. From then
     * on, every third-party login request in this instance carries a handle chosen by isNewHandle.
     */
    private boolean handleRequired;
    private UserInfoBean userInfo;
    private SystemConfigurationBean systemConfig;
    private RevokeDialog revokeDialog;
    /**
     * The type code sent to the server for third-party login: "0" for WEIXIN, "1" for QQ and "3"
     * for SINA. It is set both when an option is clicked and again in onComplete from the platform
     * that answered.
     */
    private String thirdPartyType;
    private LoadConfigTask configTask;
    private LoadingDialog loadingDialog;
    /**
     * Decides between "new" and "old" for the handle parameter, but only once handleRequired is
     * true.
     */
    private boolean isNewHandle = true;
    Gson jsonParser = new Gson();
    /**
     * useHandle and handleType start off sending no handle. Only the one-key revoke dialog changes
     * them, and onLoginTokenReceived passes them through to loginWithToken.
     */
    private boolean useHandle = false;
    private String handleType = "new";
    /**
     * Defaults to "1", and the config response may overwrite it. LoadConfigTask opens
     * swb.npi.ab.FS when it equals "1" and swb.npi.ab.FV otherwise, unless legacy mode applies.
     */
    private String sexStatus = "1";

    public LoginHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Mirrors the checkbox on the authorization page, driven by event codes 6 and 7. It decides
     * which of the two binding methods may run.
     */
    boolean agreementChecked = false;
    boolean authInProgress = false;
    /**
     * Keeps the last successful one-key token so that the revoke dialog can resend it without
     * reopening the authorization page.
     */
    private String onekeyToken = "";

    /**
     * Applies the custom UI first and then opens the authorization page, because the page is built
     * from whatever config was set at launch. The login result and the page events arrive on two
     * separate listeners.
     */
    public void startOneKeyLogin() {
        authInProgress = false;

        JVerificationInterface.setCustomUIWithConfig(buildAuthUiConfig());
        JVerificationInterface.loginAuth(activity, false, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {

                // Code 6000 is the only result treated as success, as the tracked success event
                // shows. The token in content is saved for retries and sent straight to the
                // server.
                if (code == 6000) {
                    Log.e("LoginHelper", "code=" + code + ",operator=" + operator);
                    onekeyToken = content;
                    onLoginTokenReceived(content);
                    //统计
                    LoginStats.trackEvent("login_onekey_success", activity);
                } else {
                    // Of the failure codes, only 6001 is counted as a statistics event. Every
                    // other non-success code is just logged.
                    if (code == 6001) {
                        //登录授权失败，统计
                        LoginStats.trackEvent("login_onekey_fail", activity);
                    }
                    Log.e("LoginHelper", "登录授权结果回调:code=" + code + ", message=" + content);
                }
            }
        }, new AuthPageEventListener() {
            @Override
            public void onEvent(int code, String message) {
                Log.e("LoginHelper", "授权页事件回调:[onEvent]. [" + code + "]message=" + message);
                // On event 2 the host activity is finished, the agreement flag is cleared, and the
                // options are re-bound so that each one asks for confirmation through an action
                // sheet.
                if (code == 2) {
                    activity.finish();
                    agreementChecked = false;
                    bindLoginOptionsWithDialog();
                } else if (code == 6) {
                    //勾选checkbox
                    agreementChecked = true;

                    // With the checkbox ticked, the options are re-bound to act immediately,
                    // replacing the confirmation dialogs set earlier.
                    bindLoginOptionsDirect();

                    LoginStats.trackEvent("login_agreement_click", activity);
                } else if (code == 7) {
                    //不勾选checkbox
                    agreementChecked = false;
                    // Unticking goes back to the dialog-guarded bindings, so no login starts
                    // without confirmation.
                    bindLoginOptionsWithDialog();
                } else if (code == 8) {

                    LoginStats.trackEvent("login_onekey_click", activity);
                }
            }
        });

        ApiRepository.getInstance().initLogin();
    }


    /**
     * Re-binds the page options so that each one first opens an ActionSheetDialog and only acts
     * when its item 0 is clicked. The method returns at once if the agreement is already ticked,
     * so it cannot replace the direct bindings.
     */
    private void bindLoginOptionsWithDialog() {
        if (agreementChecked) return;

        // The lookup and binding are posted to the main looper, so the view tree is read and
        // listeners are set on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (views != null) {
                    views.clear();
                }
                // The list is rebuilt on every call rather than reused, so the indices reflect the
                // page as it is now. bindLoginOptionsDirect later relies on this list already
                // being filled.
                views = findAllViews();
                // Position 21 is the SMS entry. Its confirmation shows a toast, records the click,
                // opens the phone-login activity by class name with mType 1, and then closes the
                // authorization page.
                views.get(21).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity is looked up at click time so that the action sheet
                        // attaches to the foreground authorization page and not to the helper's
                        // own activity.
                        Activity activity = ActivityStack.getInstance().getCurrentActivity();
                        ActionSheetDialog dialog = new ActionSheetDialog(activity);
                        dialog.addItem(0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Toast.makeText(activity, "切换到短信登录方式", Toast.LENGTH_SHORT).show();
                                //点击事件，统计
                                LoginStats.trackEvent("login_phone_click", LoginHelper.this.activity);

                                Intent mIntent = new Intent();
                                ComponentName componentName = new ComponentName(activity,
                                        "com.raldalor.majiabao.login.activity.VestLoginPhoneActivity");
                                mIntent.putExtra("mType", 1);
                                mIntent.setComponent(componentName);
                                activity.startActivity(mIntent);

                                JVerificationInterface.dismissLoginAuthActivity();
                            }
                        });
                    }
                });
                views.get(22).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                // Position 23 is the WEIXIN entry. The click is counted at once, and the
                // authorization request is sent only after the action sheet item is confirmed.
                views.get(23).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //微信登录，点击事件，统计
                        LoginStats.trackEvent("login_wechat_click", activity);
                        Activity activity = ActivityStack.getInstance().getCurrentActivity();

                        ActionSheetDialog dialog = new ActionSheetDialog(activity);
                        dialog.addItem(0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                // thirdPartyType is set before the request, so a login built from
                                // this attempt carries the right type even if the platform
                                // callback were not to reset it.
                                thirdPartyType = "0";
                                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, authListener);
                            }
                        });
                    }
                });
                // Position 24 is the QQ entry, and it follows the same confirm-then-request
                // pattern as position 23 with type "1".
                views.get(24).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //qq登录，点击事件，统计
                        LoginStats.trackEvent("login_qq_click", activity);

                        Activity activity = ActivityStack.getInstance().getCurrentActivity();
                        ActionSheetDialog dialog = new ActionSheetDialog(activity);
                        dialog.addItem(0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                thirdPartyType = "1";
                                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, authListener);
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * The direct counterpart of bindLoginOptionsWithDialog, used once the agreement is ticked. It
     * returns at once if the flag is false. It does not refresh views, so it reuses the list built
     * by the last dialog-path binding.
     */
    private void bindLoginOptionsDirect() {
        if (!agreementChecked) return;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // The SMS entry opens the phone-login activity with mType 1 and closes the
                // authorization page, with no confirmation step and no click statistic.
                views.get(21).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = ActivityStack.getInstance().getCurrentActivity();
                        Toast.makeText(activity, "切换到短信登录方式", Toast.LENGTH_SHORT).show();

                        Intent mIntent = new Intent();
                        ComponentName componentName = new ComponentName(activity,
                                "com.raldalor.majiabao.login.activity.VestLoginPhoneActivity");
                        mIntent.setComponent(componentName);
                        mIntent.putExtra("mType", 1);
                        activity.startActivity(mIntent);

                        JVerificationInterface.dismissLoginAuthActivity();
                    }
                });
                views.get(22).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                // The WEIXIN and QQ entries go straight to platform authorization. The results
                // arrive in authListener.
                views.get(23).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = ActivityStack.getInstance().getCurrentActivity();
                        thirdPartyType = "0";
                        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, authListener);
                    }
                });
                views.get(24).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = ActivityStack.getInstance().getCurrentActivity();

                        thirdPartyType = "1";
                        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, authListener);
                    }
                });
            }
        });
    }

    /**
     * Gathers every descendant of the current activity's decor view, which is the authorization
     * page while it is shown. The decor view itself is left out.
     */
    public List<View> findAllViews() {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        View decorView = activity.getWindow().getDecorView();
        return collectChildViews(decorView);
    }

    /**
     * Walks the tree in pre-order: each child is added before its own descendants. For decor, then
     * A, then children B and C under A, the result is [A, B, C]. A view that is not a ViewGroup
     * yields an empty list.
     */
    private List<View> collectChildViews(View parent) {
        List<View> viewList = new ArrayList<>();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                viewList.add(child);
                // 递归获取子视图中的子视图
                viewList.addAll(collectChildViews(child));
            }
        }
        return viewList;
    }

    /**
     * Builds the authorization page's look. It places the money tip, the random-count tip, the
     * WEIXIN and QQ icons and two text links as custom views. It also sets the privacy links, the
     * checkbox and its dialog, and a raw video background. The icons and tips appear only when the
     * matching preferences allow it.
     */
    private JVerifyUIConfig buildAuthUiConfig() {
        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();

        ImageView imgMoneyTip = new ImageView(activity);
        imgMoneyTip.setImageResource(com.common.sns.R.mipmap.icon_onekey_money_tip);

        // Sizes in dp are turned into pixels. At density 3.0, 162 by 33 dp becomes 486 by 99 px.
        RelativeLayout.LayoutParams layoutMoneyTipParams =
                new RelativeLayout.LayoutParams(dpToPx(activity, 162), dpToPx(activity, 33));
        layoutMoneyTipParams.topMargin = dpToPx(activity, 330);
        // The left margin is half the screen width in pixels, so the tip begins at the horizontal
        // centre.
        layoutMoneyTipParams.leftMargin = ActivityHelper.getScreenWidth(activity) / 2;
        imgMoneyTip.setLayoutParams(layoutMoneyTipParams);
        // The count shown in the tip comes from preferences, with a fallback value. If it is "0",
        // the tip view is not added at all (see below).
        String randomSum = AppPreferences.getInstance().getString("randSums", "28465");

        //动态显示一键登录随机人数
        final Spanned randomSums =
                Html.fromHtml(activity.getResources().getString(R.string.login_tip_random,
                        randomSum));

        TextView tvTip = new TextView(activity);
        tvTip.setTextColor(activity.getResources().getColor(com.common.sns.R.color.D8D6D5));
        tvTip.setText(randomSums);
        tvTip.setTextSize(13);
        tvTip.setGravity(Gravity.CENTER); // set gravity to center

        RelativeLayout.LayoutParams layoutTipParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutTipParams.topMargin = dpToPx(activity, 170);
        tvTip.setLayoutParams(layoutTipParams);

        ImageView wxImg = new ImageView(activity);
        wxImg.setTag("11");
        wxImg.setImageResource(com.common.sns.R.mipmap.icon_ve_wx);
        RelativeLayout.LayoutParams layoutWxView =
                new RelativeLayout.LayoutParams(dpToPx(activity, 44), dpToPx(activity, 44));
        layoutWxView.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutWxView.setMargins(dpToPx(activity, 100), dpToPx(activity, 530), 0, 0);

        ImageView qqImg = new ImageView(activity);
        qqImg.setTag("12");
        qqImg.setImageResource(com.common.sns.R.mipmap.icon_ve_qq);
        RelativeLayout.LayoutParams layoutQQView =
                new RelativeLayout.LayoutParams(dpToPx(activity, 44), dpToPx(activity, 44));
        layoutQQView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutQQView.setMargins(0, dpToPx(activity, 530), dpToPx(activity, 100), 0);
        // An option counts as enabled only when both its key and appid differ from the "0"
        // default. Only then is the platform registered with them.
        if (!AppPreferences.getInstance().getString("weixin_key", "0").equals("0") && !AppPreferences.getInstance().getString("weixin_appid", "0").equals("0")) {//是否打开微信登录
            wxImg.setVisibility(View.VISIBLE);
            PlatformConfig.setWeixin(AppPreferences.getInstance().getString("weixin_appid", "0"), AppPreferences.getInstance().getString("weixin_key", "0"));
        } else {
            wxImg.setVisibility(View.GONE);
            // With WEIXIN hidden, the QQ icon keeps its right alignment but gets a right margin of
            // half the screen minus half its 44 dp width, which centres it. At 1080 px wide and
            // density 3.0 that is 540 − 66 = 474 px.
            layoutQQView.setMargins(0, dpToPx(activity, 530), ActivityHelper.getScreenWidth(activity) / 2 - dpToPx(activity, 22), 0);
        }
        if (!AppPreferences.getInstance().getString("qq_key", "0").equals("0") && !AppPreferences.getInstance().getString("qq_appid", "0").equals("0")) {//是否打开QQ登录
            qqImg.setVisibility(View.VISIBLE);
            PlatformConfig.setQQZone(AppPreferences.getInstance().getString("qq_appid", "0"), AppPreferences.getInstance().getString("qq_key", "0"));
        } else {
            qqImg.setVisibility(View.GONE);
            // With QQ hidden, the WEIXIN icon is centred the same way from the left. If both are
            // hidden, both margins are changed, but neither icon is visible.
            layoutWxView.setMargins(ActivityHelper.getScreenWidth(activity) / 2 - dpToPx(activity, 22), dpToPx(activity, 530), 0, 0);
        }
        // The registration link uses the backup domain saved in preferences, with a built-in
        // default. The privacy link below always uses the fixed default host, plus the package
        // name.
        String registerUrl = AppPreferences.getInstance().getString("webImBackUpDomain",
                "http://web.protocol.example") + "/protocol/android_register.php?appName="
                + activity.getResources().getString(R.string.app_name);// 注册协议地址
        String strPrivacy = "http://web.protocol.example/protocol/android_privacy.php?appName" +
                "=" + activity.getResources().getString(R.string.app_name) + "&package_name=" + ActivityHelper.getPackageName(activity);// 隐私协议地址

        // The order of this list is the order in which the two agreements are listed in the
        // privacy text.
        List protocolList = new ArrayList<>();
        PrivacyBean priBean = new PrivacyBean("注册协议", registerUrl, "");
        PrivacyBean priPrivacy = new PrivacyBean("隐私政策", strPrivacy, "");
        protocolList.add(priBean);
        protocolList.add(priPrivacy);
        String sloganStr = "并授权" + activity.getString(R.string.app_name) + "获取本机号码。除青少年模式外，\n" +
                "未满18岁不得使用本App";

        // Layout params are attached only after both visibility checks, so any centring margins
        // set above take effect.
        wxImg.setLayoutParams(layoutWxView);
        qqImg.setLayoutParams(layoutQQView);

        // The "13" and "14" tags on these text links, and "11" and "12" on the icons, are not read
        // anywhere here. The click bindings find the views by list position instead.
        TextView textViewPhone = new TextView(activity);
        textViewPhone.setTag("13");
        textViewPhone.setText("其它手机号码登录");
        textViewPhone.setTextColor(activity.getResources().getColor(R.color.C8C6C9));
        textViewPhone.setTextSize(14);
        textViewPhone.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        RelativeLayout.LayoutParams layoutPhoneView =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutPhoneView.setMargins(0, dpToPx(activity, 420), 0, 0);
        textViewPhone.setLayoutParams(layoutPhoneView);

        TextView textViewUnifyLogin = new TextView(activity);
        textViewUnifyLogin.setTag("14");
        textViewUnifyLogin.setText("其他方式登录");
        textViewUnifyLogin.setTextColor(activity.getResources().getColor(R.color.C8C6C9));
        textViewUnifyLogin.setTextSize(14);
        textViewUnifyLogin.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        RelativeLayout.LayoutParams layoutUnifyLoginView =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutUnifyLoginView.setMargins(0, dpToPx(activity, 500), 0, 0);
        textViewUnifyLogin.setLayoutParams(layoutUnifyLoginView);


        // The navigation bar colour is fully transparent, and its title is empty.
        builder.setNavColor(0x00000000);
        builder.setStatusBarTransparent(false);//设置状态栏透明
        builder.setNavText("");
        builder.setNavTextColor(Color.WHITE);
        builder.setNavReturnImgPath("umcsdk_return_bg"); //设置自定义导航返回按钮
        builder.setNavReturnBtnHidden(true);//隐藏返回键
        builder.setNeedCloseAnim(true); //关闭页面时是否需要动画
        builder.setNeedStartAnim(true); //打开页面时是否需要动画

        builder.setLogoWidth(120); // 设置logo宽度（dp）
        builder.setLogoHeight(130);  // 设置logo高度（dp）
        builder.setLogoHidden(false); // 是否隐藏logo

        builder.setNumberColor(Color.WHITE);  // 设置手机号码字体颜色
        builder.setLogBtnText("一键登录");  // 设置登录按钮文字
        builder.setLogBtnTextSize(17);  // 设置登录按钮文字大小
        builder.setLogBtnTextColor(Color.WHITE);  // 设置登录按钮文字颜色
        builder.setLogBtnOffsetY(360);
        builder.setLogBtnImgPath("umcsdk_login_btn_bg"); //设置登录按钮图片
        builder.setPrivacyNameAndUrlBeanList(protocolList);
        builder.setPrivacyWithBookTitleMark(true);              //隐私栏注册协议规范
        builder.setPrivacyUnderlineText(false);                 //隐私栏协议下划线样式
        builder.setPrivacyText("我已阅读并同意", sloganStr);
        builder.setAppPrivacyColor(0xffc8c6c9, 0xffc8c6c9);
        builder.setUncheckedImgPath("umcsdk_uncheck_image");   //自定义checkbox的样式
        builder.setCheckedImgPath("umcsdk_check_image");
        builder.setPrivacyCheckboxSize(14);                     //checkbox的大小
        builder.setSloganTextColor(0xff999999);                 //隐私栏标语文字颜色
        builder.setLogoOffsetY(35);                             // 设置logo Y偏移量  默认top
        builder.setLogoImgPath("umcsdk_login_logo");
        builder.setNumFieldOffsetY(280);                        //设置手机号码栏Y偏移量
        builder.setNumberTextBold(true);
        builder.setSloganOffsetY(280);                          //设置隐私栏标语Y偏移量
        builder.setNumberSize(34);
        builder.setSloganTextSize(12);
        builder.setLogBtnHeight(48);

        builder.setIsPrivacyViewDarkMode(true);//开启协议页黑色模式
        // The agreement checkbox starts unticked, which matches the agreementChecked default of
        // false.
        builder.setPrivacyState(false); // 设置隐私条款默认选中状态
        builder.setNavTransparent(false); // 设置导航栏透明
        builder.setStatusBarHidden(false);
        builder.setNavHidden(false);

        builder.setStatusBarColorWithNav(false);
        builder.setVirtualButtonHidden(true);
        builder.setVirtualButtonTransparent(true);
        builder.setPrivacyVirtualButtonTransparent(true);
        builder.setVirtualButtonColor(0x00000000);

        // The background video is a raw resource, addressed with an android.resource URI made from
        // the package name and the resource id.
        String uri = "android.resource://" + activity.getPackageName() + "/" + R.raw.login_bg;
        builder.setAuthBGVideoPath(uri, "");


        builder.setNavBarDarkMode(false);

        //隐私协议页面
        builder.enablePrivacyCheckDialog(true);//enablePrivacyDialog (是否开启隐私dialog弹窗)
        builder.setPrivacyCheckDialogTitleTextSize(16);//弹窗标题大小
        builder.setPrivacyCheckDialogTitleTextColor(0xff000000);
        builder.setPrivacyCheckDialogContentTextGravity(Gravity.CENTER);
        builder.setPrivacyCheckDialogContentTextSize(13);
        builder.setPrivacyCheckDialoglogBtnTextColor(0xffffffff);
        builder.setPrivacyCheckDialogWidth(360);
        builder.setprivacyCheckDialogGravity(Gravity.BOTTOM);
        builder.setPrivacyCheckDialogLogBtnWidth(210);
        builder.setPrivacyCheckDialogLogBtnHeight(40);
        //tooltips文案
        builder.enableHintToast(true, Toast.makeText(activity, "亲，你要勾选下协议啊", Toast.LENGTH_SHORT));
        builder.setPrivacyTextSize(11);
        builder.setPrivacyCheckboxInCenter(true);
        builder.setPrivacyMarginL(15);
        builder.setPrivacyMarginR(15);
        builder.setPrivacyMarginB(30);
        builder.setPrivacyTextCenterGravity(true);
        builder.setPrivacyCheckboxHidden(false);

        // The click callbacks of these custom views are empty. Their real click handling is
        // attached later through the views list in the binding methods.
        builder.addCustomView(textViewPhone, true, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
            }
        });
        builder.addCustomView(textViewUnifyLogin, true, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
            }
        });
        builder.addCustomView(wxImg, false, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
            }
        });
        builder.addCustomView(qqImg, false, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
            }
        });

        // The random-count tip is added only when the stored count is not "0".
        if (!randomSum.equals("0")) {
            builder.addCustomView(tvTip, false, new JVerifyUIClickCallback() {
                @Override
                public void onClicked(Context context, View view) {
                }
            });
        }
        // The money tip image is added only when isShowLoginTip is exactly "1". Its default of "0"
        // keeps it hidden.
        if (AppPreferences.getInstance().getString("isShowLoginTip", "0").equals("1")) {
            builder.addCustomView(imgMoneyTip, false, new JVerifyUIClickCallback() {
                @Override
                public void onClicked(Context context, View view) {
                }
            });
        }
        return builder.build();
    }

    /**
     * Multiplies by the display density and rounds half up: 44 dp at density 1.5 gives 66.0 + 0.5,
     * which truncates to 66. If the density cannot be read, the dp value is returned unscaled.
     */
    private int dpToPx(Context context, float dp) {
        final float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dp;
        }
        return (int) ((dp * scale) + 0.5f);
    }



    /**
     * Sends the one-key token with the current useHandle and handleType. Before any revoke choice
     * that means no handle.
     */
    public void onLoginTokenReceived(String token) {
        loginWithToken(token, useHandle, handleType);
    }



    //使用 UMAuthListener 接收碎片化登录授权结果回调
    UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
            showLoading();
        }

        // Sets thirdPartyType again from the platform that answered, and stores the raw result map
        // under map_login so that the revoke dialog can resend it later. The login request is
        // built only after that.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            //授权成功的回调
            if (SHARE_MEDIA.QQ.equals(platform)) {
                thirdPartyType = "1";

                LoginStats.trackEvent("login_qq_success", activity);
            } else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                thirdPartyType = "0";

                LoginStats.trackEvent("login_wechat_success", activity);
            } else if (SHARE_MEDIA.SINA.equals(platform)) {
                thirdPartyType = "3";
            }

            //保存第三方登录参数，供重新登录使用
            AppPreferences.getInstance().putMap("map_login", data);
            loginWithThirdParty(data);

        }

        // On error or cancel the loading dialog is closed. The failure is shown and counted only
        // for QQ and WEIXIN.
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            //授权失败的回调
            hideLoading();
            Toast.makeText(activity, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();

            if (SHARE_MEDIA.QQ.equals(platform)) {
                LoginStats.trackEvent("login_qq_fail", activity);
            } else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                LoginStats.trackEvent("login_wechat_fail", activity);
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            //授权取消的回调
            hideLoading();
            Toast.makeText(activity, "已取消", Toast.LENGTH_LONG).show();

            if (SHARE_MEDIA.QQ.equals(platform)) {
                LoginStats.trackEvent("login_qq_cancel", activity);
            } else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                LoginStats.trackEvent("login_wechat_cancel", activity);
            }
        }
    };


    //token一键登录
    private void loginWithToken(String token, boolean sendHandle, String handle) {
        // Builds the one-key login request: type "11", the token as access_token, and the current
        // time in milliseconds as openid. A handle is added only when sendHandle is true.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "11");
        map.put("openid", String.valueOf(System.currentTimeMillis()));
        map.put("access_token", token);

        if (sendHandle) {
            map.put("handle", handle);
        }
        map.put("need_select_sex", "1");

        ResultCallback cb = new ResultCallback() {
            @Override
            public void onFail(Object data) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object data) {
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                // The response string is parsed into a BaseBean of UserInfoBean. Code "0" saves
                // the token and uid and moves on to loadSystemConfig, which keeps the loading
                // dialog open until the chain ends.
                BaseBean<UserInfoBean> bean = jsonParser.fromJson(data.toString(), type);
                if ("0".equals(bean.getCode())) {
                    userInfo = bean.getData();
                    UserPrefs.getInstance().putString("user_token", userInfo.getToken());
                    UserPrefs.getInstance().putString("user_uid", userInfo.getUid());
                    loadSystemConfig();

                } else {
                    // Code 1028 opens the revoke dialog, and any other code shows the server
                    // message. Both of these close the loading dialog.
                    if (bean.getCode().equals("1028")) {
                        showRevokeDialog();
                    } else {

                        hideLoading();
                        Toast.makeText(activity, bean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        ApiRepository.getInstance().request(cb, "post",
                map, "api/User.Account/loginByThird");
    }


    //显示撤回注销申请弹框
    private void showRevokeDialog() {
        // Uses the foreground activity for the dialog. The dialog is created once and shared with
        // the third-party flow, but its listeners are set again on every call, so the most recent
        // flow decides what the buttons do.
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        hideLoading();

        if (revokeDialog == null) {
            revokeDialog = new RevokeDialog(activity,
                    "您是否要撤回注销账号申请？",
                    "该账号注销中,请在15日内不要登录此账号。点击“是”将登录此账号,并撤回注销申请", true);
        }

        revokeDialog.setCanceledOnTouchOutside(false);
        revokeDialog.setNewHandleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                revokeDialog.dismiss();

                // Either button retries with the saved onekeyToken and a handle. The state is
                // stored in fields, so a later onLoginTokenReceived also sends this handle.
                useHandle = true;
                handleType = "new";
                loginWithToken(onekeyToken, useHandle, handleType);
            }
        });

        revokeDialog.setOldHandleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useHandle = true;
                handleType = "old";
                revokeDialog.dismiss();
                loginWithToken(onekeyToken, useHandle, handleType);
            }
        });

        revokeDialog.show();
    }


    //获取app配置参数
    private void loadSystemConfig() {
        // Posts an empty map to getConfig. On code "0" it stores systemConfig, saves the non-empty
        // lists and strings to preferences, and may update sexStatus before starting
        // LoadConfigTask.
        HashMap<String, String> map = new HashMap<>();
        ResultCallback cb = new ResultCallback() {
            @Override
            public void onFail(Object data) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object data) {
                Type type = new TypeToken<BaseBean<SystemConfigurationBean>>() {
                }.getType();
                BaseBean<SystemConfigurationBean> bean = jsonParser.fromJson((String) data, type);
                if ("0".equals(bean.getCode())) {
                    systemConfig = bean.getData();

                    // Each value is saved only when it is present and non-empty, so a missing
                    // field leaves the earlier stored value as it was.
                    if (systemConfig.getProfessions() != null && systemConfig.getProfessions().size() > 0) {
                        AppPreferences.getInstance().putList("professions_data", bean.getData().getProfessions());
                    }
                    if (bean.getData().getHobbys() != null && bean.getData().getHobbys().size() > 0) {
                        AppPreferences.getInstance().putList("hobby_data", bean.getData().getHobbys());
                    }
                    if (!TextUtils.isEmpty(bean.getData().getReply_time_limit())) {
                        AppPreferences.getInstance().putString("reply_time_limit",
                                bean.getData().getReply_time_limit());
                    }

                    if (!TextUtils.isEmpty(bean.getData().getGift_download_delay())) {
                        AppPreferences.getInstance().putString("gift_doneload_delay",
                                bean.getData().getGift_download_delay());
                    }
                    if (!TextUtils.isEmpty(bean.getData().getUser_sex_status())) {
                        // sexStatus is replaced only by a non-empty value. Otherwise it keeps its
                        // "1" default, which sends the user to FS.
                        sexStatus = bean.getData().getUser_sex_status();
                        Log.e("LoginHelper","mSexStatus:"+ sexStatus);
                    }


                    // An AsyncTask instance can execute only once, so each successful config
                    // load runs a new task.
                    configTask = new LoadConfigTask();
                    configTask.execute();

                } else {
                    hideLoading();
                    Toast.makeText(activity, bean.getMsg(), Toast.LENGTH_LONG)
                            .show();
                }
            }
        };
        ApiRepository.getInstance().request(cb, "post",
                map, "api/User.Info/getConfig");
    }



    /**
     * Runs off the main thread: it saves the upgrade info if present, the config and the user
     * info, and turns on auto_login. It then starts the next activity and closes the authorization
     * page. It depends on systemConfig and userInfo already being set.
     */
    private class LoadConfigTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            SystemConfigurationBean.UpgradeBean updateInfo = systemConfig.getUpgrade();
            if (updateInfo != null) {
                AppPreferences.getInstance().saveUpgrade(updateInfo);
            }

            AppPreferences.getInstance().saveSystemConfig(systemConfig);
            UserSession.getInstance().saveUserInfo(userInfo);
            UserPrefs.getInstance().putBoolean("auto_login", true);

            Intent mIntent = new Intent();
            // Legacy mode always opens a.LS. Otherwise sexStatus chooses between FS and FV.
            if (AppPreferences.isLegacyMode()) {
                ComponentName componentName = new ComponentName(activity, "a.LS");
                mIntent.setComponent(componentName);
            } else {
                ComponentName componentName = new ComponentName(activity, "1".equals(sexStatus)
                        ? "swb.npi.ab.FS" : "swb.npi.ab.FV");
                mIntent.setComponent(componentName);
            }

            activity.startActivity(mIntent);
            JVerificationInterface.dismissLoginAuthActivity();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }


    /**
     * Builds the third-party login request from the platform's result map. openid falls back to
     * uid when empty. QQ requests also send the stored QQ appid, and a handle is added once a
     * revoke choice has set handleRequired.
     */
    private void loginWithThirdParty(Map<String, String> data) {

        //显示加载框
        showLoading();

        String openid = "";
        String accessToken = "";
        String uid = "";
        String appId = AppPreferences.getInstance().getString("qq_appid", "0");

        openid = data.get("openid");
        // The token is read under the "accessToken" key of the result map and sent as
        // access_token.
        accessToken = data.get("accessToken");
        uid = data.get("uid");

        HashMap<String, String> map = new HashMap<>();
        map.put("type", thirdPartyType);

        if (TextUtils.isEmpty(openid)) {
            map.put("openid", uid);
        } else {
            map.put("openid", openid);
        }

        if (thirdPartyType == "1") {
            map.put("app_id", appId);
        }

        if (handleRequired) {
            if (isNewHandle) {
                map.put("handle", "new");
            } else {

                map.put("handle", "old");
            }
        }

        map.put("access_token", accessToken);
        map.put("need_select_sex", "1");

        ResultCallback cb = new ResultCallback() {
            @Override
            public void onFail(Object data) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object data) {
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> bean = jsonParser.fromJson(data.toString(), type);
                if ("0".equals(bean.getCode())) {
                    userInfo = bean.getData();
                    UserPrefs.getInstance().putString("user_token", userInfo.getToken());
                    UserPrefs.getInstance().putString("user_uid", userInfo.getUid());
                    loadSystemConfig();

                } else {
                    // Code 1028 opens the revoke dialog for the third-party flow. The rest of the
                    // response handling is the same as in loginWithToken.
                    if (bean.getCode().equals("1028")) {
                        showRevokeDialogForThirdParty();
                    } else {
                        hideLoading();
                        Toast.makeText(activity, bean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        ApiRepository.getInstance().request(cb, "post",
                map, "api/User.Account/loginByThird");
    }


    //显示撤回注销申请对话框
    private void showRevokeDialogForThirdParty() {
        // Sets the shared dialog's buttons to choose isNewHandle, turn on handleRequired, and
        // replay the saved third-party login. Both fields stay set for later attempts in this
        // instance.
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        hideLoading();

        if (revokeDialog == null) {
            revokeDialog = new RevokeDialog(activity,
                    "您是否要撤回注销账号申请？",
                    "该账号注销中,请在15日内不要登录此账号。点击“是”将登录此账号,并撤回注销申请", true);
        }

        revokeDialog.setCanceledOnTouchOutside(false);
        revokeDialog.setNewHandleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revokeDialog.dismiss();

                isNewHandle = true;
                handleRequired = true;
                loginWithSavedThirdParty();
            }
        });

        revokeDialog.setOldHandleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revokeDialog.dismiss();

                isNewHandle = false;
                handleRequired = true;
                loginWithSavedThirdParty();
            }
        });

        revokeDialog.show();
    }

    /**
     * Replays the third-party login from the map saved in onComplete. This needs a successful
     * platform authorization earlier, or there will be no saved map.
     */
    private void loginWithSavedThirdParty() {
        Map<String, String> data = AppPreferences.getInstance().getMap("map_login"); //保存的上一次调用第三方登录的参数
        loginWithThirdParty(data);
    }


    /**
     * The dialog is created once, on whichever activity is current at that moment, and then
     * reused. The isShowing check stops it from being shown twice when onStart and
     * loginWithThirdParty both call this.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(ActivityStack.getInstance().getCurrentActivity());
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    /**
     * Safe to call repeatedly or before any show: it dismisses only a dialog that exists and is
     * showing.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }




}
