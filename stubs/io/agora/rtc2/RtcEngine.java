// Stand-in for the Agora RTC SDK's RtcEngine (a camera, a renderer and a media server; not
// rebuilt): every call is recorded in order, the connection state follows joinChannel and
// leaveChannel, and create keeps the event handler so a run or a test can play the remote side
// (RtcEngine.last().getHandler().onUserJoined(...)).
package io.agora.rtc2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.agora.rtc2.video.BeautyOptions;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static RtcEngine last;

    private final IRtcEngineEventHandler handler;
    private final List<String> calls = new ArrayList<>();
    private int connectionState = Constants.CONNECTION_STATE_DISCONNECTED;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (appId == null || appId.isEmpty() || handler == null) {
            throw new IllegalArgumentException("appId and handler are required");
        }
        last = new RtcEngine(handler);
        last.record("create", appId);
        return last;
    }

    /**
     * Unlike Agora's destroy, which releases the engine, this only logs the call, and last() keeps
     * returning the same engine.
     */
    public static synchronized void destroy() {
        if (last != null) {
            last.record("destroy");
        }
    }

    /** The engine made by the last create. */
    public static synchronized RtcEngine last() {
        return last;
    }

    public IRtcEngineEventHandler getHandler() {
        return handler;
    }

    /** The calls made on this engine, e.g. "joinChannel(null, room-5001, AgoraWithBeauty, 10001)". */
    public synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    /**
     * Each engine call here only logs its name and arguments and returns 0, whereas Agora's engine
     * drives the camera, renderer and network and can return a negative error code.
     */
    private synchronized int record(String name, Object... args) {
        String text = Arrays.deepToString(args);
        calls.add(name + "(" + text.substring(1, text.length() - 1) + ")");
        return 0;
    }

    public int enableVideo() {
        return record("enableVideo");
    }

    public int startPreview() {
        return record("startPreview");
    }

    public int stopPreview() {
        return record("stopPreview");
    }

    public int setChannelProfile(int profile) {
        return record("setChannelProfile", profile);
    }

    public int setClientRole(int role) {
        return record("setClientRole", role);
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        return record("enableWebSdkInteroperability", enabled);
    }

    public int setLogFile(String filePath) {
        return record("setLogFile", filePath);
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return record("setVideoEncoderConfiguration", config.dimensions.width + "x" + config.dimensions.height,
                config.frameRate, config.bitrate, config.orientationMode);
    }

    /** Joining is asked of the server; the state stays connecting until it answers. */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        // Agora later reports connected and calls onJoinChannelSuccess; here nothing moves the
        // state past connecting or calls the handler.
        connectionState = Constants.CONNECTION_STATE_CONNECTING;
        return record("joinChannel", token, channelName, optionalInfo, uid);
    }

    public synchronized int leaveChannel() {
        connectionState = Constants.CONNECTION_STATE_DISCONNECTED;
        return record("leaveChannel");
    }

    public synchronized int getConnectionState() {
        return connectionState;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return record("setupLocalVideo", local.uid);
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return record("setupRemoteVideo", remote.uid);
    }

    public boolean setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        record("setBeautyEffectOptions", enabled, options.lighteningContrastLevel, options.lighteningLevel,
                options.smoothnessLevel, options.rednessLevel, options.sharpnessLevel);
        return true;
    }

    public int switchCamera() {
        return record("switchCamera");
    }

    public int muteLocalVideoStream(boolean muted) {
        return record("muteLocalVideoStream", muted);
    }
}
