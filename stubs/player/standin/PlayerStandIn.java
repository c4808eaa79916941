/*
 * Stand-in for the network music player and for last.fm, neither of which can be had here: one
 * HTTP server on a loopback port that answers what ../shared/PLAYER.md lists, computing every reply
 * from its own state: the library, saved playlists and radio stations read from
 * stubs/player/library.json, plus the queue, the user's stations, the volume, the flags and the play
 * state, whose elapsed time grows with the clock while playing. last.fm's album.getinfo and
 * artist.getinfo answer for the library's artists and albums with image URLs that point back here,
 * at the plain PNGs in stubs/player/covers. The app reaches last.fm's host through the JVM's proxy
 * properties, which point here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class PlayerStandIn {
    private static final String DIR = "stubs/player/";
    private static final String OK = "\"OK\"";

    private final HttpServer server;
    private final JSONObject data;
    private final List<JSONObject> songs = new ArrayList<>();
    private final Map<String, List<String>> playlists = new LinkedHashMap<>();
    private final JSONArray userStations;

    /** The queue: song objects, or {file, Name} for a stream; each has its Id. */
    private final List<JSONObject> queue = new ArrayList<>();
    private int nextId = 1;
    private int playlistVersion = 1;
    private int current = -1;
    private String state = "stop";
    private long elapsedMillis;
    private long playingSince;
    private int volume = 50;
    private boolean repeat, single, random;

    public PlayerStandIn() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "library.json")), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("songs");
        for (int i = 0; i < list.length(); i++) {
            songs.add(list.getJSONObject(i));
        }
        JSONObject saved = data.getJSONObject("playlists");
        for (Iterator<String> names = saved.keys(); names.hasNext(); ) {
            String name = names.next();
            playlists.put(name, strings(saved.getJSONArray(name)));
        }
        userStations = data.getJSONArray("user");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getName() throws JSONException {
        return data.getString("name");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = query(uri.getRawQuery());
        String path = uri.getPath();
        byte[] body;
        int code = 200;
        try {
            if (path.equals("/cgi-bin/audio/request.cgi")) {
                body = command(query.get("cmd"), query.get("param")).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/audio/radio/") && path.endsWith(".js.gz")) {
                String folder = path.substring("/audio/radio/".length(), path.length() - ".js.gz".length());
                JSONObject radio = data.getJSONObject("radio");
                body = radio.getJSONArray(folder.equals("categories") ? "categories" : folder).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/2.0/")) {
                body = lastFm(query).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/covers/")) {
                body = Files.readAllBytes(Paths.get(DIR + path.substring(1)));
            } else {
                throw new IOException("no such file");
            }
        } catch (Exception e) {
            code = 404;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The reply to one request.cgi command; an unknown command or a bad param gives an error object.
     */
    public synchronized String command(String cmd, String param) {
        try {
            advance();
            JSONArray args = param == null || param.equals("null") || param.startsWith("{") ? new JSONArray() : new JSONArray(param);
            switch (String.valueOf(cmd)) {
                case "status": return status().toString();
                case "db": return db().toString();
                case "listplaylists": {
                    JSONArray names = new JSONArray();
                    for (String name : playlists.keySet()) {
                        names.put(new JSONObject().put("playlist", name));
                    }
                    return names.toString();
                }
                case "action": return action(new JSONObject(param));
                case "playlistinfo": {
                    JSONArray entries = new JSONArray();
                    for (int i = 0; i < queue.size(); i++) {
                        entries.put(new JSONObject(queue.get(i).toString()).put("Pos", i));
                    }
                    return entries.toString();
                }
                case "play-single":
                    clearQueue();
                    if (!args.getString(0).equals("*")) {
                        enqueue(entries(args.getString(0)).get(0));
                        play(0);
                    }
                    return OK;
                case "playlistadd": {
                    List<String> files = playlists.computeIfAbsent(args.getString(0), k -> new ArrayList<>());
                    if (!args.getString(1).isEmpty()) {
                        for (JSONObject entry : entries(args.getString(1))) {
                            files.add(entry.getString("file"));
                        }
                    }
                    return OK;
                }
                case "playlistclear":
                    playlists.put(args.getString(0), new ArrayList<>());
                    return OK;
                case "playlistdelete":
                    if (!playlist(args.getString(0)).remove(args.getString(1))) {
                        return error("no such song in the playlist");
                    }
                    return OK;
                case "delete": {
                    int pos = args.getInt(0);
                    queue.remove(pos);
                    playlistVersion++;
                    if (pos < current) {
                        current--;
                    } else if (pos == current) {
                        current = -1;
                        state = "stop";
                    }
                    return OK;
                }
                case "play-pause":
                    if (state.equals("play")) {
                        elapsedMillis = elapsed();
                        state = "pause";
                    } else if (state.equals("pause")) {
                        resume();
                    } else if (!queue.isEmpty()) {
                        play(Math.max(current, 0));
                    }
                    return OK;
                case "next":
                    if (current >= 0) {
                        move(current + 1);
                    }
                    return OK;
                case "previous":
                    if (current >= 0) {
                        move(Math.max(current - 1, 0));
                    }
                    return OK;
                case "set_vol": volume = Math.max(0, Math.min(100, args.getInt(0))); return OK;
                case "vol-up": volume = Math.min(100, volume + 2); return OK;
                case "vol-down": volume = Math.max(0, volume - 2); return OK;
                case "set_repeat": repeat = args.getBoolean(0); return OK;
                case "set_single": single = args.getBoolean(0); return OK;
                case "set_random": random = args.getBoolean(0); return OK;
                case "seekid":
                    if (current < 0 || queue.get(current).getInt("Id") != args.getInt(0)) {
                        return error("not the current song");
                    }
                    elapsedMillis = args.getInt(1) * 1000L;
                    playingSince = System.currentTimeMillis();
                    return OK;
                case "radio": return userStations.toString();
                case "radio-add":
                    if (args.getString(0).isEmpty() || args.getString(1).isEmpty()) {
                        return error("a station needs a title and a URL");
                    }
                    userStations.put(new JSONObject().put("Title", args.getString(0)).put("Url", args.getString(1)));
                    return OK;
                case "lsinfo": return lsinfo(args.getString(0)).toString();
                default: return error("unknown command " + cmd);
            }
        } catch (JSONException | RuntimeException e) {
            return error("bad param for " + cmd + ": " + e.getMessage());
        }
    }

    private String action(JSONObject request) throws JSONException {
        String type = request.getString("type");
        switch (request.getString("action")) {
            case "track": {
                JSONArray found = new JSONArray();
                for (JSONObject song : select(type, request.getString("arg"))) {
                    found.put(song);
                }
                return found.toString();
            }
            case "add":
                for (JSONObject entry : type.equals("filesystem") ? entries(request.getString("arg")) : select(type, request.getString("arg"))) {
                    enqueue(entry);
                }
                return OK;
            case "remove":
                if (!type.equals("playlist") || playlists.remove(request.getString("arg")) == null) {
                    return error("no such playlist");
                }
                return OK;
            case "play":
                for (int i = 0; i < queue.size(); i++) {
                    if (queue.get(i).getInt("Id") == request.getInt("arg")) {
                        play(i);
                        return OK;
                    }
                }
                return error("no such song id");
            default:
                return error("unknown action");
        }
    }

    private JSONObject status() throws JSONException {
        JSONObject status = new JSONObject()
                .put("volume", volume).put("repeat", repeat ? 1 : 0).put("random", random ? 1 : 0)
                .put("single", single ? 1 : 0).put("mute", 0).put("state", state)
                .put("stats", new JSONObject().put("artists", distinct("Artist").size())
                        .put("songs", songs.size()).put("albums", distinct("Album").size()))
                .put("playlist", playlistVersion).put("playlistlength", queue.size());
        if (current >= 0) {
            JSONObject entry = queue.get(current);
            status.put("songid", entry.getInt("Id")).put("time", elapsed() / 1000 + ":" + entry.optInt("Time", 0));
            if (current + 1 < queue.size()) {
                status.put("nextsongid", queue.get(current + 1).getInt("Id"));
            }
            JSONObject songdata = new JSONObject().put("file", entry.getString("file"));
            // A stream's title is what the station announces; here, its name.
            songdata.put("Title", entry.has("Title") ? entry.getString("Title") : entry.getString("Name"));
            for (String key : new String[]{"Artist", "Album", "Genre"}) {
                songdata.putOpt(key, entry.opt(key));
            }
            status.put("songdata", songdata);
        }
        return status;
    }

    private JSONObject db() throws JSONException {
        JSONObject db = new JSONObject();
        for (String[] kind : new String[][]{{"genres", "Genre"}, {"artists", "Artist"}, {"albums", "Album"}}) {
            JSONArray items = new JSONArray();
            for (Map.Entry<String, String> item : distinct(kind[1]).entrySet()) {
                JSONObject row = new JSONObject().put("Title", item.getKey());
                items.put(kind[1].equals("Album") ? row.put("Artist", item.getValue()) : row);
            }
            db.put(kind[0], items);
        }
        return db;
    }

    /** Each value of that key, sorted, with the artist of its first song. */
    private Map<String, String> distinct(String key) throws JSONException {
        Map<String, String> values = new TreeMap<>();
        for (JSONObject song : songs) {
            values.putIfAbsent(song.getString(key), song.getString("Artist"));
        }
        return values;
    }

    private List<JSONObject> select(String type, String name) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        if (type.equals("playlist")) {
            for (String file : playlist(name)) {
                found.add(entries(file).get(0));
            }
            return found;
        }
        String key = type.equals("genre") ? "Genre" : type.equals("artist") ? "Artist" : type.equals("album") ? "Album" : null;
        if (key == null) {
            throw new JSONException("unknown type " + type);
        }
        for (JSONObject song : songs) {
            if (song.getString(key).equals(name)) {
                found.add(song);
            }
        }
        return found;
    }

    private List<String> playlist(String name) throws JSONException {
        List<String> files = playlists.get(name);
        if (files == null) {
            throw new JSONException("no such playlist " + name);
        }
        return files;
    }

    /** One level of the library's folders: subfolders, then songs; the root also lists the playlists. */
    private JSONArray lsinfo(String path) throws JSONException {
        String prefix = path.isEmpty() ? "" : path + "/";
        TreeSet<String> folders = new TreeSet<>();
        JSONArray entries = new JSONArray();
        for (JSONObject song : songs) {
            String file = song.getString("file");
            if (file.startsWith(prefix)) {
                int slash = file.indexOf('/', prefix.length());
                if (slash < 0) {
                    entries.put(song);
                } else {
                    folders.add(file.substring(0, slash));
                }
            }
        }
        if (folders.isEmpty() && entries.length() == 0) {
            throw new JSONException("no such folder " + path);
        }
        JSONArray listing = new JSONArray();
        for (String folder : folders) {
            listing.put(new JSONObject().put("directory", folder));
        }
        for (int i = 0; i < entries.length(); i++) {
            listing.put(entries.get(i));
        }
        if (path.isEmpty()) {
            for (String name : playlists.keySet()) {
                listing.put(new JSONObject().put("playlist", name));
            }
        }
        return listing;
    }

    /** The entries a URI stands for: a stream, a song file, or every song under a folder. */
    private List<JSONObject> entries(String uri) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            String name = uri;
            for (int i = 0; i < userStations.length(); i++) {
                if (userStations.getJSONObject(i).getString("Url").equals(uri)) {
                    name = userStations.getJSONObject(i).getString("Title");
                }
            }
            JSONObject radio = data.getJSONObject("radio");
            for (Iterator<String> folders = radio.keys(); folders.hasNext(); ) {
                String folder = folders.next();
                JSONArray stations = radio.getJSONArray(folder);
                for (int i = 0; i < stations.length() && !folder.equals("categories"); i++) {
                    if (stations.getJSONArray(i).getString(1).equals(uri)) {
                        name = stations.getJSONArray(i).getString(0);
                    }
                }
            }
            found.add(new JSONObject().put("file", uri).put("Name", name));
            return found;
        }
        for (JSONObject song : songs) {
            String file = song.getString("file");
            if (file.equals(uri) || file.startsWith(uri + "/")) {
                found.add(song);
            }
        }
        if (found.isEmpty()) {
            throw new JSONException("no such file " + uri);
        }
        return found;
    }

    private void enqueue(JSONObject entry) throws JSONException {
        queue.add(new JSONObject(entry.toString()).put("Id", nextId++));
        playlistVersion++;
    }

    private void clearQueue() {
        queue.clear();
        playlistVersion++;
        current = -1;
        state = "stop";
    }

    private void play(int index) {
        current = index;
        elapsedMillis = 0;
        resume();
    }

    private void resume() {
        playingSince = System.currentTimeMillis();
        state = "play";
    }

    /** Plays the entry at index, wrapping with repeat, or stops past the end. */
    private void move(int index) {
        if (index < queue.size()) {
            play(index);
        } else if (repeat && !queue.isEmpty()) {
            play(0);
        } else {
            current = -1;
            state = "stop";
        }
    }

    private long elapsed() {
        return state.equals("play") ? elapsedMillis + System.currentTimeMillis() - playingSince : elapsedMillis;
    }

    /** Moves past songs whose time ran out while playing. */
    private void advance() throws JSONException {
        while (state.equals("play") && queue.get(current).optInt("Time", 0) > 0
                && elapsed() >= queue.get(current).getInt("Time") * 1000L) {
            long over = elapsed() - queue.get(current).getInt("Time") * 1000L;
            move(single && repeat ? current : current + 1);
            elapsedMillis = over;
        }
    }

    private String lastFm(Map<String, String> query) throws JSONException {
        String method = query.get("method");
        String artist = query.get("artist");
        String album = query.get("album");
        boolean known = false;
        for (JSONObject song : songs) {
            known |= song.getString("Artist").equalsIgnoreCase(artist)
                    && (method.equals("artist.getinfo") || song.getString("Album").equalsIgnoreCase(album));
        }
        if (!known || !(method.equals("album.getinfo") || method.equals("artist.getinfo"))) {
            return new JSONObject().put("error", 6).put("message", "The item you supplied could not be found").toString();
        }
        String key = method.equals("album.getinfo") ? artist + "/" + album : artist;
        JSONArray images = new JSONArray();
        String[] sizes = {"small", "medium", "large", "extralarge", "mega"};
        for (int i = 0; i < sizes.length; i++) {
            // Each size gets its own file name from 0 to 3, from the lowercased key's hash plus
            // the size index, so one item's sizes are different pictures. last.fm gives one
            // picture at several sizes.
            String url = "http://127.0.0.1:" + getPort() + "/covers/" + Math.floorMod(key.toLowerCase().hashCode() + i, 4) + ".png";
            images.put(new JSONObject().put("#text", url).put("size", sizes[i]));
        }
        return new JSONObject().put(method.equals("album.getinfo") ? "album" : "artist",
                new JSONObject().put("image", images)).toString();
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("error", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
