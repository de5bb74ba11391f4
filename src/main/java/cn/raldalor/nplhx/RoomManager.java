package cn.raldalor.nplhx;

import java.util.HashMap;

/**
 * The live room the user is in, as the server knows it.
 */
public class RoomManager {
    private static final RoomManager INSTANCE = new RoomManager();

    public static RoomManager getInstance() {
        return INSTANCE;
    }

    /**
     * Tells the server the user has left the room. The answer is not awaited: the room is left
     * locally whatever it says.
     */
    public void leaveRoom(String roomId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);
        ApiRepository.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFail(Object result) {
            }
        }, "post", params, "api/Room.Live/leave");
    }
}
