/*
 * Owns one room's gift panel, built in code, and plays gifts that arrive. initGiftView must run
 * before showGiftPanel, because it creates the panel views and starts both list loads. Those loads
 * fill the lists asynchronously, so a panel opened before they answer is empty. Balances live in
 * UserPrefs under coinNum and points: send writes them from the server answer, and the balance
 * label reads them back. bindViews must run before playGift, which draws into the bound views.
 */
package com.raldalor.npl.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.sns.bean.BaseBean;
import com.opensource.svgaplayer.SVGAImageView;
import com.raldalor.npl.R;
import com.raldalor.npl.bean.BaseListBean;
import com.raldalor.npl.bean.GiftBean;
import com.raldalor.npl.bean.UserBaseBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.raldalor.nplhx.ApiRepository;
import com.google.gson.Gson;
import cn.raldalor.nplhx.ResultCallback;
import com.google.gson.reflect.TypeToken;
import cn.raldalor.nplhx.UserPrefs;
import live.widget.GiftItemView;
import live.widget.LargeGiftView;

/**
 * The live room's gifts: the panel to send one (coin gifts, or points gifts for an anchor) to the
 * other side of the room, and the playing of arriving gifts in the room's gift views.
 */
public class GiftUtil {
    /**
     * Both callbacks are called without a null check, so a listener must be set before the panel
     * is used.
     */
    public interface GiftListener {
        void onDismiss();

        void onRecharge();
    }

    /**
     * Optional; send checks it for null and hands it the coin value from a successful answer.
     */
    public interface OnCoinUpdateListener {
        void updateCoin(String result);
    }

    private final Activity activity;
    private final String roomId;
    private final String toUid;
    private GiftListener giftListener;
    private OnCoinUpdateListener coinUpdateListener;
    private GiftItemView giftItemView;
    private LargeGiftView largeGiftView;
    private SVGAImageView svgaView;
    private ImageView gifView;
    /**
     * The coin and points lists are each replaced whole on a good load answer; showGiftPanel shows
     * one of them, and getGiftList joins both.
     */
    private final List<GiftBean> gifts = new ArrayList<>();
    private final List<GiftBean> integralGifts = new ArrayList<>();
    private Dialog panel;
    private LinearLayout giftRow;
    private TextView balanceView;
    private TextView rechargeView;
    /**
     * Set on every showGiftPanel and read by send and both refresh methods, so it reflects the
     * most recent opening.
     */
    private boolean payWithPoints;
    /**
     * Compared by identity with each row's tag in showPicked; null means nothing can be sent.
     */
    private GiftBean picked;

    public GiftUtil(Activity activity, String roomId, String toUid) {
        this.activity = activity;
        this.roomId = roomId;
        this.toUid = toUid;
    }

    public void setGiftListener(GiftListener listener) {
        giftListener = listener;
    }

    public void setOnCoinUpdateListener(OnCoinUpdateListener listener) {
        coinUpdateListener = listener;
    }

    public void bindViews(GiftItemView itemView, LargeGiftView largeView, SVGAImageView svgaImageView, ImageView gifImageView) {
        giftItemView = itemView;
        largeGiftView = largeView;
        svgaView = svgaImageView;
        gifView = gifImageView;
    }

