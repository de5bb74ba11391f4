// Stand-in for the XPopup library's XPopup (a popup window library, not in a reachable
// registry): Builder(context).asCustom(popupView).show() shows the view in a plain Dialog.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {
    public static class Builder {
        public Builder(Context context) {
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            return popupView;
        }
    }
}
