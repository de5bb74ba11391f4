/*
 * Builds a bottom sheet with one labelled 0..100 slider per beauty level, each seeded from the
 * stored value. A user drag turns the slider position into a 0..1 level. setLevel saves that level
 * and passes it, with the other two current levels, to the listener.
 */
package live.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.raldalor.nplhx.AppPreferences;

/**
 * Three beauty levels (smoothing, whitening, rosiness; each 0..1). A change is applied at once
 * through the listener and stored under blur_level, color_level and red_level, which the live
 * room reads when it opens.
 */
public class BeautyDialog extends Dialog {
    public interface OnBeautyChangeListener {
        void onBeautyChange(float blurLevel, float colorLevel, float redLevel);
    }

    private OnBeautyChangeListener listener;
    /**
     * Current levels, indexed like KEYS, NAMES and DEFAULTS: 0 is smoothing, 1 whitening and 2
     * rosiness. All four arrays must hold three entries, since the loop counts to 3.
     */
    private final float[] levels = new float[3];
    private static final String[] KEYS = {"blur_level", "color_level", "red_level"};
    private static final String[] NAMES = {"磨皮", "美白", "红润"};
    private static final float[] DEFAULTS = {0.5f, 0.5f, 0.1f};

    public BeautyDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(30, 30, 30, 30);
        for (int i = 0; i < 3; i++) {
            // Reads the stored value under the key, passing the matching default as the fallback,
            // so a first opening shows 0.5, 0.5 and 0.1.
            levels[i] = AppPreferences.getInstance().getFloat(KEYS[i], DEFAULTS[i]);
            TextView name = new TextView(context);
            name.setText(NAMES[i]);
            root.addView(name);
            SeekBar bar = new SeekBar(context);
            bar.setMax(100);
            // Level to slider position: 0.1 gives round(10.0) = 10 of the 100 steps.
            bar.setProgress(Math.round(levels[i] * 100));
            // Copied to a final local so the anonymous listener keeps this bar's index rather than
            // the loop counter.
            final int index = i;
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are stored and reported, and programmatic progress changes
                    // are ignored. A drag to 37 becomes level 0.37.
                    if (fromUser) {
                        setLevel(index, progress / 100f);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            root.addView(bar);
        }
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnBeautyChangeListener(OnBeautyChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Saves one level, then reports all three so the listener always gets a full set. With no
     * listener set, the value is still saved.
     */
    private void setLevel(int index, float level) {
        levels[index] = level;
        AppPreferences.getInstance().putFloat(KEYS[index], level);
        if (listener != null) {
            listener.onBeautyChange(levels[0], levels[1], levels[2]);
        }
    }
}
