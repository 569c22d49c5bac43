// Stand-in backend: a user's likes and favourites (type 1 course, 2 schedule, 3 article, 4 homework submission).
package server;

import java.util.Map;

import static server.AppServer.i;

final class Marks {
    private Marks() {
    }

    static Map<String, Object> get(AppServer server, String table, int type, int user, int target) {
        return server.first(table, row -> i(row.get("type")) == type && i(row.get("user_id")) == user
                && i(row.get("target_id")) == target);
    }

    static boolean has(AppServer server, String table, int type, int user, int target) {
        return get(server, table, type, user, target) != null;
    }

    /** Sets the mark when absent, clears it when present; true when it is now set. */
    static boolean toggle(AppServer server, String table, int type, int user, int target) {
        Map<String, Object> row = get(server, table, type, user, target);
        if (row != null) {
            server.t(table).remove(row);
            return false;
        }
        server.insert(table, AppServer.m("type", type, "user_id", user, "target_id", target, "ctime", AppServer.now()));
        return true;
    }
}
