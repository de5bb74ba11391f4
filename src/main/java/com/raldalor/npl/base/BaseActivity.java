/*
 * Every screen inherits the same setup order through empty hooks that subclasses override, plus
 * one loading dialog created on first use and closed on destroy. onCreate decides EventBus
 * registration once, with a reflective scan for subscriber methods, and onDestroy unregisters
 * whenever the screen is registered. Screens without handler methods therefore never register.
 */
package com.raldalor.npl.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import java.lang.reflect.Method;

import butterknife.ButterKnife;
import cn.raldalor.nplhx.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The screens' template: extras first, then the layout and its bindings, then views and data.
 * A screen with @Subscribe methods is on EventBus from onCreate to onDestroy.
 */
public abstract class BaseActivity extends Activity {
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set, so every later hook can rely on them.
        getBundleData();
        setContentView(getLayoutId());
        // Binding has to come after setContentView, because the views exist only from then on, and
        // every later hook can use the bound fields.
        ButterKnife.bind(this);
        initStatusBar();
        readMatchInfo();
        onInitViews();
        initData();
        onInitData();
        initListener();
        // Registering last means handlers, including sticky events delivered during register, meet
        // a screen whose views are already set up; the isRegistered check avoids the exception
        // EventBus throws on a second registration.
        if (hasSubscribers() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public abstract int getLayoutId();

    protected void getBundleData() {
    }

    public void initStatusBar() {
    }

    protected void readMatchInfo() {
    }

    public void onInitViews() {
    }

    public void initData() {
    }

    public void onInitData() {
    }

    public void initListener() {
    }

    private boolean hasSubscribers() {
        // The walk starts at the concrete class and stops before BaseActivity, because
        // getDeclaredMethods returns only one class's own methods, and BaseActivity declares no
        // handlers.
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        // EventBus.register throws for a class with no @Subscribe method, so such a screen stays
        // unregistered.
        return false;
    }

    public void showLoading() {
        // The dialog is created once and reused, so later calls only show it again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Showing a window for a finishing or destroyed activity can fail, so the alive check
        // guards it; the isShowing check makes repeated calls harmless.
        if (isActivityAlive() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public boolean isActivityAlive() {
        return !isDestroyed() && !isFinishing();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed and the screen unregistered before super, so a destroyed screen
        // neither keeps a window nor receives events.
        dismissLoading();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
