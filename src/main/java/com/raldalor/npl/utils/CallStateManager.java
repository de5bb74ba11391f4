package com.raldalor.npl.utils;

/**
 * The state of the current video call: the live room ends the call when it finishes and releases
 * the state when it is destroyed, so a next call starts clean.
 */
public class CallStateManager {
    private static final CallStateManager INSTANCE = new CallStateManager();
    private boolean ended;

    public static CallStateManager getInstance() {
        return INSTANCE;
    }

    public void endCall() {
        if (!ended) {
            ended = true;
            LogUtil.i("CallState", "call ended");
        }
    }

    public void release() {
        ended = false;
    }
}
