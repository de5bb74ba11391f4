package com.raldalor.majiabao.login.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.raldalor.nplhx.LoginHelper;

/**
 * The launcher: it hands over to the one-key login page at once.
 */
public class VestLoginActivity extends Activity {
    public String CTAG = "VestLoginActivity0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoginHelper(this).startOneKeyLogin();
    }
}
