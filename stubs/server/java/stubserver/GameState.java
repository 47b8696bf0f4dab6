package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** In-memory games loaded from sample-game.json; tests may read and change anything here. */
public class GameState {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    public final JsonObject theme;
    public final JsonObject server;
    public final Map<String, Game> games = new LinkedHashMap<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final Path cdn;
    public final long startMillis = System.currentTimeMillis();

    public GameState(Path dir) throws IOException {
        cdn = dir.resolve("cdn");
        JsonObject root = JsonParser.parseString(Files.readString(dir.resolve("sample-game.json"))).getAsJsonObject();
        theme = root.getAsJsonObject("scheme");
        server = root.getAsJsonObject("server");
        JsonObject base = root.getAsJsonObject("game");
        add(base.deepCopy());
        JsonObject live = variant(base, 102, "LIVE1", "live");
        live.addProperty("live_gameplay", true);
        for (JsonElement t : live.getAsJsonArray("task_groups").get(1).getAsJsonObject().getAsJsonArray("tasks")) {
            JsonObject task = t.getAsJsonObject();
            task.addProperty("live_gameplay", true);
            task.addProperty("live_gameplay_countdown", 10);
            task.addProperty("live_gameplay_player_type", task.get("id").getAsInt() == 23 ? "host" : "all");
            for (JsonElement s : task.getAsJsonArray("steps")) {
                s.getAsJsonObject().addProperty("live_gameplay_review_countdown", 10);
                s.getAsJsonObject().addProperty("live_gameplay_point_distribution", task.get("id").getAsInt() == 24 ? "split" : "full");
            }
        }
        add(live);
        add(variant(base, 103, "USERS1", "players log in")).json.addProperty("game_user_import_enabled", true);
        JsonObject ar = variant(base, 104, "AR1", "AR");
        ar.getAsJsonArray("task_groups").addAll(server.getAsJsonArray("ar_task_groups"));
        add(ar);
        sizes(theme);
    }

    static JsonObject variant(JsonObject base, int id, String code, String label) {
        JsonObject g = base.deepCopy();
        g.addProperty("id", id);
        g.addProperty("code", code);
        g.addProperty("name", g.get("name").getAsString() + " (" + label + ")");
        return g;
    }

    Game add(JsonObject json) {
        Game g = new Game(json);
        g.maxTeams = Api.intv(server, "max_teams", 12);
        json.addProperty("start", iso(startMillis - 600_000));
        json.addProperty("finish", iso(startMillis + 7_200_000));
        int gi = 0;
        for (JsonElement ge : json.getAsJsonArray("task_groups")) {
            JsonObject grp = ge.getAsJsonObject();
            def(grp, "position", gi++);
            def(grp, "event_type", "Default");
            def(grp, "elected", false);
            def(grp, "choice_of_questions", false);
            def(grp, "visibility_criteria_manual", false);
            def(grp, "visibility_criteria_ir", false);
            def(grp, "map_id", json.get("default_map").getAsInt());
            if (!grp.has("map_ids")) grp.add("map_ids", ints(List.of(grp.get("map_id").getAsInt())));
            if (!grp.has("tribes")) grp.add("tribes", new JsonArray());
            if (!grp.has("awarded_collectable_ids")) grp.add("awarded_collectable_ids", new JsonArray());
            for (JsonElement te : grp.getAsJsonArray("tasks")) {
                JsonObject task = te.getAsJsonObject();
                def(task, "allow_player_answers", true);
                if (!task.has("awarded_collectable_ids")) task.add("awarded_collectable_ids", new JsonArray());
                int si = 0;
                for (JsonElement se : task.getAsJsonArray("steps")) {
                    JsonObject s = se.getAsJsonObject();
                    def(s, "step_index", si);
                    def(s, "order", si++);
                    def(s, "asset_type", "None");
                    if (!s.has("points")) s.add("points", ints(List.of(0)));
                    for (String list : new String[]{"possible_image_answers", "answers", "awarded_collectable_ids", "feedbacks",
                            "possible_answers", "possible_answer_points", "possible_image_answer_points"})
                        if (!s.has(list)) s.add(list, new JsonArray());
                }
            }
        }
        sizes(json);
        for (JsonElement pe : server.getAsJsonArray("players")) g.players.add(Player.from(pe.getAsJsonObject(), iso(startMillis)));
        for (JsonElement ee : server.getAsJsonArray("events")) {
            JsonObject e = ee.getAsJsonObject();
            g.addEvent(e.get("verb").getAsString(), e.get("actor_id").getAsInt(), e.getAsJsonObject("parameters"), null, true);
        }
        for (JsonElement fe : server.getAsJsonArray("photos")) {
            JsonObject f = fe.getAsJsonObject();
            g.addPhoto(f.get("player_id").getAsInt(), f.get("step_id").getAsInt(), f.get("s3_key").getAsString(), f.get("featured").getAsBoolean());
        }
        games.put(g.code, g);
        return g;
    }

