/*
 * Stand-in for the backend's user and app endpoints (the real server can't be had here): the user info of the
 * access token's user (seed key "users") and the update check (seed key "app").
 */
package com.galnerex.stub;

import com.google.gson.JsonObject;

final class UserEndpoints {

    private UserEndpoints() {
    }

    static void register(StubServer s) {
        s.on("user/info", r -> {
            JsonObject info = s.user(r).deepCopy();
            info.remove("token");
            return info;
        });
        // the newest version; the app compares it with its own "versionCode"
        s.on("app/checkUpdate", r -> s.store.getAsJsonObject("app"));
    }
}
