/*
 * Shows a bottom sheet of games in two rows and reports the chosen game's id. Each item view
 * carries its GameBean as its tag, so the views are the only store of the lists. games() rebuilds
 * the full list from both rows, a tap flags the tapped bean alone and repaints, and the send
 * button hands the first flagged game to the listener. Filling a row flags nothing itself, but a
 * flag a bean already carries when passed in is kept.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldalor.npl.bean.GameBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The games to invite the other side to: the picked one (the first, unless another is tapped) is
 * sent with the invite button.
 */
public class GameSelectDialog extends Dialog {
    public interface OnGameSelectListener {
        void onGameSelected(String gameId);
    }

    private final TextView titleView;
    private final LinearLayout gameRow;
    private final LinearLayout otherRow;
    private OnGameSelectListener listener;

    public GameSelectDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(30, 30, 30, 30);
        titleView = new TextView(activity);
        root.addView(titleView);
        gameRow = new LinearLayout(activity);
        root.addView(gameRow);
        otherRow = new LinearLayout(activity);
        root.addView(otherRow);
        Button send = new Button(activity);
        send.setText("发送邀请");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Walks the first row, then the other row, and stops at the first flagged game.
                // With nothing flagged or no listener, the tap does nothing and the dialog stays
                // open.
                for (GameBean game : games()) {
                    if (game.isSelect() && listener != null) {
                        dismiss();
                        listener.onGameSelected(game.getId());
                        return;
                    }
                }
            }
        });
        root.addView(send);
        setContentView(root);
        // Pins the window to the bottom edge and stretches it to full width.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnGameSelectListener(OnGameSelectListener listener) {
        this.listener = listener;
    }

    public void setUserType(String userType) {
        titleView.setText("2".equals(userType) ? "邀请用户一起玩游戏" : "邀请主播一起玩游戏");
    }

    public void setGameList(List<GameBean> list) {
        fill(gameRow, list);
    }

    public void setOtherGameList(List<GameBean> list) {
        fill(otherRow, list);
    }

    private void fill(LinearLayout row, List<GameBean> list) {
        // Earlier items of this row are dropped, so their beans leave games() and no longer count
        // for selection.
        row.removeAllViews();
        for (final GameBean game : list) {
            TextView item = new TextView(getContext());
            item.setText(game.getName());
            item.setPadding(20, 20, 20, 20);
            item.setTag(game);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (GameBean other : games()) {
                        // Compares by reference across both rows, so only the tapped bean ends up
                        // flagged, even if another bean has an equal id.
                        other.setSelect(other == game);
                    }
                    showSelection();
                }
            });
            row.addView(item);
        }
        // Repaints at once, so flags the beans arrived with show straight away.
        showSelection();
    }

    private List<GameBean> games() {
        List<GameBean> games = new ArrayList<>();
        for (LinearLayout row : new LinearLayout[]{gameRow, otherRow}) {
            for (int i = 0; i < row.getChildCount(); i++) {
                games.add((GameBean) row.getChildAt(i).getTag());
            }
        }
        return games;
    }

    private void showSelection() {
        for (LinearLayout row : new LinearLayout[]{gameRow, otherRow}) {
            for (int i = 0; i < row.getChildCount(); i++) {
                View item = row.getChildAt(i);
                // Flagged items get a yellow background, and all others are cleared, which removes
                // the previous highlight.
                item.setBackgroundColor(((GameBean) item.getTag()).isSelect() ? Color.rgb(255, 209, 102) : Color.TRANSPARENT);
            }
        }
    }
}
