package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.GameState.Event;
import stubserver.GameState.Game;
import stubserver.GameState.Photo;
import stubserver.GameState.Player;

import java.nio.charset.StandardCharsets;
import java.util.*;

/** The /api/v1 endpoints of RESTService, each acting on GameState. */
class Api {
    record Reply(int status, String type, byte[] body) {
        static Reply json(int status, JsonElement e) {
            return new Reply(status, "application/json", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String s) {
            return new Reply(status, "text/plain", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Reply OK = Reply.json(200, obj("success", true));
    static final Reply EMPTY = new Reply(200, "application/json", new byte[0]);
    static final int PAGE_TASKS = 5, PAGE_PHOTOS = 6;

    final GameState state;
    final Random random = new Random();

    Api(GameState state) { this.state = state; }

    Reply handle(String method, String path, Map<String, String> q, String body, String battery) {
        JsonObject b = parse(body);
        String route = method + " " + path;
        switch (route) {
            case "POST games/validate": return validate(b);
            case "POST games/download_scheme": return gameReply(b, "scheme");
            case "POST games/download": return gameReply(b, "game");
            case "POST game_users/authenticate": return authenticate(b);
            case "POST games/join": return join(b);
            case "POST signed_urls": return signedUrl(b);
        }
        Player p = state.byToken(q.containsKey("auth_token") ? q.get("auth_token") : str(b, "auth_token"));
        if (p == null && (route.startsWith("GET photo_wall/") || KNOWN.contains(route))) return Reply.text(401, "Unauthorised");
        if (p == null) return Reply.text(404, "Not found");
        Game g = game(p);
        if (route.startsWith("GET photo_wall/")) return photoTask(g, intv(path.substring(11)), page(q));
        switch (route) {
            case "GET games/stream": return stream(g, p, q.get("since"), battery);
            case "POST games/result", "POST games/unlock": return clientResponse(g, p, b);
            case "POST games/share": return share(g, p, obj(b, "share"));
            case "POST games/leave": p.active = false; return OK;
            case "POST games/player_location": return location(p, obj(b, "player"));
            case "POST games/change_name": p.name = strOr(obj(b, "player"), "name", p.name); return EMPTY;
            case "PUT games/update_captain": return captain(g, p, intv(obj(b, "tribe"), "captain", 0));
            case "POST games/message": return message(g, p, obj(b, "message"));
            case "POST realtime_tokens": return realtime(p);
            case "POST games/send_deeplink": return String.valueOf(q.get("phone_number")).matches("\\+?\\d{6,15}") ? EMPTY : Reply.text(422, "Bad phone number");
            case "GET goal_page": return g.json.has("goal_page_status") ? Reply.json(200, g.json.get("goal_page_status")) : Reply.text(404, "No goal page");
            case "GET photo_wall": return photoWall(g, page(q));
        }
        if (!KNOWN.contains(route)) return Reply.text(404, "Not found");
        if (!p.manager) return Reply.text(403, "Managers only");
        return manager(g, p, route, b);
    }

    static final Set<String> KNOWN = Set.of("GET games/stream", "POST games/result", "POST games/unlock", "POST games/share",
            "POST games/leave", "POST games/player_location", "POST games/change_name", "PUT games/update_captain", "POST games/message",
            "POST realtime_tokens", "POST games/send_deeplink", "GET goal_page", "GET photo_wall", "PUT games/player_points",
            "PUT games/update_messaging", "PUT games/scoreboard", "PUT games/update_result", "PUT games/end_time",
            "POST games/unlock_for_player", "PUT games/game_video", "PUT games/pause_time", "PUT games/task_group",
            "PUT games/grand_total", "PUT games/skip_hotspots");

    Game game(Player p) {
        for (Game g : state.games.values()) if (g.players.contains(p)) return g;
        return null;
    }

    Reply validate(JsonObject b) {
        Game g = state.game(str(b, "code"));
        if (g == null) return Reply.json(404, obj("success", false, "error", "Game not found"));
        return Reply.json(200, obj("success", true, "version", g.json.get("version"), "permit_skip", bool(g.json, "permit_skip")));
    }

    Reply gameReply(JsonObject b, String key) {
        Game g = state.game(str(b, "code"));
        if (g == null) return Reply.json(404, obj("success", false, "error", "Game not found"));
        return Reply.json(200, obj("success", true, key, key.equals("scheme") ? state.theme : g.json));
    }

    Reply authenticate(JsonObject b) {
        Game g = state.game(str(b, "game_code"));
        if (g == null || !bool(g.json, "game_user_import_enabled")) return Reply.json(404, obj("status", "not_found", "authenticated", false));
        JsonObject u = user(str(b, "auth_identifier"));
        String code = u == null ? null : str(u, "code");
        String given = str(b, "auth_code");
        if (u == null || (code != null && given != null && !code.equals(given)))
            return Reply.json(401, obj("status", "unauthorised", "authenticated", false));
        boolean ok = code == null || given != null;
        JsonObject r = obj("status", ok ? "authenticated" : "pending_verification", "authenticated", ok, "id", u.get("id"),
                "game_id", g.id, "game_code", g.code);
        if (ok) r = merge(r, obj("auth_token", "auth-" + u.get("id").getAsInt(), "rejoin_pin", u.get("rejoin_pin")));
        return Reply.json(200, r);
    }

    JsonObject user(String identifier) {
        for (JsonElement e : state.server.getAsJsonArray("users"))
            if (e.getAsJsonObject().get("identifier").getAsString().equalsIgnoreCase(String.valueOf(identifier).trim())) return e.getAsJsonObject();
        return null;
    }

    Reply join(JsonObject b) {
        Game g = state.gameById(intv(str(b, "id")));
        if (g == null) return Reply.text(404, "Game not found");
        JsonObject pl = obj(b, "player") == null ? new JsonObject() : obj(b, "player");
        String pin = str(pl, "pin"), device = str(b, "device_identifier");
        boolean manager = pin != null && pin.equals(str(g.json, "manager_pin"));
        if (bool(pl, "is_manager") && !manager) return Reply.json(200, obj("success", false, "error", "Invalid pin"));
        Player p = null;
        if (!manager) {
            String rejoin = pin != null ? pin : str(pl, "rejoin_pin");
            for (Player x : g.players) if (rejoin != null && rejoin.equals(x.rejoinPin) && !x.manager) p = x;
            if (p == null && rejoin != null) return Reply.text(404, "Unknown rejoin pin");
        }
        if (p == null && device != null)
            for (Player x : g.players) if (device.equals(x.device) && x.manager == manager) p = x;
        JsonObject u = null;
        if (!manager && bool(g.json, "game_user_import_enabled")) {
            u = user(str(pl, "auth_identifier"));
            if (u == null || !("auth-" + u.get("id").getAsInt()).equals(str(pl, "auth_token"))) return Reply.text(401, "Not authenticated");
            if (p == null) p = g.player(u.get("id").getAsInt());
        }
        if (p == null) {
            String name = strOr(pl, "name", manager ? "Game master" : "Team");
            if (!manager) {
                long teams = g.players.stream().filter(x -> !x.manager).count();
                for (Player x : g.players) if (!x.manager && x.name.equalsIgnoreCase(name.trim())) return Reply.json(200, obj("success", false, "error", "Duplicate"));
                if (teams >= g.maxTeams) return Reply.json(200, obj("success", false, "error", "Too many teams", "team_count", teams));
            }
            p = new Player();
            p.id = u != null ? u.get("id").getAsInt() : g.nextId++;
            p.name = u != null ? u.get("name").getAsString() : name;
            p.manager = manager;
            p.rejoinPin = u != null ? str(u, "rejoin_pin") : String.valueOf(3000 + p.id);
            p.s3Key = strOr(pl, "s3_key", "players/default.png");
            p.captain = !manager && (bool(pl, "captain") || "c".equals(str(pl, "tribe_id")));
            p.tribeId = manager ? 0 : tribe(g, pl);
            p.lat = str(pl, "latitude");
            p.lng = str(pl, "longitude");
            p.startedAt = strOr(pl, "started_game_at", GameState.iso(System.currentTimeMillis()));
            p.locatedAt = p.startedAt;
            g.players.add(p);
            g.addEvent("joined", p.id, obj("game", obj("name", g.json.get("name"))), null, true);
        }
        p.active = true;
        p.device = device != null ? device : UUID.randomUUID().toString();
        p.token = "tok-" + p.id + "-" + Long.toHexString(random.nextLong());
        g.addEvent("rejoin_pin", p.id, obj("message", obj("id", 0, "text", p.rejoinPin, "acknowledgement", false)), List.of(p.id), false);
        Set<Integer> tasks = new LinkedHashSet<>();
        for (int s : p.results.keySet()) {
            JsonObject[] f = g.step(s);
            JsonArray steps = f == null ? null : f[1].getAsJsonArray("steps");
            if (steps != null && steps.get(steps.size() - 1).getAsJsonObject().get("id").getAsInt() == s) tasks.add(f[1].get("id").getAsInt());
        }
        JsonObject r = obj("success", true, "auth_token", p.token, "game_user_id", p.id, "game_user_name", p.name,
                "game_user_s3_key", p.s3Key, "manager", p.manager, "rejoin_pin", p.rejoinPin, "tribe_id", p.tribeId,
                "device_identifier", p.device, "started_game_at", p.startedAt, "unlocked_task_group_ids", GameState.ints(p.unlocked),
                "completed_task_ids", GameState.ints(tasks), "completed_step_ids", GameState.ints(p.results.keySet()));
        if (str(b, "starting_task_group_id") != null) r.addProperty("starting_task_group_id", str(b, "starting_task_group_id"));
        return Reply.json(200, r);
    }

    int tribe(Game g, JsonObject pl) {
        String t = str(pl, "tribe_id");
        JsonArray tribes = g.json.getAsJsonArray("tribes");
        int best = 0, fewest = Integer.MAX_VALUE;
        for (JsonElement e : tribes) {
            JsonObject tr = e.getAsJsonObject();
            int id = tr.get("id").getAsInt();
            if (t != null && (t.equalsIgnoreCase(str(tr, "code")) || t.equals(String.valueOf(id)))) return id;
            if (g.tribeMembers(id).size() < fewest) { best = id; fewest = g.tribeMembers(id).size(); }
        }
        if ("c".equals(t)) return best;
        return intv(obj(pl, "tribe"), "id", 0);
    }

    Reply signedUrl(JsonObject b) {
        String ext = strOr(b, "extension", ".jpg"), prefix = strOr(b, "prefix", "uploads");
        String key = prefix + "/" + UUID.randomUUID() + (ext.startsWith(".") ? ext : "." + ext);
        // Amazon S3 accepts a browser upload only when its signature is an HMAC of the encoded
        // policy under the secret key that belongs to the access key. Here the signature is a
        // random number and the access key is a fixed word, so S3 itself would refuse an upload
        // sent with these fields.
        String policy = Base64.getEncoder().encodeToString(("{\"expiration\":\"" + GameState.iso(System.currentTimeMillis() + 3_600_000)
                + "\",\"conditions\":[{\"bucket\":\"stub-uploads\"},[\"starts-with\",\"$key\",\"" + prefix + "/\"]]}").getBytes(StandardCharsets.UTF_8));
        return Reply.json(200, obj("bucket", "stub-uploads", "key", key, "policy", policy,
                "signature", Long.toHexString(random.nextLong()), "access_key", "STUBACCESSKEY", "prefix", prefix, "extension", ext));
    }

    Reply stream(Game g, Player p, String since, String battery) {
        if (battery != null) p.battery = battery;
        int from = since == null ? 0 : intv(since);
        JsonArray players = new JsonArray(), events = new JsonArray();
        for (Player x : g.players) players.add(x.toJson(p.manager || x == p));
        for (Event e : g.events) {
            if (e.seq() <= from || !e.visibleTo(p)) continue;
            JsonObject j = e.json().deepCopy();
            j.addProperty("retro", since == null);
            events.add(j);
        }
        return Reply.json(200, obj("success", true, "stream_time", GameState.iso(System.currentTimeMillis()),
                "stream_time_raw", String.valueOf(g.seq()), "data", obj("players", players, "events", events)));
    }

    Reply clientResponse(Game g, Player p, JsonObject b) {
        JsonObject r = obj(b, "result");
        int stepId = intv(r, "step_id", 0);
        if (stepId > 0) {
            Player t = g.player(intv(str(r, "game_user_id")));
            if (t == null) t = p;
            JsonObject[] f = g.step(stepId);
            int pts = intv(r, "points", 0);
            Integer prev = t.results.put(stepId, pts);
            t.points += pts - (prev == null ? 0 : prev);
            String type = f == null ? "QuestionStep" : str(f[2], "type"), key = str(r, "s3_key");
            boolean shared = bool(r, "step_shared");
            g.addEvent("completed", t.id, obj("step", obj("id", stepId, "type", type, "points_won", pts, "shared", shared)), List.of(t.id), true);
            if (key != null) {
                g.addEvent("submitted", t.id, obj("step", obj("id", stepId, "type", type, "s3_key", key, "shared", shared)), List.of(), true);
                if ("PictureChallengeStep".equals(type) || key.matches("(?i).*\\.(jpe?g|png)")) g.addPhoto(t.id, stepId, key, false);
            }
        }
        int group = intv(str(obj(b, "unlock"), "task_group_id"));
        if (group > 0) {
            p.unlocked.add(group);
            JsonObject grp = g.group(group);
            g.addEvent("unlocked", p.id, obj("task_group", obj("id", group, "name", grp == null ? null : grp.get("name"))), List.of(p.id), true);
        }
        return OK;
    }

    Reply share(Game g, Player p, JsonObject s) {
        Set<Integer> to = new LinkedHashSet<>(ints(s, "game_users"));
        for (int t : ints(s, "tribes")) to.addAll(g.tribeMembers(t));
        if (to.isEmpty()) for (Player x : g.players) if (!x.manager) to.add(x.id);
        to.remove(p.id);
        g.addEvent("shared", p.id, obj("task", obj("id", intv(s, "task_id", 0))), to, false);
        return OK;
    }

    Reply location(Player p, JsonObject pl) {
        p.lat = strOr(pl, "latitude", p.lat);
        p.lng = strOr(pl, "longitude", p.lng);
        p.locatedAt = GameState.iso(System.currentTimeMillis());
        return OK;
    }

    Reply captain(Game g, Player p, int id) {
        Player c = g.player(id);
        if (c == null || c.manager) return Reply.text(404, "No such player");
        List<Integer> team = g.tribeMembers(c.tribeId);
        for (int m : team) g.player(m).captain = m == id;
        g.addEvent("assigned_captain", p.id, obj("player", obj("id", id)), team, true);
        return EMPTY;
    }

    Reply message(Game g, Player p, JsonObject m) {
        if (m == null || str(m, "text") == null) return Reply.text(422, "No message");
        Set<Integer> to = new LinkedHashSet<>(ints(m, "recipients"));
        for (int t : ints(m, "tribes")) to.addAll(g.tribeMembers(t));
        boolean managers = bool(m, "managers");
        boolean all = to.isEmpty() && !managers && p.manager;
        if (to.isEmpty() && !p.manager) managers = true;
        to.add(p.id);
        g.addEvent("messaged", p.id, obj("message", obj("id", g.seq() + 1, "text", str(m, "text"),
                "acknowledgement", bool(m, "acknowledgement"))), all ? null : to, managers);
        return EMPTY;
    }

    Reply realtime(Player p) {
        // Ably grants a token for a token request only when its mac is an HMAC-SHA256 of the
        // request's fields under the named key's secret. Here the mac is a random number encoded
        // in Base64, so Ably's own service would refuse the request.
        return Reply.json(200, obj("clientId", String.valueOf(p.id), "keyName", "stub.key", "timestamp", System.currentTimeMillis(),
                "capability", "{\"*\":[\"*\"]}", "ttl", 3_600_000, "nonce", Long.toHexString(random.nextLong()),
                "mac", Base64.getEncoder().encodeToString(Long.toString(random.nextLong()).getBytes(StandardCharsets.UTF_8))));
    }

    Reply photoWall(Game g, int page) {
        Map<Integer, List<Photo>> byTask = new LinkedHashMap<>();
        JsonArray featured = new JsonArray(), tasks = new JsonArray();
        for (Photo f : g.photos) {
            byTask.computeIfAbsent(f.taskId, k -> new ArrayList<>()).add(f);
            if (f.featured) featured.add(photo(g, f));
        }
        List<Integer> ids = new ArrayList<>(byTask.keySet());
        int pages = Math.max(1, (ids.size() + PAGE_TASKS - 1) / PAGE_TASKS);
        for (int i = (page - 1) * PAGE_TASKS; i >= 0 && i < Math.min(ids.size(), page * PAGE_TASKS); i++)
            tasks.add(photoTaskJson(g, byTask.get(ids.get(i)), 1));
        JsonObject data = obj("count", ids.size(), "page", page, "pages", pages);
        if (page < pages) data.addProperty("next", page + 1);
        return Reply.json(200, obj("tasks", tasks, "page_data", data, "featured", featured));
    }

    Reply photoTask(Game g, int taskId, int page) {
        List<Photo> l = new ArrayList<>();
        for (Photo f : g.photos) if (f.taskId == taskId) l.add(f);
        if (l.isEmpty()) return Reply.json(200, obj("id", taskId, "responses", new JsonArray()));
        return Reply.json(200, photoTaskJson(g, l, page));
    }

    JsonObject photoTaskJson(Game g, List<Photo> l, int page) {
        JsonArray r = new JsonArray();
        for (int i = (page - 1) * PAGE_PHOTOS; i >= 0 && i < Math.min(l.size(), page * PAGE_PHOTOS); i++) r.add(photo(g, l.get(i)));
        return obj("id", l.get(0).taskId, "name", l.get(0).taskName, "responses", r);
    }

    JsonObject photo(Game g, Photo f) {
        Player p = g.player(f.playerId);
        return obj("id", f.id, "name", f.taskName, "s3_key", f.s3Key, "game_user", obj("name", p == null ? "Team" : p.name));
    }

    Reply manager(Game g, Player m, String route, JsonObject b) {
        JsonObject game = obj(b, "game");
        switch (route) {
            case "PUT games/player_points": {
                JsonObject pl = obj(b, "player");
                Player t = g.player(intv(pl, "id", 0));
                if (t == null) return Reply.text(404, "No such player");
                int inc = intv(pl, "increment_points_by", 0);
                t.points += inc;
                g.addEvent("assigned", m.id, obj("incremented", inc, "player", obj("id", t.id)), List.of(t.id), true);
                return EMPTY;
            }
            case "PUT games/update_result": {
                JsonObject r = obj(b, "result");
                Player t = g.player(intv(r, "game_user_id", 0));
                if (t == null) return Reply.text(404, "No such player");
                int pts = intv(r, "points", 0);
                Integer prev = t.results.put(intv(r, "step_id", 0), pts);
                t.points += pts - (prev == null ? 0 : prev);
                g.addEvent("assigned", m.id, obj("incremented", pts - (prev == null ? 0 : prev), "player", obj("id", t.id)), List.of(t.id), true);
                return EMPTY;
            }
            case "PUT games/update_messaging": {
                JsonObject o = obj(b, "messaging_options");
                boolean gm = bool(o, "toggle_gm_messaging"), team = bool(o, "toggle_team_messaging");
                String option = gm && team ? "all" : gm ? "gm_only" : team ? "team_only" : "disabled";
                g.json.addProperty("messaging_option", option);
                g.addEvent("updated_messaging", m.id, obj("game", obj("messaging_option", option),
                        "toggle_gm_messaging", obj("visibility", gm), "toggle_team_messaging", obj("visibility", team)), null, true);
                return EMPTY;
            }
            case "PUT games/scoreboard":
                return toggle(g, m, "scoreboard", "scoreboard_visibility_for_game_users", obj(b, "scoreboard"));
            case "PUT games/grand_total":
                return toggle(g, m, "grand_total", "grand_total", obj(b, "grand_total"));
            case "PUT games/end_time": {
                String finish = str(game, "finish");
                if (finish == null) return Reply.text(422, "No finish");
                g.json.addProperty("finish", finish);
                g.addEvent("updated_finish", m.id, obj("game", obj("finish", finish)), null, true);
                return EMPTY;
            }
            case "PUT games/pause_time":
                g.paused = bool(game, "paused");
                g.addEvent("paused", m.id, obj("game", obj("paused", g.paused)), null, true);
                return EMPTY;
            case "PUT games/skip_hotspots": {
                boolean skip = bool(game, "sequenced_hotspots_permit_skip");
                g.json.addProperty("sequenced_hotspots_permit_skip", skip);
                g.addEvent("skip_hotspots", m.id, obj("game", obj("sequenced_hotspots_permit_skip", skip)), null, true);
                return EMPTY;
            }
            case "PUT games/game_video": {
                int id = intv(obj(b, "game_video"), "id", 0);
                for (JsonElement v : g.json.getAsJsonArray("game_videos"))
                    if (v.getAsJsonObject().get("id").getAsInt() == id) {
                        g.addEvent("video_activated", m.id, obj("game_video", v), null, true);
                        return EMPTY;
                    }
                return Reply.text(404, "No such video");
            }
            case "POST games/unlock_for_player": {
                JsonObject u = obj(b, "unlock_for_player");
                Player t = g.player(intv(u, "game_user_id", 0));
                int group = intv(u, "task_group_id", 0);
                if (t == null || g.group(group) == null) return Reply.text(404, "No such player or task group");
                t.unlocked.add(group);
                g.addEvent("unlocked_for_player", m.id, obj("task_group", obj("id", group)), List.of(t.id), true);
                return EMPTY;
            }
            default: {
                JsonObject tg = obj(b, "task_group");
                JsonObject grp = g.group(intv(tg, "id", 0));
                if (grp == null) return Reply.text(404, "No such task group");
                Set<Integer> to = new LinkedHashSet<>(ints(tg, "recipients"));
                for (int t : ints(tg, "tribes")) to.addAll(g.tribeMembers(t));
                for (Player x : g.players) if (to.isEmpty() || to.contains(x.id)) x.unlocked.add(grp.get("id").getAsInt());
                g.addEvent("activated", m.id, obj("task_group", obj("id", grp.get("id"), "name", grp.get("name")),
                        "game_users", to.isEmpty() ? JsonParser.parseString("[\"all\"]") : GameState.ints(to)), to.isEmpty() ? null : to, true);
                return EMPTY;
            }
        }
    }

    Reply toggle(Game g, Player m, String param, String gameKey, JsonObject o) {
        boolean v = bool(o, "visibility");
        g.json.addProperty(gameKey, v);
        g.addEvent("toggled", m.id, obj(param, obj("visibility", v)), null, true);
        return EMPTY;
    }

    static int page(Map<String, String> q) { return Math.max(1, intv(q.get("page"))); }

    static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add((String) kv[i], e);
            else if (v instanceof Number n) o.addProperty((String) kv[i], n);
            else if (v instanceof Boolean x) o.addProperty((String) kv[i], x);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    static JsonObject merge(JsonObject a, JsonObject b) {
        b.entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
        return a;
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    static String strOr(JsonObject o, String k, String def) {
        String s = str(o, k);
        return s == null || s.isBlank() ? def : s;
    }

    static int intv(String s) {
        try { return s == null ? 0 : (int) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static int intv(JsonObject o, String k, int def) {
        String s = str(o, k);
        return s == null ? def : intv(s);
    }

    static boolean bool(JsonObject o, String k) {
        String s = str(o, k);
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    static List<Integer> ints(JsonObject o, String k) {
        List<Integer> l = new ArrayList<>();
        if (o != null && o.has(k) && o.get(k).isJsonArray()) for (JsonElement e : o.getAsJsonArray(k)) l.add(intv(e.getAsString()));
        return l;
    }
}
