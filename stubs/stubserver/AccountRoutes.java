// Stand-in for the app's own backend server (see StubServer): sign-in, config, reports and
// recharge packages.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

class AccountRoutes {
    static void register(StubServer server) {
        server.route("api/User.Account/loginByThird", AccountRoutes::loginByThird);
        server.route("api/User.Info/getConfig", AccountRoutes::config);
        server.route("api/user.info/clickPage", AccountRoutes::report);
        server.route("api/user.info/appClick", AccountRoutes::report);
        server.route("api/Home.Domain/initlogin", AccountRoutes::report);
        server.route("api/Wallet.Recharge/package_pd", AccountRoutes::packages);
        server.route("api/wallet.Recharge/rechargeFirstVersionInfo", AccountRoutes::firstChargeInfo);
    }

    /**
     * Signs in by a platform's openid, or by the phone number that the one-key token (type 11)
     * carries ("<number>.<nonce>"), creating new users.
     */
    private static JsonElement loginByThird(StubServer.Call call) {
        String type = call.param("type", "");
        String key = "11".equals(type) ? call.param("access_token", "").split("\\.")[0] : call.param("openid", "");
        if (key.isEmpty() || call.param("access_token", "").isEmpty()) {
            return call.fail("1001", "登录参数不完整");
        }
        if ("1".equals(type) && call.param("app_id", "").isEmpty()) {
            return call.fail("1001", "缺少QQ应用id");
        }
        JsonObject state = call.server.state();
        JsonObject user = null;
        for (JsonElement each : state.getAsJsonArray("users")) {
            if (each.getAsJsonObject().getAsJsonArray("keys").contains(new Gson().toJsonTree(key))) {
                user = each.getAsJsonObject();
            }
        }
        if (user == null) {
            int uid = state.get("next_uid").getAsInt();
            state.addProperty("next_uid", uid + 1);
            user = new JsonObject();
            user.addProperty("uid", String.valueOf(uid));
            user.addProperty("nickname", "用户" + uid);
            user.addProperty("avatar", "");
            user.addProperty("user_type", "1");
            user.addProperty("coin", "0");
            user.addProperty("call_num", "0");
            user.addProperty("is_auth", "0");
            user.add("keys", new JsonArray());
            user.getAsJsonArray("keys").add(key);
            state.getAsJsonArray("users").add(user);
        }
        String handle = call.param("handle", "");
        if (user.has("closing") && user.get("closing").getAsBoolean()) {
            if (handle.isEmpty()) {
                return call.fail("1028", "该账号注销中");
            }
            // "new" withdraws the closing request; "old" signs in and leaves it standing
            user.addProperty("closing", !"new".equals(handle));
        }
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject data = user.deepCopy();
        data.remove("keys");
        data.remove("closing");
        // points, as the live routes count them: none is 0
        data.addProperty("points", LiveRoutes.text(data, "points"));
        return call.ok(data);
    }

    /** The config, with the signed-in user's own sex status laid over it where she has one. */
    private static JsonElement config(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return call.unauthorized();
        }
        JsonObject config = call.server.state().getAsJsonObject("config").deepCopy();
        if (user.has("user_sex_status")) {
            config.add("user_sex_status", user.get("user_sex_status"));
        }
        return call.ok(config);
    }

    private static JsonElement report(StubServer.Call call) {
        JsonObject report = new Gson().toJsonTree(call.params).getAsJsonObject();
        report.addProperty("path", call.path);
        report.addProperty("uid", call.cookie.getOrDefault("uid", ""));
        StubServer.array(call.server.state(), "reports").add(report);
        return call.ok(null);
    }

    /** The user's coin and the recharge packages (the first-recharge ones when asked, at most _rows). */
    private static JsonElement packages(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return call.unauthorized();
        }
        String kind = "1".equals(call.param("first_recharge", "0")) ? "first_packages" : "packages";
        JsonArray all = call.server.state().getAsJsonArray(kind);
        int rows = Integer.parseInt(call.param("_rows", String.valueOf(all.size())));
        JsonArray packages = new JsonArray();
        for (int i = 0; i < Math.min(rows, all.size()); i++) {
            packages.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("coin", user.get("coin").getAsString());
        data.add("packages", packages);
        return call.ok(data);
    }

    /** Whether the user may still take the first-recharge offer, for the offer type asked. */
    private static JsonElement firstChargeInfo(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return call.unauthorized();
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", call.param("type", "0"));
        data.addProperty("is_first_charge", isFirstCharge(user));
        return call.ok(data);
    }

    /** "1" while the user has never recharged and may take the first-recharge offer, else "0". */
    static String isFirstCharge(JsonObject user) {
        return user.has("charged") && user.get("charged").getAsBoolean() ? "0" : "1";
    }
}
