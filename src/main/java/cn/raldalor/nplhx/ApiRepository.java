/*
 * Sends the app's HTTP requests through the shared ApiService and turns each reply into a caller
 * callback plus app-wide side effects. request picks GET or POST, and sendGet and sendPost put the
 * stored domain in front of relative paths. Every reply body then goes to handleResponse, which
 * runs handleResultCode before deciding what the caller receives. handleResultCode reacts to the
 * body's code by starting activities, showing dialogs, posting EventBus strings or chaining more
 * requests. The report and first-charge helpers use the same request path, so their replies get
 * the same code handling even though their own callbacks do nothing.
 */
package cn.raldalor.nplhx;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.common.sns.R;
import com.common.sns.bean.BaseBean;
import com.common.sns.bean.ChargeObjBean;
import com.common.sns.bean.FirstChargeBean;
import com.common.sns.bean.FirstChargeObjBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import swb.npi.common.BaseApplication;

/**
 * One shared instance is reached through getInstance. It keeps no per-request state, so concurrent
 * requests do not share data through it.
 */
public class ApiRepository {

    private static ApiRepository instance;

    private Gson jsonParser = new Gson();

    /**
     * Returns the holder's instance. The JVM creates it when SingletonHolder is first initialized,
     * which the first call here triggers, and class initialization makes that creation
     * thread-safe.
     */
    public static ApiRepository getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Matches requestType exactly and case-sensitively: "post" goes to sendPost and "get" to
     * sendGet. Any other value sends nothing and never calls back. parameters must be a
     * HashMap<String, Object>; any other type fails the cast with ClassCastException before a
     * request is built.
     */
    public void request(final ResultCallback callback, String requestType, Object parameters, String api) {
        HashMap<String, Object> params = (HashMap<String, Object>) parameters;

        if ("post".equals(requestType)) {
            sendPost(callback, params, api);
        } else if ("get".equals(requestType)) {
            sendGet(callback, params, api);
        }
    }