    /** Builds the panel and loads both gift lists for it. */
    public void initGiftView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(20, 20, 20, 20);
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        giftRow = new LinearLayout(activity);
        scroll.addView(giftRow);
        root.addView(scroll);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        balanceView = new TextView(activity);
        bar.addView(balanceView);
        rechargeView = new TextView(activity);
        rechargeView.setText("  充值");
        rechargeView.setTextColor(Color.rgb(244, 96, 54));
        rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                giftListener.onRecharge();
            }
        });
        // Zero width with weight 1 gives the recharge label all free space, which pushes the send
        // button to the right end.
        bar.addView(rechargeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(activity);
        send.setText("赠送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
        bar.addView(send);
        root.addView(bar);
        panel = new Dialog(activity);
        panel.setContentView(root);
        // The layout is set after setContentView so the dialog spans the screen width at the
        // bottom.
        panel.getWindow().setGravity(Gravity.BOTTOM);
        panel.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                giftListener.onDismiss();
            }
        });
        // The two lists use different HTTP methods, and each answer writes only its own list.
        loadGifts("post", "api/Room.gift/lists_new", gifts);
        loadGifts("get", "api/Room.Gift/integralGiftList", integralGifts);
    }

    private void loadGifts(String method, String path, final List<GiftBean> into) {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "100");
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // result is cast to String, so the callback must deliver the raw JSON text.
                BaseListBean<GiftBean> bean = new Gson().fromJson((String) result,
                        new TypeToken<BaseListBean<GiftBean>>() {
                        }.getType());
                // Only code "0" with a non-null list replaces the content; any other answer, or
                // onFail, keeps the previous list, which starts empty.
                if (bean != null && "0".equals(bean.getCode()) && bean.getData() != null && bean.getData().getList() != null) {
                    into.clear();
                    into.addAll(bean.getData().getList());
                }
            }

            @Override
            public void onFail(Object obj) {
            }
        }, method, params, path);
    }

    /** The points gifts for an anchor, else the coin gifts; the first is picked. */
    public void showGiftPanel(boolean isAnchor) {
        payWithPoints = isAnchor;
        List<GiftBean> list = isAnchor ? integralGifts : gifts;
        // An empty list, for example before the load answers, leaves nothing picked, so send
        // returns at once.
        picked = list.isEmpty() ? null : list.get(0);
        giftRow.removeAllViews();
        for (final GiftBean gift : list) {
            TextView item = new TextView(activity);
            item.setText(gift.getName() + "\n" + gift.getPrice() + (isAnchor ? "积分" : "金币"));
            item.setGravity(Gravity.CENTER);
            item.setPadding(24, 16, 24, 16);
            // The tag holds the bean itself, so showPicked can find the picked row by identity.
            item.setTag(gift);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    picked = gift;
                    showPicked();
                }
            });
            giftRow.addView(item);
        }
        showPicked();
        // INVISIBLE rather than GONE keeps the weighted space, so the send button stays at the
        // right.
        rechargeView.setVisibility(isAnchor ? View.INVISIBLE : View.VISIBLE);
        if (isAnchor) {
            // Each refresh writes the label only in its own mode, so only the matching balance
            // appears.
            refreshPoints();
        } else {
            refreshCoin();
        }
        panel.show();
    }

    private void showPicked() {
        for (int i = 0; i < giftRow.getChildCount(); i++) {
            View item = giftRow.getChildAt(i);
            // Only the row whose tag is the picked bean is highlighted and all others are cleared,
            // so exactly one highlight remains after a click.
            item.setBackgroundColor(item.getTag() == picked ? Color.rgb(255, 209, 102) : Color.TRANSPARENT);
        }
    }

    /**
     * Unparsable text counts as 0, for example "12.5" gives 12.5 and "abc" gives 0; a null also
     * gives 0, since the NullPointerException from parseDouble is caught.
     */
    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Coin short of the price goes to the recharge; else the gift is sent to the other side. */
    private void send() {
        if (picked == null) {
            return;
        }
        // A local check against the stored balance: a gift priced "50" with coinNum "30" goes to
        // recharge without any request. Points gifts skip this check and leave it to the server.
        if (!payWithPoints && number(picked.getPrice()) > number(UserPrefs.getInstance().getString("coinNum", "0"))) {
            giftListener.onRecharge();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("to_uid", toUid);
        params.put("gift_id", picked.getRequestId());
        params.put("is_integral", payWithPoints ? "1" : "0");
        // One gift per tap.
        params.put("num", "1");
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                BaseBean<Map<String, String>> bean = new Gson().fromJson((String) result,
                        new TypeToken<BaseBean<Map<String, String>>>() {
                        }.getType());
                // On code "0" the answer's points and coin overwrite the stored balances, then
                // both refreshes run, and each writes the label only in its own mode.
                if ("0".equals(bean.getCode())) {
                    UserPrefs.getInstance().put("points", bean.getData().get("points"));
                    refreshCoin(bean.getData().get("coin"));
                    refreshPoints();
                    if (coinUpdateListener != null) {
                        coinUpdateListener.updateCoin(bean.getData().get("coin"));
                    }
                } else if ("1004".equals(bean.getCode()) && !payWithPoints) {
                    giftListener.onRecharge();
                } else {
                    ToastUtil.show(activity, TextUtils.isEmpty(bean.getMsg()) ? "余额不足" : bean.getMsg());
                }
            }

            @Override
            public void onFail(Object obj) {
                // A failed request leaves both balances and the labels as they were.
                ToastUtil.show(activity, "赠送失败");
            }
        }, "post", params, "api/Room.Gift/send");
    }

    public void refreshCoin() {
        if (!payWithPoints) {
            balanceView.setText("金币：" + UserPrefs.getInstance().getString("coinNum", "0"));
        }
    }

    /**
     * The coin is stored even in points mode, but the label changes only in coin mode.
     */
    public void refreshCoin(String coin) {
        UserPrefs.getInstance().putString("coinNum", coin);
        refreshCoin();
    }

    public void refreshPoints() {
        if (payWithPoints) {
            balanceView.setText("积分：" + UserPrefs.getInstance().getString("points", "0"));
        }
    }

    /** The coin gifts, then the points gifts. */
    public List<GiftBean> getGiftList() {
        // Returns a new list on each call, so callers can change it without touching the panel's
        // lists; the beans inside are shared.
        List<GiftBean> all = new ArrayList<>(gifts);
        all.addAll(integralGifts);
        return all;
    }

    /**
     * Shows who sent the gift, then its animation: the unpacked frames when downloaded, else an
     * svga gift's icon in the svga view, a gif in the gif view.
     */
    public void playGift(GiftBean gift, UserBaseBean from) {
        // The sender line is shown before the animation is chosen, so it appears even when no
        // animation plays.
        giftItemView.show(from, gift);
        // A null giftData becomes empty, which matches neither suffix below.
        String data = gift.getGiftData() == null ? "" : gift.getGiftData();
        // A folder set on the bean wins; otherwise it is derived, for example id 7 and
        // ".../rose.svga" give "gift/7_rose" under the files dir.
        String fold = gift.getFilesFold() != null ? gift.getFilesFold()
                : GiftFileUtil.getFilesFold(gift.getRequestId(), data);
        // The folder is checked first, so an unpacked animation plays even for a svga or gif gift;
        // any other suffix without a folder shows only the sender line.
        if (new File(fold).isDirectory()) {
            largeGiftView.play(fold);
        } else if (data.endsWith(".svga")) {
            // For svga the icon, not the svga file, is loaded into the view.
            showFor3s(svgaView, gift.getIcon());
        } else if (data.endsWith(".gif")) {
            // A gif gift uses its giftData itself as the address to load.
            showFor3s(gifView, data);
        }
    }

    private void showFor3s(final ImageView view, String url) {
        // The gift icon resource stands in while loading and when loading fails.
        Glide.with(activity).load(url).placeholder(R.mipmap.icon_live_gift).error(R.mipmap.icon_live_gift).into(view);
        view.setVisibility(View.VISIBLE);
        // The view is hidden again 3000 ms after it was shown.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, 3000);
    }
}
