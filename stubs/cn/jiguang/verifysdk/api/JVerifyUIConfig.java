// Stand-in for the one-key sign-in SDK (a sign-in service, not rebuilt; see JVerificationInterface):
// the auth page's configuration. AuthPageActivity reads the values it lays out; the rest are kept.
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {
    final Map<String, Object> values;
    final List<PrivacyBean> privacyBeans;
    final List<CustomView> customViews;
    final Toast hintToast;

    private JVerifyUIConfig(Builder builder) {
        values = builder.values;
        privacyBeans = builder.privacyBeans;
        customViews = builder.customViews;
        hintToast = builder.hintToast;
    }

    Object get(String key, Object defValue) {
        Object value = values.get(key);
        return value == null ? defValue : value;
    }

    static class CustomView {
        final View view;
        final boolean finishFlag;
        final JVerifyUIClickCallback callback;

        CustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            this.view = view;
            this.finishFlag = finishFlag;
            this.callback = callback;
        }
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private List<PrivacyBean> privacyBeans = new ArrayList<>();
        private final List<CustomView> customViews = new ArrayList<>();
        private Toast hintToast;

        /**
         * Every setter only stores its value under its own name. The page reads just the keys it
         * lays out, so sizes, offsets, status bar, virtual button and privacy dialog settings have
         * no effect in this stub, unlike the SDK, which applies them to its page.
         */
        private Builder set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setNavColor(int value) {
            return set("navColor", value);
        }

        public Builder setStatusBarTransparent(boolean value) {
            return set("statusBarTransparent", value);
        }

        public Builder setNavText(String value) {
            return set("navText", value);
        }

        public Builder setNavTextColor(int value) {
            return set("navTextColor", value);
        }

        public Builder setNavReturnImgPath(String value) {
            return set("navReturnImgPath", value);
        }

        public Builder setNavReturnBtnHidden(boolean value) {
            return set("navReturnBtnHidden", value);
        }

        public Builder setNeedCloseAnim(boolean value) {
            return set("needCloseAnim", value);
        }

        public Builder setNeedStartAnim(boolean value) {
            return set("needStartAnim", value);
        }

        public Builder setLogoWidth(int value) {
            return set("logoWidth", value);
        }

        public Builder setLogoHeight(int value) {
            return set("logoHeight", value);
        }

        public Builder setLogoHidden(boolean value) {
            return set("logoHidden", value);
        }

        public Builder setNumberColor(int value) {
            return set("numberColor", value);
        }

        public Builder setLogBtnText(String value) {
            return set("logBtnText", value);
        }

        public Builder setLogBtnTextSize(int value) {
            return set("logBtnTextSize", value);
        }

        public Builder setLogBtnTextColor(int value) {
            return set("logBtnTextColor", value);
        }

        public Builder setLogBtnOffsetY(int value) {
            return set("logBtnOffsetY", value);
        }

        public Builder setLogBtnImgPath(String value) {
            return set("logBtnImgPath", value);
        }

        public Builder setPrivacyWithBookTitleMark(boolean value) {
            return set("privacyWithBookTitleMark", value);
        }

        public Builder setPrivacyUnderlineText(boolean value) {
            return set("privacyUnderlineText", value);
        }

        public Builder setUncheckedImgPath(String value) {
            return set("uncheckedImgPath", value);
        }

        public Builder setCheckedImgPath(String value) {
            return set("checkedImgPath", value);
        }

        public Builder setPrivacyCheckboxSize(int value) {
            return set("privacyCheckboxSize", value);
        }

        public Builder setSloganTextColor(int value) {
            return set("sloganTextColor", value);
        }

        public Builder setLogoOffsetY(int value) {
            return set("logoOffsetY", value);
        }

        public Builder setLogoImgPath(String value) {
            return set("logoImgPath", value);
        }

        public Builder setNumFieldOffsetY(int value) {
            return set("numFieldOffsetY", value);
        }

        public Builder setNumberTextBold(boolean value) {
            return set("numberTextBold", value);
        }

        public Builder setSloganOffsetY(int value) {
            return set("sloganOffsetY", value);
        }

        public Builder setNumberSize(int value) {
            return set("numberSize", value);
        }

        public Builder setSloganTextSize(int value) {
            return set("sloganTextSize", value);
        }

        public Builder setLogBtnHeight(int value) {
            return set("logBtnHeight", value);
        }

        public Builder setIsPrivacyViewDarkMode(boolean value) {
            return set("isPrivacyViewDarkMode", value);
        }

        public Builder setPrivacyState(boolean value) {
            return set("privacyState", value);
        }

        public Builder setNavTransparent(boolean value) {
            return set("navTransparent", value);
        }

        public Builder setStatusBarHidden(boolean value) {
            return set("statusBarHidden", value);
        }

        public Builder setNavHidden(boolean value) {
            return set("navHidden", value);
        }

        public Builder setStatusBarColorWithNav(boolean value) {
            return set("statusBarColorWithNav", value);
        }

        public Builder setVirtualButtonHidden(boolean value) {
            return set("virtualButtonHidden", value);
        }

        public Builder setVirtualButtonTransparent(boolean value) {
            return set("virtualButtonTransparent", value);
        }

        public Builder setPrivacyVirtualButtonTransparent(boolean value) {
            return set("privacyVirtualButtonTransparent", value);
        }

        public Builder setVirtualButtonColor(int value) {
            return set("virtualButtonColor", value);
        }

        public Builder setNavBarDarkMode(boolean value) {
            return set("navBarDarkMode", value);
        }

        public Builder enablePrivacyCheckDialog(boolean value) {
            return set("enablePrivacyCheckDialog", value);
        }

        public Builder setPrivacyCheckDialogTitleTextSize(int value) {
            return set("privacyCheckDialogTitleTextSize", value);
        }

        public Builder setPrivacyCheckDialogTitleTextColor(int value) {
            return set("privacyCheckDialogTitleTextColor", value);
        }

        public Builder setPrivacyCheckDialogContentTextGravity(int value) {
            return set("privacyCheckDialogContentTextGravity", value);
        }

        public Builder setPrivacyCheckDialogContentTextSize(int value) {
            return set("privacyCheckDialogContentTextSize", value);
        }

        public Builder setPrivacyCheckDialoglogBtnTextColor(int value) {
            return set("privacyCheckDialoglogBtnTextColor", value);
        }

        public Builder setPrivacyCheckDialogWidth(int value) {
            return set("privacyCheckDialogWidth", value);
        }

        public Builder setprivacyCheckDialogGravity(int value) {
            return set("privacyCheckDialogGravity", value);
        }

        public Builder setPrivacyCheckDialogLogBtnWidth(int value) {
            return set("privacyCheckDialogLogBtnWidth", value);
        }

        public Builder setPrivacyCheckDialogLogBtnHeight(int value) {
            return set("privacyCheckDialogLogBtnHeight", value);
        }

        public Builder setPrivacyTextSize(int value) {
            return set("privacyTextSize", value);
        }

        public Builder setPrivacyCheckboxInCenter(boolean value) {
            return set("privacyCheckboxInCenter", value);
        }

        public Builder setPrivacyMarginL(int value) {
            return set("privacyMarginL", value);
        }

        public Builder setPrivacyMarginR(int value) {
            return set("privacyMarginR", value);
        }

        public Builder setPrivacyMarginB(int value) {
            return set("privacyMarginB", value);
        }

        public Builder setPrivacyTextCenterGravity(boolean value) {
            return set("privacyTextCenterGravity", value);
        }

        public Builder setPrivacyCheckboxHidden(boolean value) {
            return set("privacyCheckboxHidden", value);
        }

        /**
         * Stored but never read here: the agreement text is always drawn in light gray, whereas
         * the SDK colors the text and the agreement links with these two colors.
         */
        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            return set("appPrivacyColor", new int[]{baseColor, linkColor});
        }

        public Builder setPrivacyText(String prefix, String suffix) {
            return set("privacyText", new String[]{prefix, suffix});
        }

        /**
         * imagePath is dropped in this stub; the SDK uses that image on the page alongside the
         * background video.
         */
        public Builder setAuthBGVideoPath(String videoPath, String imagePath) {
            return set("authBGVideoPath", videoPath);
        }

        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> beans) {
            privacyBeans = beans;
            return this;
        }

        public Builder enableHintToast(boolean enable, Toast toast) {
            hintToast = enable ? toast : null;
            return this;
        }

        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.add(new CustomView(view, finishFlag, callback));
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