    private void sendGet(final ResultCallback callback, HashMap<String, Object> value, String api) {
        // The domain is read from preferences on every call, so a changed apiBackUpDomain applies
        // to the next request without rebuilding the Retrofit service.
        String apiBackUpDomain = AppPreferences.getInstance().getString("apiBackUpDomain", "https://api.backend.example");
        // A relative path gets the domain and a slash in front, e.g. api/user.info/clickPage
        // becomes <domain>/api/user.info/clickPage. A value starting with http is passed through
        // as a full URL, which Retrofit's @Url uses in place of the base URL.
        if (!api.startsWith("http") && !api.startsWith("https")) {
            api = apiBackUpDomain + "/" + api;
        }
        // The call is asynchronous. With Retrofit's Android defaults the callbacks below run on
        // the main thread, which is where handleResultCode later shows dialogs.
        HttpConfig.getApiService().getWithQuery(api, value).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A missing response or body reaches the caller as onFail(null), the same as a
                // read or parse failure. Only onFailure passes a real Throwable.
                if (response != null) {
                    if (response.body() != null) {
                        try {
                            // Reads the whole body at once and decodes it with the platform
                            // default charset, which is UTF-8 on Android. bytes() consumes the
                            // body, so it can be read only once.
                            String result = new String(response.body().bytes());
                            handleResponse(result, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(null);
                        }
                    } else {
                        callback.onFail(null);
                    }
                } else {
                    callback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors and cancellations arrive here with their Throwable. There is no
                // body, so handleResultCode does not run.
                callback.onFail(t);
            }
        });
    }

    /**
     * Uses the same URL rule and reply handling as sendGet. The only difference is that the map is
     * sent as form-encoded fields through postForm.
     */
    private void sendPost(final ResultCallback callback, HashMap<String, Object> value, String api) {
        String apiBackUpDomain = AppPreferences.getInstance().getString("apiBackUpDomain", "https://api.backend.example");
        if (!api.startsWith("http") && !api.startsWith("https")) {
            api = apiBackUpDomain + "/" + api;
        }
        HttpConfig.getApiService().postForm(api, value).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null) {
                    if (response.body() != null) {
                        try {
                            String result = new String(response.body().bytes());
                            handleResponse(result, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(null);
                        }
                    } else {
                        callback.onFail(null);
                    }
                } else {
                    callback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFail(t);
            }
        });
    }

    /**
     * Fire-and-forget GET to clickPage. Both callbacks are empty, but the reply still passes
     * through handleResponse, so a code such as 401 or 1008 in it still navigates. app_open_id is
     * added only when pageType is exactly "nearby".
     */
    public void reportPageClick(String pageType) {
        HashMap<String, Object> value = new HashMap<>();
        value.put("type", pageType);
        if (TextUtils.equals("nearby", pageType)) {
            value.put("app_open_id", BaseApplication.appOpenId);
        }

        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(Object result) {

            }
        }, "get", value, "api/user.info/clickPage");
    }

    /**
     * Uses the same endpoint and empty callbacks as reportPageClick, but sends the target uid as
     * to_uid and never adds app_open_id.
     */
    public void reportUserClick(String pageType, String uid) {
        HashMap<String, Object> value = new HashMap<>();
        value.put("type", pageType);
        value.put("to_uid", uid);

        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(Object result) {

            }
        }, "get", value, "api/user.info/clickPage");
    }

    /**
     * Fire-and-forget GET to appClick carrying type and log_id. Its reply codes are still handled
     * globally by handleResultCode.
     */
    public void reportAppClick(String pageType, String logId) {
        HashMap<String, Object> value = new HashMap<>();
        value.put("type", pageType);
        value.put("log_id", logId);

        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(Object result) {

            }
        }, "get", value, "api/user.info/appClick");
    }

    /**
     * Works like reportAppClick with an extra note field in the same query map.
     */
    public void reportAppClickWithNote(String pageType, String note, String logId) {
        HashMap<String, Object> value = new HashMap<>();
        value.put("type", pageType);
        value.put("log_id", logId);
        value.put("note", note);

        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(Object result) {

            }
        }, "get", value, "api/user.info/appClick");
    }

    /**
     * GET to initlogin with an empty query. The only request data is the Cookie header that
     * HttpConfig's interceptor adds to every call, and the reply matters only for its code side
     * effects.
     */
    public void initLogin() {
        HashMap<String, Object> value = new HashMap<>();
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(Object result) {

            }
        }, "get", value, "api/Home.Domain/initlogin");
    }


    /**
     * Parses only the envelope, as BaseBean<Object>, to read its code, then chooses what the
     * caller gets. With a null callback nothing is parsed and no code is handled. Any exception in
     * parsing or in handleResultCode ends in onFail(null) instead of a success. This includes a
     * missing or non-numeric code, which Integer.parseInt rejects.
     */
    public void handleResponse(String result, ResultCallback callback) {
        if (callback != null) {
            try {
                BaseBean baseBean = new Gson().fromJson(result, new TypeToken<BaseBean<Object>>() {
                }.getType());
                // Runs before the branches below, so dialogs, navigation and events happen before
                // the caller's callback fires.
                handleResultCode(baseBean.getCode(), result);
                // For 401 the caller is never called back. handleResultCode has already cleared
                // the user and opened the login screen, unless that screen was current, and the
                // close_wbsocket string goes out to EventBus subscribers.
                if ("401".equals(baseBean.getCode())) {
                    Log.e("TAG", "=401");
                    EventBus.getDefault().post("close_wbsocket");
                    return;
                } else if ("1004".equals(baseBean.getCode())) {
                    // These three codes still reach onSuccess, but with every occurrence of a
                    // fixed Chinese phrase removed from the raw JSON text. For example, a msg made
                    // only of that phrase becomes an empty string.
                    result = result.replace("余额不足", "");
                    callback.onSuccess(result);
                } else if ("10040".equals(baseBean.getCode())) {
                    result = result.replace("余额不足", "");
                    callback.onSuccess(result);
                } else if ("10041".equals(baseBean.getCode())) {
                    result = result.replace("余额不足", "");
                    callback.onSuccess(result);
                } else if ("1034".equals(baseBean.getCode())) {
                    // Codes 1034 to 1037 and 429 give the caller an empty string instead of the
                    // body. For 1034 to 1037, handleResultCode has already shown a dialog or
                    // posted an event; 429 has no case there.
                    callback.onSuccess("");
                } else if ("1035".equals(baseBean.getCode())) {
                    callback.onSuccess("");
                } else if ("1036".equals(baseBean.getCode())) {
                    callback.onSuccess("");
                } else if ("1037".equals(baseBean.getCode())) {
                    callback.onSuccess("");
                } else if ("429".equals(baseBean.getCode())) {
                    callback.onSuccess("");
                } else {
                    // All other codes, including success, pass the unchanged body, and callers
                    // parse it themselves.
                    callback.onSuccess(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TAG", "解析异常" + e.toString());
                callback.onFail(null);
            }
        }
    }

    /**
     * Maps a numeric code to one side effect, using the application context and the ActivityStack;
     * unknown codes do nothing. Activities are started from the application context, so each
     * intent needs FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from
     * outside an activity. data is the full JSON body, parsed again where a case needs its data or
     * msg.
     */
    public void handleResultCode(String code, String data) {
        switch (Integer.parseInt(code)) {
            case 401:
                // Does nothing when the login screen is already current, so repeated 401 replies
                // neither clear the user again nor restart that screen.
                if ("VestLoginActivity0".equalsIgnoreCase(ActivityStack.getInstance().getTag("CTAG"))) {
                    return;
                }
                // Clears stored user data before opening the login screen.
                // FLAG_ACTIVITY_CLEAR_TASK removes the existing activities, so Back cannot return
                // to them.
                UserPrefs.getInstance().clear(BaseApplication.getInstance());
                ComponentName componentName401 = new ComponentName(BaseApplication.getInstance(), "com.raldalor.majiabao.login.activity.VestLoginActivity");
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setComponent(componentName401);
                BaseApplication.getInstance().startActivity(intent);
                break;

            case 1003:
                // Copies the stored official_accounts value to the clipboard while a tip dialog
                // shows on the current activity.
                String tencentNum = AppPreferences.getInstance().getString("official_accounts", "example_account");

                swb.npi.common.dialog.TipDialog dialog = new swb.npi.common.dialog.TipDialog(ActivityStack.getInstance().getCurrentActivity());
                dialog.setMessage(BaseApplication.getInstance().getString(R.string.apply_for_tencent_number_text), 2);
                dialog.show();
                ClipboardManager manager = (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setText(tencentNum);


                break;
            case 1004:
                Log.d("sdjsadasd", data);

                // Parses the body again with FirstChargeBean as the data type. firstCharge is set
                // only when data is present, and is true only for is_first_charge "1". A null
                // is_first_charge throws, which handleResponse turns into onFail(null). Without
                // data the flag keeps its old value, but the event and the package request still
                // go out.
                FirstChargeBean firstChargeBean = ((BaseBean<FirstChargeBean>) new Gson().fromJson(data, new TypeToken<BaseBean<FirstChargeBean>>() {
                }.getType())).getData();
                boolean isFirstCharge = false;
                if (null != firstChargeBean) {
                    isFirstCharge = firstChargeBean.getIs_first_charge().equals("1");
                }

                if (null != firstChargeBean) {
                    UserState.firstCharge = isFirstCharge;
                }
                EventBus.getDefault().post("close_call_windowmanger");
                requestFirstChargePackages();
                break;
            case 1007:
                // Starts the named activity in a fresh task that replaces the current stack.
                ComponentName componentName = new ComponentName(BaseApplication.getInstance(), "swb.npi.ab.IN");
                Intent intent1 = new Intent();
                intent1.setComponent(componentName);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BaseApplication.getInstance().startActivity(intent1);
                break;
            case 1008:
                Log.e("fwj", "1008选择性别");
                // Returns without navigating when the CTAG tag names either of the two screens
                // checked below.
                String ctag = ActivityStack.getInstance().getTag("CTAG");
                if ("SexSelectionActivity0".equalsIgnoreCase(ctag)) {
                    return;
                }
                if ("EditPersonDataPreActivity0".equalsIgnoreCase(ctag)) {
                    return;
                }
                ComponentName componentName4 = new ComponentName(BaseApplication.getInstance(), "swb.npi.ab.FV");
                Intent intent4 = new Intent();
                intent4.setComponent(componentName4);
                intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BaseApplication.getInstance().startActivity(intent4);

                break;
            case 10040:
                // Both codes chain two POSTs through requestFirstChargeInfo, and the argument
                // becomes the type field of the second request.
                requestFirstChargeInfo("0");
                break;
            case 10041:
                requestFirstChargeInfo("1");
                break;
            case 1039://未填写收款信息
            case 1040://未填写收款信息
                // Both codes lead to the same bank-card dialog.
                showBindCardDialog();
                break;
            case 1034:
                // Only msg is read from the envelope, and it becomes the dialog text.
                BaseBean baseBean1034 = new Gson().fromJson(data, new TypeToken<BaseBean<Object>>() {
                }.getType());
                showPostDialog(baseBean1034.getMsg());
                break;
            case 1035:
                System.out.println("ttttttt------>" + data);
                BaseBean baseBean1035 = new Gson().fromJson(data, new TypeToken<BaseBean<Object>>() {
                }.getType());
                // Types 1 and 2 differ only in which screen tag suppresses the dialog and which
                // activity the dialog opens.
                showAuthDialog(1, baseBean1035.getMsg());
                break;
            case 1036:

                System.out.println("ttttttt1111------>" + data);
                BaseBean baseBean1036 = new Gson().fromJson(data, new TypeToken<BaseBean<Object>>() {
                }.getType());

                System.out.println("ttttttt1111------>" + baseBean1036.getMsg());
                showAuthDialog(2, baseBean1036.getMsg());
                break;
            case 1037:
                // Codes 1037 and 1041 only post string events; whatever EventBus subscriber
                // registers for that string acts on it.
                EventBus.getDefault().post("show_auth_dialog");
                break;
            case 1041:
                EventBus.getDefault().post("connect_reset");
                break;
            default:
                break;
        }

    }

    /**
     * Picks the dialog's host activity. It starts with ActivityStack's current activity and
     * replaces it with the last stacked activity whose local class name contains the top task's
     * class name from its last dot. For a top activity com.example.ui.ChatActivity the key is
     * ".ChatActivity", which matches the local name ui.ChatActivity. A class placed directly in
     * the app package has a local name with no dot, never matches, and the current activity is
     * kept.
     */
    private void showPostDialog(String msg) {
        ActivityManager manager = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the class of the top activity in the first running task. Since Android 5.0,
        // getRunningTasks reports only the caller's own tasks.
        String cmpNameTemp = manager.getRunningTasks(1).get(0).topActivity.getClassName();
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        int start = cmpNameTemp.lastIndexOf(".");
        for (int i = 0; i < ActivityStack.getInstance().getActivities().size(); i++) {
            if (ActivityStack.getInstance().getActivities().get(i).getLocalClassName().contains(cmpNameTemp.substring(start))) {
                activity = ActivityStack.getInstance().getActivities().get(i);
            }
        }

        // Confirming opens the named activity in a new task and dismisses the dialog; cancelling
        // only dismisses it.
        swb.npi.common.dialog.ConfirmDialog dialog = new swb.npi.common.dialog.ConfirmDialog(activity, "温馨提示", msg, "发动态", "取消");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComponentName componentName = new ComponentName(BaseApplication.getInstance(), "swb.npi.ab.GY");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getInstance().startActivity(intent);

                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses the same host-activity lookup as showPostDialog with a fixed message. Confirming opens
     * the named activity in a new task.
     */
    private void showBindCardDialog() {

        ActivityManager manager = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        String cmpNameTemp = manager.getRunningTasks(1).get(0).topActivity.getClassName();
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        int start = cmpNameTemp.lastIndexOf(".");
        for (int i = 0; i < ActivityStack.getInstance().getActivities().size(); i++) {
            if (ActivityStack.getInstance().getActivities().get(i).getLocalClassName().contains(cmpNameTemp.substring(start))) {
                activity = ActivityStack.getInstance().getActivities().get(i);
            }
        }
        swb.npi.common.dialog.ConfirmDialog dialog = new swb.npi.common.dialog.ConfirmDialog(activity, "温馨提示", "您还未绑定银行卡，请添加银行卡", "去绑定", "取消");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComponentName componentName = new ComponentName(BaseApplication.getInstance(), "swb.npi.ab.JC");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getInstance().startActivity(intent);

                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Finds the host activity as showPostDialog does, then shows nothing in two cases. One is when
     * the screen for this type is already current: type 1 checks MyAuthRealActivity0 and any other
     * type MyAuthNameActivity0. The other is when AuthChecker.isAuthenticated returns true.
     */
    private void showAuthDialog(int type, String msg) {
        ActivityManager manager = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        String cmpNameTemp = manager.getRunningTasks(1).get(0).topActivity.getClassName();
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        int start = cmpNameTemp.lastIndexOf(".");
        for (int i = 0; i < ActivityStack.getInstance().getActivities().size(); i++) {
            if (ActivityStack.getInstance().getActivities().get(i).getLocalClassName().contains(cmpNameTemp.substring(start))) {
                activity = ActivityStack.getInstance().getActivities().get(i);
            }
        }

        String ctag = ActivityStack.getInstance().getTag("CTAG");
        if (type == 1) {
            if ("MyAuthRealActivity0".equalsIgnoreCase(ctag)) {
                return;
            }
        } else {
            if ("MyAuthNameActivity0".equalsIgnoreCase(ctag)) {
                return;
            }
        }

        if (AuthChecker.isAuthenticated()) {
            return;
        }

        swb.npi.common.dialog.ConfirmDialog dialog = new swb.npi.common.dialog.ConfirmDialog(activity, "温馨提示", msg, "去认证", "取消");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // type 1 opens one named activity and any other value opens the other.
                ComponentName componentName = new ComponentName(BaseApplication.getInstance(), type == 1 ? "swb.npi.ab.GJ" : "swb.npi.ab.GK");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getInstance().startActivity(intent);

                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * POSTs for first-recharge packages with _rows set to 3 and posts the reply, wrapped in a
     * ChargeObjBean, on EventBus. Failures are dropped. The reply also passes through
     * handleResponse like any other.
     */
    private void requestFirstChargePackages() {
        HashMap<String, Object> value = new HashMap<>();
        value.put("first_recharge", "1");
        value.put("_request_id", "0");
        value.put("_rows", "3");

        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                EventBus.getDefault().post(new ChargeObjBean(result));
            }

            @Override
            public void onFail(Object result) {

            }
        }, "post", value, "api/Wallet.Recharge/package_pd");
    }

    /**
     * Chains two requests. It first fetches the same package list as requestFirstChargePackages,
     * then, only if that succeeds, calls sendFirstChargeInfo with it. A failure at either step
     * posts nothing.
     */
    private void requestFirstChargeInfo(String type) {
        HashMap<String, Object> value = new HashMap<>();
        value.put("first_recharge", "1");
        value.put("_request_id", "0");
        value.put("_rows", "3");

        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                sendFirstChargeInfo(type, new ChargeObjBean(result));
            }

            @Override
            public void onFail(Object result) {

            }
        }, "post", value, "api/Wallet.Recharge/package_pd");
    }

    /**
     * POSTs the type to rechargeFirstVersionInfo and posts one FirstChargeObjBean holding this
     * reply, the type and the earlier packages, so subscribers get both results in one event.
     */
    private void sendFirstChargeInfo(String type, ChargeObjBean chargeObjBean) {
        HashMap<String, Object> value = new HashMap<>();
        value.put("type", type);
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                EventBus.getDefault().post(new FirstChargeObjBean(result, type, chargeObjBean));
            }

            @Override
            public void onFail(Object result) {

            }
        }, "post", value, "api/wallet.Recharge/rechargeFirstVersionInfo");

    }


    /**
     * Holder idiom: instance is built when this class is first initialized, which getInstance
     * triggers.
     */
    static class SingletonHolder {
        private static final ApiRepository instance = new ApiRepository();
    }
}
