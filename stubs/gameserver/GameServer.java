/*
 * Stand-in for the game's server, which can't be had here. A small HTTP server on 127.0.0.1
 * that answers the app's /okey/*.php requests from its own state and the request's parameters,
 * and serves the player photos it hands out. start() also installs the one setting that points
 * the hosts the app names at it: the system property okey.server holds its address, and an
 * https URL handler for the JVM sends every request for those hosts there.
 *
 * The table protocol it shares with Masa: tiles are ids, 1 to 104 four colours 1-13 twice
 * ((id - 1) / 26 the colour, (id - 1) % 13 + 1 the number), 105 and 106 the false jokers, "0" a
 * tile shown face down. sync.php, tasal.php and tasat.php answer the table's state: o1-o4 the
 * seats' players, o1t-o4t their tiles (only the asker's face up), ot the pile, at12, at23, at34
 * and at41 the discard piles (seat 1 discards onto at12, seat 2 draws from it), at the indicator,
 * sk whose turn it is, alt and ust the asker's rack rows as last sent with a discard, d the deal's
 * number, gst the seat that showed the indicator, mid/gon/msj the newest table message after sm,
 * btt 1 once the game is over and bo the asker's gain or loss. tasal takes taskonumu 0 (the pile)
 * or 1 (the previous seat's discard, tas its id); tasat takes tas, the tile discarded, and the
 * rack rows alt and ust, each comma-separated cells. A move out of turn, or of a tile not held, is
 * answered without the table. The other seats are played by the server itself.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class GameServer {
    static final String[] HOSTS = {"backend.example", "game-api.example", "api.example", "games-server.example", "game-server.example"};

    /** Version codes the server supports, as ",code,": the app's own by default. */
    public static String supportedVersions = ",1,";
    /** How long a seat the server plays waits before its move. */
    public static long botDelayMillis = 1500;
    /** How many tiles a new deal leaves in the pile at most. */
    public static int pileSize = 48;

    /** Every request the server answered, as path?query, for a test to read. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    static HttpServer server;
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<Integer, Table> tables = new LinkedHashMap<>();
    static final Random random = new Random();
    static int nextId = 1;

    static class Account {
        String id, name, deviceId, googleId = "", photo = "", channel = "guest", invitedBy = "";
        int chips, wins, losses;
        boolean bot;
        final Map<String, String> purchases = new HashMap<>();
    }

    static class Table {
        int id, locked, stake;
        final String[] seats = {"", "", "", ""};
        Game game;

        boolean playing() {
            return game != null && !game.finished;
        }
    }

    static class Game {
        String[] players;
        final List<List<String>> hands = new ArrayList<>();
        final List<List<String>> discards = new ArrayList<>();
        final List<String> pile = new ArrayList<>();
        final Map<String, String[]> rows = new HashMap<>();
        final List<String[]> messages = new ArrayList<>();
        final Map<String, Integer> results = new HashMap<>();
        String indicator;
        int turn, shown, deal;
        boolean drawn, finished;
        long turnStarted;
    }

    /** Starts the server once and points the app's hosts at it. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        System.setProperty("okey.server", "127.0.0.1:" + server.getAddress().getPort());
        try {
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return openConnection(u, Proxy.NO_PROXY);
                }

                @Override
                protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
                    for (String host : HOSTS)
                        if (host.equals(u.getHost()))
                            return new URL("http://" + System.getProperty("okey.server") + u.getFile()).openConnection();
                    throw new IOException("no network for " + u.getHost());
                }
            } : null);
        } catch (Error alreadySet) {
            // another class loader of this JVM installed it; it reads the same property
        }
        seed();
    }

    static void seed() {
        tableWithBots(100, 0, 3);
        tableWithBots(500, 0, 1);
        tableWithBots(1000, 1, 2);
        startGame(tables.get(tableWithBots(200, 0, 4)));
    }

    /** A waiting table with its first seats taken by players the server plays; returns its id. */
    public static synchronized int tableWithBots(int stake, int locked, int bots) {
        Table t = newTable(stake, locked);
        for (int i = 0; i < bots; i++) t.seats[i] = newAccount("Bot" + nextId, "", 5000 + random.nextInt(100000), true).id;
        return t.id;
    }

    static Account newAccount(String name, String deviceId, int chips, boolean bot) {
        Account a = new Account();
        a.id = (bot ? "b_" : "g_") + nextId++;
        a.name = name;
        a.deviceId = deviceId;
        a.chips = chips;
        a.bot = bot;
        a.photo = "https://game-api.example/photos/" + a.id + ".png";
        accounts.put(a.id, a);
        return a;
    }

    static Table newTable(int stake, int locked) {
        Table t = new Table();
        t.id = 100 + nextId++;
        t.stake = stake;
        t.locked = locked;
        tables.put(t.id, t);
        return t;
    }

    static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json";
        synchronized (GameServer.class) {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + "?" + exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/photos/")) {
                body = photo(path);
                type = "image/png";
            } else {
                Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
                String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
                Object reply;
                try {
                    reply = answer(name, q);
                } catch (Exception e) {
                    reply = "{\"sonuc\":\"error\"}";
                }
                body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static JSONObject answer(String name, Map<String, String> q) throws Exception {
        Account me = accounts.get(q.getOrDefault("k", q.getOrDefault("ufs", "")));
        JSONObject r = new JSONObject();
        switch (name) {
            case "versionnew2":
                return version(q);
            case "signupnew":
                return signup(q);
            case "masalar":
                return tableList(me, q);
            case "masaac": {
                int stake = Integer.parseInt(q.get("brm"));
                if (me == null || stake < 10 || stake > me.chips) return r.put("sonuc", "error");
                standUp(me);
                newTable(stake, Integer.parseInt(q.get("lck"))).seats[0] = me.id;
                return r.put("sonuc", "ok");
            }
            case "otur":
                return sit(me, tables.get(Integer.parseInt(q.get("m"))), Integer.parseInt(q.get("y")));
            case "kalk":
                if (me != null) standUp(me);
                return r.put("sonuc", "ok");
            case "sync":
            case "tasal":
            case "tasat":
                return move(name, me, tables.get(Integer.parseInt(q.get("m"))), q);
            case "weekusers":
                return r.put("sonuc", ranking(null));
            case "friends":
                return r.put("sonuc", ranking(me == null ? "-" : me.id));
            case "invitationaccepted": {
                Account inviter = accounts.get(q.get("invid"));
                if (me == null || inviter == null) return r.put("sonuc", "error");
                me.invitedBy = inviter.id;
                return r.put("sonuc", "ok");
            }
            case "siralama": {
                int rank = 1;
                for (Account a : accounts.values()) if (me != null && a.chips > me.chips) rank++;
                return r.put("sira", "" + rank);
            }
            case "consume":
                return r.put("tkn", me == null ? "" : me.purchases.getOrDefault(q.get("prd"), ""));
            case "purchase": {
                if (me == null) return r.put("sonuc", "error");
                String sku = q.get("p");
                me.purchases.put(sku, q.get("t"));
                String amount = sku.replaceAll("[^0-9]", "");
                me.chips += Integer.parseInt(amount) * (sku.endsWith("m") ? 1000000 : 1000);
                return r.put("sonuc", "ok");
            }
            default:
                return r;
        }
    }

    static JSONObject profile(JSONObject r, Account a) throws Exception {
        return r.put("pid", a.id).put("pn", a.name).put("p", a.photo).put("pht", a.photo).put("fbetoken", token(a)).put("sonuc", "success");
    }

    static String token(Account a) {
        CRC32 crc = new CRC32();
        crc.update(a.id.getBytes(StandardCharsets.UTF_8));
        return Long.toHexString(crc.getValue());
    }

    static JSONObject version(Map<String, String> q) throws Exception {
        String device = q.getOrDefault("d", "");
        JSONObject r = new JSONObject().put("m", "1").put("disads", "0").put("kmp", "1").put("pbef", "0").put("v", supportedVersions);
        JSONArray old = new JSONArray();
        Account a = accounts.get(q.getOrDefault("pid", ""));
        if (a == null) {
            for (Account b : accounts.values())
                if (!b.bot && b.deviceId.equals(device))
                    old.put(new JSONObject().put("u", b.name).put("p", b.photo).put("t", b.channel).put("c", "" + b.chips));
            if (old.length() == 0) a = newAccount("Guest" + nextId, device, 1000, false);
        }
        if (a == null) return r.put("pid", "g_").put("pn", "").put("fbetoken", "").put("sonuc", "success").put("oldusers", old);
        return profile(r, a).put("oldusers", old);
    }

    static JSONObject signup(Map<String, String> q) throws Exception {
        String googleId = q.getOrDefault("pn", "");
        if (googleId.equals("")) return new JSONObject().put("pid", "").put("p", "").put("pn", "").put("pht", "").put("fbetoken", "");
        Account a = null;
        for (Account b : accounts.values()) if (googleId.equals(b.googleId)) a = b;
        if (a == null) a = accounts.get(q.getOrDefault("ufs", ""));
        if (a == null || a.bot || !a.googleId.equals("") && !a.googleId.equals(googleId))
            a = newAccount("", q.getOrDefault("d", ""), 1000, false);
        a.googleId = googleId;
        a.channel = "google";
        a.name = (q.getOrDefault("pgn", "") + " " + q.getOrDefault("pfn", "")).trim();
        if (!q.getOrDefault("pp", "").equals("")) a.photo = q.get("pp");
        if (a.id.startsWith("g_")) rename(a, "p_" + nextId++);
        return profile(new JSONObject(), a);
    }

    // "g_" is the app's mark of a guest: a Google account answers under an id of its own, and
    // keeps its chips, friends and seat.
    static void rename(Account a, String id) {
        accounts.remove(a.id);
        for (Account b : accounts.values()) if (b.invitedBy.equals(a.id)) b.invitedBy = id;
        for (Table t : tables.values()) {
            Collections.replaceAll(Arrays.asList(t.seats), a.id, id);
            if (t.game == null) continue;
            Collections.replaceAll(Arrays.asList(t.game.players), a.id, id);
            if (t.game.rows.containsKey(a.id)) t.game.rows.put(id, t.game.rows.remove(a.id));
        }
        a.id = id;
        accounts.put(id, a);
    }

    static JSONArray ranking(String invitedBy) throws Exception {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) if (invitedBy == null || invitedBy.equals(a.invitedBy)) list.add(a);
        list.sort((a, b) -> b.chips - a.chips);
        JSONArray out = new JSONArray();
        for (Account a : list) out.put(new JSONObject().put("p", a.photo).put("u", a.name).put("c", "" + a.chips));
        return out;
    }

    static JSONObject tableList(Account me, Map<String, String> q) throws Exception {
        if (me == null) return new JSONObject().put("sonuc", "error");
        JSONObject r = new JSONObject().put("sonuc", "success").put("cippara", "" + me.chips).put("revint", "weekly").put("redir", "0");
        JSONArray list = new JSONArray();
        for (Table t : tables.values()) {
            if (String.join("", t.seats).isEmpty()) continue; // a table without players isn't listed
            boolean mine = seatOf(t.seats, me.id) > 0;
            if (mine && t.playing()) r.put("redir", "" + t.id);
            boolean canSit = !t.playing() && t.locked == 0 && t.stake <= me.chips && seatOf(t.seats, "") > 0;
            if (!mine && !canSit && "0".equals(q.get("flt"))) continue;
            JSONObject o = new JSONObject().put("id", "" + t.id).put("lck", "" + t.locked).put("brm", "" + t.stake).put("b", t.playing() ? "1" : "0");
            players(o, t.seats);
            list.put(o);
        }
        return r.put("tables", list);
    }

    static void players(JSONObject o, String[] seats) throws Exception {
        for (int n = 1; n <= 4; n++) {
            Account a = accounts.get(seats[n - 1]);
            o.put("o" + n, a == null ? "0" : a.id).put("o" + n + "n", a == null ? "" : a.name).put("o" + n + "p", a == null ? "" : a.photo)
                    .put("o" + n + "c", a == null ? "" : "" + a.chips).put("o" + n + "kz", a == null ? "" : "" + a.wins).put("o" + n + "ky", a == null ? "" : "" + a.losses);
        }
    }

    static int seatOf(String[] seats, String id) {
        for (int n = 1; n <= 4; n++) if (seats[n - 1].equals(id)) return n;
        return 0;
    }

    static void standUp(Account me) {
        for (Table t : tables.values()) {
            int n = seatOf(t.seats, me.id);
            if (n > 0 && !t.playing()) t.seats[n - 1] = "";
        }
    }

    static JSONObject sit(Account me, Table t, int seat) throws Exception {
        JSONObject r = new JSONObject().put("sonuc", "ok").put("issit", "0").put("redir", "0");
        if (me == null || t == null || seat < 1 || seat > 4) return r.put("sonuc", "error");
        if (t.playing() || t.locked == 1 || me.chips < t.stake || !t.seats[seat - 1].equals("")) return r;
        standUp(me);
        t.seats[seat - 1] = me.id;
        r.put("issit", "1");
        if (seatOf(t.seats, "") == 0) {
            startGame(t);
            r.put("redir", "" + t.id);
        }
        return r;
    }

    static void startGame(Table t) {
        Game g = new Game();
        g.players = t.seats.clone();
        g.deal = t.game == null ? 1 : t.game.deal + 1;
        List<String> tiles = new ArrayList<>();
        for (int i = 1; i <= 106; i++) tiles.add("" + i);
        Collections.shuffle(tiles, random);
        g.indicator = tiles.remove(tiles.size() - 1);
        if (Integer.parseInt(g.indicator) > 104) {
            tiles.add(0, g.indicator);
            g.indicator = tiles.remove(tiles.size() - 1);
        }
        g.turn = 1;
        for (int n = 1; n <= 4; n++) {
            List<String> hand = new ArrayList<>(tiles.subList(0, n == g.turn ? 15 : 14));
            tiles.subList(0, hand.size()).clear();
            g.hands.add(hand);
            g.discards.add(new ArrayList<>());
            g.rows.put(g.players[n - 1], new String[]{join(hand.subList(0, Math.min(15, hand.size()))), join(hand.subList(Math.min(15, hand.size()), hand.size()))});
            String twin = "" + ((Integer.parseInt(g.indicator) + 12) % 26 + 1 + (Integer.parseInt(g.indicator) - 1) / 26 * 26);
            if (hand.contains(twin)) g.shown = n;
        }
        if (g.shown == 0) g.shown = g.turn;
        g.pile.addAll(tiles.subList(0, Math.min(pileSize, tiles.size())));
        g.drawn = true;
        g.turnStarted = System.currentTimeMillis();
        g.messages.add(new String[]{name(g.players[g.turn - 1]), "Good luck, everyone!"});
        t.game = g;
    }

    static String join(List<String> cells) {
        return String.join(",", cells);
    }

    static String name(String id) {
        Account a = accounts.get(id);
        return a == null ? "" : a.name;
    }

    static int number(String tile) {
        int id = Integer.parseInt(tile);
        return id > 104 ? 0 : (id - 1) % 13 + 1;
    }

    static void nextTurn(Table t) {
        Game g = t.game;
        g.turn = g.turn % 4 + 1;
        g.drawn = false;
        g.turnStarted = System.currentTimeMillis();
        if (g.pile.isEmpty()) finish(t);
    }

    // The pot goes to the seat whose tiles add up to the least; every seat paid the stake.
    static void finish(Table t) {
        Game g = t.game;
        int winner = 1, best = Integer.MAX_VALUE;
        for (int n = 1; n <= 4; n++) {
            int sum = 0;
            for (String tile : g.hands.get(n - 1)) sum += number(tile);
            if (sum < best) {
                best = sum;
                winner = n;
            }
        }
        for (int n = 1; n <= 4; n++) {
            Account a = accounts.get(g.players[n - 1]);
            int change = n == winner ? 3 * t.stake : -t.stake;
            g.results.put(a.id, change);
            a.chips += change;
            if (n == winner) a.wins++;
            else a.losses++;
            if (!a.bot) t.seats[n - 1] = "";
        }
        g.finished = true;
    }

    // The seats the server plays take their turns, each after botDelayMillis.
    static void playBots(Table t) {
        Game g = t.game;
        while (g != null && !g.finished && accounts.get(g.players[g.turn - 1]).bot && System.currentTimeMillis() - g.turnStarted >= botDelayMillis) {
            List<String> hand = g.hands.get(g.turn - 1);
            if (!g.drawn) hand.add(g.pile.remove(g.pile.size() - 1));
            String tile = hand.get(0);
            for (String h : hand) if (number(h) > number(tile)) tile = h;
            hand.remove(tile);
            g.discards.get(g.turn - 1).add(tile);
            if (g.messages.size() == 1 && random.nextInt(3) == 0) g.messages.add(new String[]{name(g.players[g.turn - 1]), "Nice move!"});
            nextTurn(t);
        }
    }

    static JSONObject move(String name, Account me, Table t, Map<String, String> q) throws Exception {
        JSONObject refused = new JSONObject().put("sonuc", "error");
        if (me == null || t == null || t.game == null) return refused;
        Game g = t.game;
        int seat = seatOf(g.players, me.id);
        if (seat == 0) return refused;
        playBots(t);
        if (!name.equals("sync")) {
            if (g.finished || g.turn != seat) return refused;
            List<String> hand = g.hands.get(seat - 1);
            String tas = q.getOrDefault("tas", "");
            if (name.equals("tasal")) {
                List<String> from = "0".equals(q.get("taskonumu")) ? g.pile : g.discards.get((seat + 2) % 4);
                if (g.drawn || from.isEmpty() || from != g.pile && !from.get(from.size() - 1).equals(tas)) return refused;
                hand.add(from.remove(from.size() - 1));
                g.drawn = true;
            } else {
                if (!g.drawn || !hand.remove(tas)) return refused;
                g.discards.get(seat - 1).add(tas);
                g.rows.put(me.id, new String[]{q.getOrDefault("ust", ""), q.getOrDefault("alt", "")});
                nextTurn(t);
                playBots(t);
            }
        }
        return state(t, me, seat, Integer.parseInt(q.getOrDefault("sm", "0")));
    }

    static JSONObject state(Table t, Account me, int seat, int seenMessage) throws Exception {
        Game g = t.game;
        JSONObject r = new JSONObject().put("id", "" + t.id).put("brm", "" + t.stake).put("btt", g.finished ? "1" : "0")
                .put("bo", "" + g.results.getOrDefault(me.id, 0)).put("at", g.indicator).put("sk", g.players[g.turn - 1])
                .put("d", "" + g.deal).put("gst", "" + g.shown).put("ot", hidden(g.pile.size()));
        players(r, g.players);
        List<String> hand = g.hands.get(seat - 1);
        String[] rows = g.rows.get(me.id);
        r.put("ust", rack(rows[0], hand)).put("alt", rack(rows[1], hand));
        for (int n = 1; n <= 4; n++) r.put("o" + n + "t", n == seat ? new JSONArray(hand) : hidden(g.hands.get(n - 1).size()));
        String[] piles = {"at12", "at23", "at34", "at41"};
        for (int n = 1; n <= 4; n++) r.put(piles[n - 1], new JSONArray(g.discards.get(n - 1)));
        int mid = g.messages.size() > seenMessage ? g.messages.size() : 0;
        return r.put("mid", "" + mid).put("gon", mid > 0 ? g.messages.get(mid - 1)[0] : "").put("msj", mid > 0 ? g.messages.get(mid - 1)[1] : "");
    }

    static JSONArray hidden(int count) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < count; i++) a.put("0");
        return a;
    }

    // A rack row as the player last sent it, with the tiles no longer held left blank.
    static JSONArray rack(String row, List<String> hand) {
        JSONArray a = new JSONArray();
        for (String cell : row.split(",", -1)) a.put(hand.contains(cell) ? cell : "");
        return a;
    }

    // A small solid square in a colour made from the photo's name.
    static byte[] photo(String path) throws IOException {
        int rgb = path.hashCode() & 0xffffff;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[4096];
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", java.util.Arrays.copyOf(buf, deflater.deflate(buf)));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
