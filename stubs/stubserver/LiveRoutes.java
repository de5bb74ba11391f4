// Stand-in for the app's own backend server (see StubServer): the live room's paths - rooms,
// follows, guards, chat, gifts paid in coin or points, games and WeChat ids - working on the state
// seeded from seed.json. Coin or points short answer code 1004.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class LiveRoutes {
    static void register(StubServer server) {
        server.route("api/Room.Live/joinRoom", call -> inRoom(call, (room, uid) -> {
            if (!room.getAsJsonArray("joined").contains(new JsonPrimitive(uid))) {
                room.getAsJsonArray("joined").add(uid);
            }
            return call.ok(null);
        }));
        server.route("api/Room.Live/close", call -> inRoom(call, (room, uid) -> {
            room.addProperty("closed", true);
            room.addProperty("close_type", call.param("close_type", "1"));
            room.addProperty("closed_by", uid);
            return call.ok(null);
        }));
        server.route("api/Room.Live/leave", call -> inRoom(call, (room, uid) -> {
            room.getAsJsonArray("joined").remove(new JsonPrimitive(uid));
            return call.ok(null);
        }));
        server.route("api/Room.message/sendText", call -> inRoom(call, (room, uid) -> {
            String message = call.param("message", "").trim();
            if (message.isEmpty()) {
                return call.fail("1001", "消息不能为空");
            }
            JsonObject line = new JsonObject();
            line.addProperty("uid", uid);
            line.addProperty("to_uid", call.param("to_uid", ""));
            line.addProperty("message", message);
            StubServer.array(room, "messages").add(line);
            return call.ok(null);
        }));
        server.route("api/User.Attention/add", call -> follow(call, true));
        server.route("api/User.Attention/del", call -> follow(call, false));
        server.route("api/Room.Guard/open", call -> guard(call, false));
        server.route("api/Room.Guard/compete", call -> guard(call, true));
        server.route("api/Room.Gift/integralGiftList", call -> list(call, "integral_gifts", null));
        server.route("api/Room.gift/lists_new", call -> list(call, "gifts", null));
        server.route("api/Room.Game/lists", call -> list(call, "games", call.param("type", "0")));
        server.route("api/Room.Gift/send", LiveRoutes::sendGift);
        server.route("api/Room.Game/send", LiveRoutes::sendGame);
        server.route("api/Room.Game/agree", call -> answerGame(call, "1"));
        server.route("api/Room.Game/refuse", call -> answerGame(call, "2"));
        server.route("api/User.Wx/unlock", LiveRoutes::unlockWx);
        server.route("api/Room.Live/recommendWx", LiveRoutes::recommendWx);
    }

    private interface RoomAction {
        JsonElement run(JsonObject room, String uid);
    }

    /** Runs the action on the open room named by room_id, for one of its two users. */
    private static JsonElement inRoom(StubServer.Call call, RoomAction action) {
        JsonObject user = call.user();
        if (user == null) {
            return call.unauthorized();
        }
        String uid = user.get("uid").getAsString();
        JsonObject room = find(call.server.state().getAsJsonArray("rooms"), "room_id", call.param("room_id", ""));
        if (room == null || !(uid.equals(text(room, "from_uid")) || uid.equals(text(room, "to_uid")))) {
            return call.fail("1001", "房间不存在");
        }
        if (room.has("closed") && room.get("closed").getAsBoolean() && !call.path.endsWith("leave")) {
            return call.fail("1001", "房间已关闭");
        }
        StubServer.array(room, "joined");
        return action.run(room, uid);
    }

    private static JsonElement follow(StubServer.Call call, boolean add) {
        JsonObject user = call.user();
        if (user == null) {
            return call.unauthorized();
        }
        JsonArray follows = StubServer.array(call.server.state(), "follows");
        String toUid = call.param("to_uid", "");
        JsonObject pair = new JsonObject();
        pair.addProperty("uid", user.get("uid").getAsString());
        pair.addProperty("to_uid", toUid);
        if (find(call.server.state().getAsJsonArray("users"), "uid", toUid) == null) {
            return call.fail("1001", "用户不存在");
        }
        if (add == follows.contains(pair)) {
            return call.fail("1001", add ? "已关注" : "未关注");
        }
        if (add) {
            follows.add(pair);
        } else {
            follows.remove(pair);
        }
        return call.ok(null);
    }

    /** Opens the anchor's free guard seat, or competes for a seat another user holds. */
    private static JsonElement guard(StubServer.Call call, boolean compete) {
        JsonObject user = call.user();
        if (user == null) {
            return call.unauthorized();
        }
        String uid = user.get("uid").getAsString();
        String toUid = call.param("to_uid", "");
        JsonObject guards = call.server.state().getAsJsonObject("guards");
        String holder = guards.has(toUid) ? guards.get(toUid).getAsString() : null;
        if (uid.equals(holder)) {
            return call.fail("1001", "你已是TA的守护");
        }
        if (compete != (holder != null)) {
            return call.fail("1001", compete ? "TA还没有守护，可直接开通" : "TA已有守护，可抢守护");
        }
        int price = Integer.parseInt(text(call.server.state().getAsJsonObject("guard"), compete ? "compete_coin" : "open_coin"));
        if (!pay(user, "coin", price)) {
            return lowBalance(call, user);
        }
        guards.addProperty(toUid, uid);
        JsonObject data = new JsonObject();
        data.addProperty("coin", text(user, "coin"));
        return call.ok(data);
    }

    /** The named list of the state (only the entries of the asked type, when given), at most _rows. */
    private static JsonElement list(StubServer.Call call, String name, String type) {
        if (call.user() == null) {
            return call.unauthorized();
        }
        JsonArray all = call.server.state().getAsJsonArray(name);
        JsonArray list = new JsonArray();
        int rows = Integer.parseInt(call.param("_rows", "20"));
        for (JsonElement each : all) {
            if (list.size() < rows && (type == null || type.equals(text(each.getAsJsonObject(), "type")))) {
                list.add(each);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return call.ok(data);
    }

    /** Integral gifts are paid in the sender's points, the others in coin, which the receiver earns as points. */
    private static JsonElement sendGift(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return call.unauthorized();
        }
        boolean integral = "1".equals(call.param("is_integral", "0"));
        JsonObject state = call.server.state();
        JsonObject gift = find(state.getAsJsonArray(integral ? "integral_gifts" : "gifts"), "requestId", call.param("gift_id", ""));
        JsonObject receiver = find(state.getAsJsonArray("users"), "uid", call.param("to_uid", ""));
        int num = Integer.parseInt(call.param("num", "1"));
        if (gift == null || receiver == null || num < 1) {
            return call.fail("1001", "礼物不存在");
        }
        int price = Integer.parseInt(text(gift, "price")) * num;
        if (!pay(user, integral ? "points" : "coin", price)) {
            return lowBalance(call, user);
        }
        if (!integral) {
            pay(receiver, "points", -price);
        }
        JsonObject log = new JsonObject();
        log.addProperty("uid", text(user, "uid"));
        log.addProperty("to_uid", text(receiver, "uid"));
        log.addProperty("room_id", call.param("room_id", ""));
        log.addProperty("gift_id", text(gift, "requestId"));
        log.addProperty("is_integral", integral ? "1" : "0");
        log.addProperty("num", num);
        StubServer.array(state, "gift_logs").add(log);
        JsonObject data = new JsonObject();
        data.addProperty("coin", text(user, "coin"));
        data.addProperty("points", text(user, "points"));
        return call.ok(data);
    }

    private static JsonElement sendGame(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return call.unauthorized();
        }
        JsonObject state = call.server.state();
        JsonObject game = find(state.getAsJsonArray("games"), "id", call.param("game_id", ""));
        if (game == null) {
            return call.fail("1001", "游戏不存在");
        }
        JsonArray logs = StubServer.array(state, "game_logs");
        JsonObject log = new JsonObject();
        log.addProperty("log_id", String.valueOf(logs.size() + 1));
        log.addProperty("game_id", text(game, "id"));
        log.addProperty("game_name", text(game, "name"));
        log.addProperty("room_id", call.param("room_id", ""));
        log.addProperty("from_uid", text(user, "uid"));
        log.addProperty("to_uid", call.param("to_uid", ""));
        log.addProperty("status", "0");
        logs.add(log);
        JsonObject data = new JsonObject();
        for (String key : new String[]{"log_id", "game_id", "game_name"}) {
            data.add(key, log.get(key));
        }
        return call.ok(data);
    }

    /** The invited user agrees ("1") or refuses ("2") a pending invitation. */
    private static JsonElement answerGame(StubServer.Call call, String status) {
        JsonObject user = call.user();
        if (user == null) {
            return call.unauthorized();
        }
        JsonObject log = find(StubServer.array(call.server.state(), "game_logs"), "log_id", call.param("log_id", ""));
        if (log == null || !text(user, "uid").equals(text(log, "to_uid")) || !"0".equals(text(log, "status"))) {
            return call.fail("1001", "邀请已失效");
        }
        log.addProperty("status", status);
        return call.ok(null);
    }

    /** Shows the other user's WeChat id, charging its price the first time. */
    private static JsonElement unlockWx(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return call.unauthorized();
        }
        JsonObject state = call.server.state();
        JsonObject wechat = find(state.getAsJsonArray("wechat"), "uid", call.param("to_uid", ""));
        if (wechat == null) {
            return call.fail("1001", "对方未设置微信");
        }
        JsonObject unlock = new JsonObject();
        unlock.addProperty("uid", text(user, "uid"));
        unlock.addProperty("to_uid", text(wechat, "uid"));
        JsonArray unlocks = StubServer.array(state, "wx_unlocks");
        if (!unlocks.contains(unlock)) {
            if (!pay(user, "coin", Integer.parseInt(text(wechat, "coin")))) {
                return lowBalance(call, user);
            }
            unlocks.add(unlock);
        }
        JsonObject data = new JsonObject();
        data.add("wx", wechat.get("wx"));
        return call.ok(data);
    }

    /** Sends the caller's own WeChat id to the other user. */
    private static JsonElement recommendWx(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return call.unauthorized();
        }
        JsonObject wechat = find(call.server.state().getAsJsonArray("wechat"), "uid", text(user, "uid"));
        if (wechat == null) {
            return call.fail("1001", "请先设置微信");
        }
        JsonObject recommend = new JsonObject();
        recommend.addProperty("uid", text(user, "uid"));
        recommend.addProperty("to_uid", call.param("to_uid", ""));
        StubServer.array(call.server.state(), "wx_recommends").add(recommend);
        JsonObject data = new JsonObject();
        data.add("wx", wechat.get("wx"));
        return call.ok(data);
    }

    /** Code 1004, with whether the user may still take the first-recharge offer. */
    private static JsonObject lowBalance(StubServer.Call call, JsonObject user) {
        JsonObject answer = call.fail("1004", "余额不足");
        JsonObject data = new JsonObject();
        data.addProperty("is_first_charge", AccountRoutes.isFirstCharge(user));
        answer.add("data", data);
        return answer;
    }

    /** Takes amount from the holder's balance (coin or points); false, and nothing taken, when short. */
    private static boolean pay(JsonObject holder, String balance, int amount) {
        int have = Integer.parseInt(text(holder, balance));
        if (have < amount) {
            return false;
        }
        holder.addProperty(balance, String.valueOf(have - amount));
        return true;
    }

    static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "0";
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement each : array) {
            if (value.equals(text(each.getAsJsonObject(), key))) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }
}