    static void def(JsonObject o, String k, Object v) {
        if (o.has(k)) return;
        if (v instanceof Number n) o.addProperty(k, n);
        else if (v instanceof Boolean b) o.addProperty(k, b);
        else o.addProperty(k, String.valueOf(v));
    }

    void sizes(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) sizes(c);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        if (o.has("s3_key") && !o.has("size") && !o.has("key")) {
            Path f = cdn.resolve(o.get("s3_key").getAsString());
            try { if (Files.isRegularFile(f)) o.addProperty("size", Files.size(f)); } catch (IOException ignored) { }
        }
        for (Map.Entry<String, JsonElement> c : o.entrySet()) sizes(c.getValue());
    }

    static String iso(long millis) { return ISO.format(Instant.ofEpochMilli(millis)); }

    static JsonArray ints(Collection<Integer> c) {
        JsonArray a = new JsonArray();
        c.forEach(a::add);
        return a;
    }

    /** Puts every game back as the data file has it, undoing what runs did to them. */
    public synchronized void reload() throws IOException {
        GameState fresh = new GameState(cdn.getParent());
        games.clear();
        games.putAll(fresh.games);
    }

    public Game game(String code) { return code == null ? null : games.get(code.trim().toUpperCase()); }

    public Game gameById(int id) {
        for (Game g : games.values()) if (g.id == id) return g;
        return null;
    }

    public Player byToken(String token) {
        if (token == null) return null;
        for (Game g : games.values()) for (Player p : g.players) if (token.equals(p.token)) return p;
        return null;
    }

    public byte[] file(String key) throws IOException {
        byte[] b = uploads.get(key);
        if (b != null) return b;
        Path f = cdn.resolve(key).normalize();
        return f.startsWith(cdn) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    public static class Game {
        public final JsonObject json;
        public final int id;
        public final String code;
        public final List<Player> players = new CopyOnWriteArrayList<>();
        public final List<Event> events = new CopyOnWriteArrayList<>();
        public final List<Photo> photos = new CopyOnWriteArrayList<>();
        public volatile boolean paused;
        public int maxTeams = 12, nextId = 301;
        int seq;

        Game(JsonObject json) {
            this.json = json;
            id = json.get("id").getAsInt();
            code = json.get("code").getAsString();
        }

        public Player player(int id) {
            for (Player p : players) if (p.id == id) return p;
            return null;
        }

        public void setPoints(int playerId, int points) { player(playerId).points = points; }

        /** to == null: every player; managers: every manager too. */
        public synchronized Event addEvent(String verb, int actor, JsonObject params, Collection<Integer> to, boolean managers) {
            JsonObject e = new JsonObject();
            e.addProperty("activity_unique_id", code + "-" + (++seq));
            e.addProperty("verb", verb);
            e.addProperty("actor_id", actor);
            e.addProperty("game_user_id", actor);
            e.add("parameters", params == null ? new JsonObject() : params);
            e.addProperty("created_at", iso(System.currentTimeMillis()));
            Event ev = new Event(seq, to == null ? null : new HashSet<>(to), managers, e);
            events.add(ev);
            return ev;
        }

        /** A game-master message to every player. */
        public Event message(String text) {
            JsonObject m = new JsonObject();
            m.addProperty("id", seq + 1);
            m.addProperty("text", text);
            m.addProperty("acknowledgement", false);
            JsonObject p = new JsonObject();
            p.add("message", m);
            Player gm = players.stream().filter(x -> x.manager).findFirst().orElse(null);
            return addEvent("messaged", gm == null ? 0 : gm.id, p, null, true);
        }

        public int seq() { return seq; }

        public List<JsonObject> groups() {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray("task_groups")) l.add(e.getAsJsonObject());
            return l;
        }

        public JsonObject group(int id) {
            for (JsonObject g : groups()) if (g.get("id").getAsInt() == id) return g;
            return null;
        }

        /** [group, task, step] for a step id, or null. */
        public JsonObject[] step(int id) {
            for (JsonObject g : groups())
                for (JsonElement t : g.getAsJsonArray("tasks"))
                    for (JsonElement s : t.getAsJsonObject().getAsJsonArray("steps"))
                        if (s.getAsJsonObject().get("id").getAsInt() == id)
                            return new JsonObject[]{g, t.getAsJsonObject(), s.getAsJsonObject()};
            return null;
        }

        public List<Integer> tribeMembers(int tribe) {
            List<Integer> l = new ArrayList<>();
            for (Player p : players) if (p.tribeId == tribe && !p.manager) l.add(p.id);
            return l;
        }

        public Photo addPhoto(int playerId, int stepId, String key, boolean featured) {
            JsonObject[] s = step(stepId);
            Photo f = new Photo();
            f.id = photos.size() + 1;
            f.playerId = playerId;
            f.taskId = s == null ? 0 : s[1].get("id").getAsInt();
            f.taskName = s == null ? "Photos" : s[1].get("name").getAsString();
            f.s3Key = key;
            f.featured = featured;
            photos.add(0, f);
            return f;
        }
    }

    public static class Player {
        public int id, tribeId, points;
        public String name, token, rejoinPin, device, s3Key, lat, lng, locatedAt, startedAt, battery;
        public boolean manager, captain, active = true;
        public final Set<Integer> unlocked = new LinkedHashSet<>();
        public final Map<Integer, Integer> results = new LinkedHashMap<>();

        static Player from(JsonObject o, String now) {
            Player p = new Player();
            p.id = o.get("id").getAsInt();
            p.name = Api.str(o, "name");
            p.tribeId = Api.intv(o, "tribe_id", 0);
            p.points = Api.intv(o, "points_total", 0);
            p.s3Key = Api.str(o, "s3_key");
            p.rejoinPin = Api.str(o, "rejoin_pin");
            p.captain = Api.bool(o, "captain");
            p.manager = Api.bool(o, "is_manager");
            p.lat = Api.str(o, "latitude");
            p.lng = Api.str(o, "longitude");
            p.locatedAt = now;
            p.startedAt = now;
            return p;
        }

        public JsonObject toJson(boolean withPin) {
            return Api.obj("id", id, "name", name, "points_total", points, "latitude", lat, "longitude", lng,
                    "location_updated_at", locatedAt, "is_manager", manager, "active", active, "captain", captain, "s3_key", s3Key,
                    "tribe_id", String.valueOf(tribeId), "started_game_at", startedAt, "device_battery", battery, "rejoin_pin", withPin ? rejoinPin : null);
        }
    }

    public record Event(int seq, Set<Integer> to, boolean managers, JsonObject json) {
        public boolean visibleTo(Player p) {
            return to == null || to.contains(p.id) || (managers && p.manager);
        }
    }

    public static class Photo {
        public int id, playerId, taskId;
        public String taskName, s3Key;
        public boolean featured;
    }
}
