/*
 * A bottom popup that shows the anchor's avatar and name with an open button. A tap posts the
 * anchor's uid to api/Room.Guard/open through ApiRepository. On code "0" it stores the returned
 * coin under "coinNum", shows a toast, passes the coin to the optional listener and dismisses. Any
 * other code or a failed request only shows a toast, and the popup stays open for another try.
 */
package live.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.sns.bean.BaseBean;
import com.lxj.xpopup.core.BottomPopupView;
import com.raldalor.npl.R;
import com.raldalor.npl.bean.MatchSuccessInfo;
import com.raldalor.npl.bean.UserBaseBean;
import com.raldalor.npl.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import cn.raldalor.nplhx.ApiRepository;
import com.google.gson.Gson;
import cn.raldalor.nplhx.ResultCallback;
import com.google.gson.reflect.TypeToken;
import cn.raldalor.nplhx.UserPrefs;

/**
 * Opens a guard on the match's anchor (api/Room.Guard/open); the coin left after paying goes to
 * the listener.
 */
public class GuardPopup extends BottomPopupView {
    public interface OnUpdateConnListener {
        void onUpdateConn(String coin);
    }

    /**
     * Chosen once in the constructor, and read both when drawing the popup and when building the
     * request.
     */
    private final UserBaseBean anchor;
    /**
     * Optional. It stays null unless setOnUpdateConnListener is called, and the success path
     * checks for that.
     */
    private OnUpdateConnListener listener;

    public GuardPopup(Context context, MatchSuccessInfo matchInfo) {
        super(context);
        // The receiving user counts as the anchor only when its user type is "2". In every other
        // case, including when neither side is "2", the sending user is used.
        anchor = "2".equals(matchInfo.getToUser().getUser_type()) ? matchInfo.getToUser() : matchInfo.getFromUser();
    }

    public void setOnUpdateConnListener(OnUpdateConnListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_guard;
    }

    @Override
    protected void onCreate() {
        // Both the placeholder and the error image are the default head, so an empty or broken
        // avatar URL still shows a face.
        Glide.with(getContext()).load(anchor.getAvatar()).placeholder(R.mipmap.default_head).error(R.mipmap.default_head)
                .into((ImageView) findViewById(R.id.guard_avatar_img));
        ((TextView) findViewById(R.id.guard_name_tv)).setText(anchor.getNickname());
        findViewById(R.id.guard_open_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGuard();
            }
        });
    }

    private void openGuard() {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", anchor.getUid());
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The raw result is cast to String and parsed with data as a string map, so "coin"
                // is read as text rather than as a number.
                BaseBean<Map<String, String>> bean = new Gson().fromJson((String) result,
                        new TypeToken<BaseBean<Map<String, String>>>() {
                        }.getType());
                if ("0".equals(bean.getCode())) {
                    String coin = bean.getData().get("coin");
                    // The new balance is saved before the listener runs, so a listener that reads
                    // "coinNum" already sees the new value.
                    UserPrefs.getInstance().putString("coinNum", coin);
                    ToastUtil.show(getContext(), "守护开通成功");
                    if (listener != null) {
                        listener.onUpdateConn(coin);
                    }
                    dismiss();
                } else {
                    // A null or empty server message falls back to a fixed text; otherwise the
                    // server's own message is shown.
                    ToastUtil.show(getContext(), TextUtils.isEmpty(bean.getMsg()) ? "金币不足" : bean.getMsg());
                }
            }

            @Override
            public void onFail(Object obj) {
                ToastUtil.show(getContext(), "开通失败");
            }
        }, "post", params, "api/Room.Guard/open");
    }
}
