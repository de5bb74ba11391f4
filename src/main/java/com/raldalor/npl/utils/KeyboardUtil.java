package com.raldalor.npl.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard opens or closes, from the change of its visible frame.
 */
public class KeyboardUtil {
    public interface OnKeyboardChangeListener {
        void keyboardShow(int height);

        void keyboardHide(int height);
    }

    public static void setListener(Activity activity, final OnKeyboardChangeListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                int height = root.getRootView().getHeight() - rect.bottom;
                // A covered part of more than a fifth of the screen is taken for the keyboard.
                boolean show = height > root.getRootView().getHeight() / 5;
                if (show != shown) {
                    shown = show;
                    if (show) {
                        listener.keyboardShow(height);
                    } else {
                        listener.keyboardHide(height);
                    }
                }
            }
        });
    }
}
