package com.raldalor.majiabao.login.activity;

import live.room.ExtrasActivity;

/**
 * The phone-number sign-in screen, from the auth page's phone option (LoginHelper); extra mType.
 */
public class VestLoginPhoneActivity extends ExtrasActivity {
}
