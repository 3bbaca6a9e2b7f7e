/*
 * Stand-in for the internet radio and music service's catalogue (an outside service that can't be had):
 * builds the service's entries, as JSON-ready maps, from stubs/host/standins.properties: the service list,
 * radio genres with paged station lists and a station search form, stations with their streams (several
 * codecs and bitrates), podcast feeds with episodes (the last one withdrawn), and the subscription services behind a login form
 * (TIDAL: user name and password; Deezer: a browser sign-in that returns to the app) with a logout entry
 * and, for Deezer, a programme with limited skips once logged in.
 * Part of the host's stand-ins, not of the app.
 */
package standin.airable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandIns;

final class AirableCatalog {
    private final String mBase;
    private final int mPageSize = StandIns.getInt("airable.pageSize", 10);
    private final int mAudioSeconds = StandIns.getInt("airable.audioSeconds", 3);
    private final int mTrackSeconds = StandIns.getInt("airable.trackSeconds", 30);
    /** device id -> subscription services that device is logged in to. */
    private final Map<String, Set<String>> mLogins = new ConcurrentHashMap<>();
    /** device id + "/" + service -> skips left in the service's programme. */
    private final Map<String, Integer> mSkips = new ConcurrentHashMap<>();

    AirableCatalog(String base) {
        mBase = base;
    }

    /** The entry at path (query: the request's parameters) for the device, or null when there is none. */
    Map<String, Object> entry(String device, String path, Map<String, String> query) {
        List<String> p = new ArrayList<>(Arrays.asList(path.replaceAll("^/+|/+$", "").split("/")));
        p.removeIf(String::isEmpty);
        int offset = parse(query.get("offset"));
        if (p.isEmpty()) {
            return root();
        }
        String service = p.get(0);
        if (service.equals("radios") && p.size() == 1) {
            return genres();
        } else if (service.equals("radios") && p.size() == 2 && p.get(1).equals("search")) {
            return search(query);
        } else if (service.equals("radios") && p.size() == 2) {
            return stations(parse(p.get(1)), offset);
        } else if (service.equals("radio") && p.size() == 2) {
            return station(parse(p.get(1)), true);
        } else if (service.equals("feeds") && p.size() == 1) {
            return feeds();
        } else if (service.equals("feeds") && p.size() == 2) {
            return episodes(parse(p.get(1)), offset);
        } else if (StandIns.getList("airable.subscriptions").contains(service)) {
            return subscription(device, service, p.size() > 1 ? p.get(1) : "", query);
        }
        return null;
    }

    private Map<String, Object> root() {
        List<Object> entries = new ArrayList<>();
        for (String s : StandIns.getList("airable.services")) {
            String path = s.equals("airable.radios") ? "radios" : s.equals("airable.feeds") ? "feeds" : s;
            entries.add(item(id("airable", "service", s), StandIns.get("airable.service." + s + ".title", s), "/" + path));
        }
        return folder(id("airable", "directory", "root"), "airable", "/", entries, 0, entries.size());
    }

    private Map<String, Object> genres() {
        List<String> genres = StandIns.getList("airable.radio.genres");
        List<Object> entries = new ArrayList<>();
        for (int g = 0; g < genres.size(); g++) {
            entries.add(item(id("airable.radios", "directory", genres.get(g)), genres.get(g), "/radios/" + g));
        }
        entries.add(item(id("airable.radios", "search", "stations"), "Search", "/radios/search"));
        return folder(id("airable.radios", "directory", "genres"), "Radio", "/radios", entries, 0, entries.size());
    }

    /**
     * The station search: without a query a form (a text field and a genre select field) whose submit
     * comes back here with them; with one, the stations whose title holds it, in one page.
     */
    private Map<String, Object> search(Map<String, String> query) {
        String q = query.get("query");
        if (q == null) {
            Map<String, Object> form = item(id("airable", "form", "search"), "Find a station", null);
            form.put("description", "Find a station by name.");
            Map<String, Object> options = map("all", "All genres");
            List<String> genres = StandIns.getList("airable.radio.genres");
            for (int g = 0; g < genres.size(); g++) {
                options.put(String.valueOf(g), genres.get(g));
            }
            Map<String, Object> genre = field("airable", "genre", "Genre", "select", "all");
            genre.put("options", options);
            form.put("fields", Arrays.asList(field("airable", "query", "Station name", "text", ""), genre));
            form.put("buttons", Arrays.asList(button("airable", "cancel", "Cancel", "/radios"), button("airable", "submit", "Search", "/radios/search")));
            return form;
        }
        List<Object> entries = new ArrayList<>();
        List<String> genres = StandIns.getList("airable.radio.genres");
        for (int g = 0; g < genres.size(); g++) {
            for (int i = 1; i <= StandIns.getInt("airable.radio.stationsPerGenre", 25); i++) {
                Map<String, Object> s = station(g * 1000 + i, false);
                boolean genreOk = "all".equals(query.get("genre")) || String.valueOf(g).equals(query.get("genre"));
                if (genreOk && !q.isEmpty() && s.get("title").toString().toLowerCase().contains(q.toLowerCase())) {
                    entries.add(s);
                }
            }
        }
        return folder(id("airable.radios", "directory", "search"), "Search: " + q, "/radios/search", entries, 0, entries.size());
    }

    /** Station numbers are genre * 1000 + n, n from 1. */
    private Map<String, Object> stations(int genre, int offset) {
        List<String> genres = StandIns.getList("airable.radio.genres");
        if (genre < 0 || genre >= genres.size()) {
            return null;
        }
        int count = StandIns.getInt("airable.radio.stationsPerGenre", 25);
        List<Object> entries = new ArrayList<>();
        for (int i = offset; i < Math.min(count, offset + mPageSize); i++) {
            entries.add(station(genre * 1000 + i + 1, false));
        }
        return folder(id("airable.radios", "directory", genres.get(genre)), genres.get(genre), "/radios/" + genre, entries, offset, count);
    }

    /** A station as listed in a folder (its url gives the entry with streams), or that entry itself. */
    private Map<String, Object> station(int number, boolean withStreams) {
        List<String> genres = StandIns.getList("airable.radio.genres");
        int genre = number / 1000;
        int n = number % 1000;
        if (genre >= genres.size() || n < 1 || n > StandIns.getInt("airable.radio.stationsPerGenre", 25)) {
            return null;
        }
        Map<String, Object> e = item(id("airable", "radio", number), genres.get(genre) + " Radio " + n, "/radio/" + number);
        e.put("description", "Live " + genres.get(genre) + " station");
        if (withStreams) {
            // MP3 at two bitrates and AAC: the phone takes the best MP3, a speaker the AAC.
            e.put("streams", Arrays.asList(stream(number, "radio-" + number, "mp3", 128), stream(number, "radio-" + number, "mp3", 320),
                    stream(number, "radio-" + number, "aac", 192)));
        }
        return e;
    }

    private Map<String, Object> feeds() {
        List<String> feeds = StandIns.getList("airable.feeds");
        List<Object> entries = new ArrayList<>();
        for (int f = 0; f < feeds.size(); f++) {
            entries.add(item(id("airable.feeds", "feed", f), feeds.get(f), "/feeds/" + f));
        }
        return folder(id("airable.feeds", "directory", "feeds"), "Podcasts", "/feeds", entries, 0, entries.size());
    }

    private Map<String, Object> episodes(int feed, int offset) {
        List<String> feeds = StandIns.getList("airable.feeds");
        if (feed < 0 || feed >= feeds.size()) {
            return null;
        }
        int count = StandIns.getInt("airable.feed.episodes", 5);
        List<Object> entries = new ArrayList<>();
        for (int i = offset; i < Math.min(count, offset + mPageSize); i++) {
            Map<String, Object> e = item(id("airable.feeds", "episode", feed * 1000 + i + 1), feeds.get(feed) + " #" + (i + 1), null);
            e.put("artist", map("title", feeds.get(feed)));
            e.put("duration", mAudioSeconds);
            if (i + 1 < count) {
                e.put("streams", Collections.singletonList(stream(feed * 1000 + i + 1, "episode-" + (feed * 1000 + i + 1), null, 0)));
            } else {
                // the last episode is withdrawn: no streams and no url (an entry that can't be played)
                e.put("description", "No longer available");
            }
            entries.add(e);
        }
        return folder(id("airable.feeds", "feed", feed), feeds.get(feed), "/feeds/" + feed, entries, offset, count);
    }

    /**
     * A subscription service: a login form until the device logs in, then its tracks, a programme
     * (Deezer only) and a logout entry.
     */
    private Map<String, Object> subscription(String device, String service, String action, Map<String, String> query) {
        Set<String> logins = mLogins.computeIfAbsent(device, d -> ConcurrentHashMap.newKeySet());
        String title = StandIns.get("airable.service." + service + ".title", service);
        if (action.equals("login")) {
            if (!StandIns.get("airable.login.user", "").equals(query.get("username"))
                    || !StandIns.get("airable.login.password", "").equals(query.get("password"))
                    || !service.equals(query.get("service"))) {
                Map<String, Object> m = item(id(service, "message", "login_failed"), title, null);
                m.put("description", "Wrong user name or password.");
                m.put("buttons", Collections.singletonList(button(service, "forward", "Try again", "/" + service)));
                return m;
            }
            logins.add(service);
        } else if (action.equals("logout")) {
            logins.remove(service);
            Map<String, Object> m = item(id(service, "message", "logged_out"), title, null);
            m.put("description", "You are logged out.");
            return m;
        } else if (!action.isEmpty() && !logins.contains(service)) {
            return null;
        }
        if (!logins.contains(service)) {
            Map<String, Object> form = item(id(service, "form", "login"), title, null);
            form.put("description", "Log in to " + title + ".");
            form.put("fields", Arrays.asList(field(service, "username", "User name", "text", ""),
                    field(service, "password", "Password", "password", ""), field(service, "service", null, "hidden", service)));
            // A relative url: the app joins it to its root url.
            form.put("buttons", Arrays.asList(button(service, "cancel", "Cancel", "/"), button(service, "submit", "Log in", "/" + service + "/login")));
            if (service.equals("deezer")) {
                // signed in in the browser, which then opens the app's return link
                form.put("fields", Collections.emptyList());
                form.put("buttons", Arrays.asList(button(service, "cancel", "Cancel", "/"),
                        button(service, "oauth", "Log in with " + title, "/" + service + "/oauth?device=" + device + "&return=:return:")));
            }
            return form;
        }
        int count = StandIns.getInt("airable.subscription.tracks", 4);
        List<Object> entries = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            Map<String, Object> e = item(id(service, "track", i), title + " Track " + i, null);
            e.put("artist", map("title", title + " Artist"));
            e.put("album", map("title", title + " Album"));
            e.put("duration", mTrackSeconds);
            // FLAC at two bitrates and MP3: the phone takes the lower FLAC, a speaker the higher.
            e.put("streams", Arrays.asList(stream(i, service + "-track-" + i, "flac", 1411), stream(i, service + "-track-" + i, "flac", 2304),
                    stream(i, service + "-track-" + i, "mp3", 320)));
            entries.add(e);
        }
        if (action.equals("program") || action.equals("skip") || action.equals("skipstatus")) {
            return program(device, service, title, action, entries);
        } else if (!action.isEmpty() && !action.equals("login")) {
            return null;
        }
        if (service.equals("deezer")) {
            entries.add(item(id(service, "program", "flow"), title + " Flow", "/" + service + "/program"));
        }
        entries.add(item(id(service, "action", "logout"), "Log out", "/" + service + "/logout"));
        return folder(id(service, "directory", "home"), title, "/" + service, entries, 0, entries.size());
    }

    /**
     * The browser's part of a sign-in (path /service/oauth, no app signature): the user signs in there,
     * the device named in the query is logged in, and the return link the app gave comes back; else null.
     */
    String signIn(String path, Map<String, String> query) {
        String service = path.replaceAll("^/+|/oauth$", "");
        if (!StandIns.getList("airable.subscriptions").contains(service) || query.get("device") == null || query.get("return") == null) {
            return null;
        }
        mLogins.computeIfAbsent(query.get("device"), d -> ConcurrentHashMap.newKeySet()).add(service);
        return query.get("return");
    }

    void setSkips(String device, String service, int left) {
        mSkips.put(device + "/" + service, left);
    }

    /**
     * A playable folder (a programme of the service's tracks) whose track skips are limited: its skip
     * info, and the replies of its skip url (one skip used) and status url, give the skips left.
     */
    private Map<String, Object> program(String device, String service, String title, String action, List<Object> tracks) {
        String key = device + "/" + service;
        mSkips.putIfAbsent(key, StandIns.getInt("airable.program.skips", 6));
        int left = mSkips.merge(key, action.equals("skip") ? -1 : 0, (a, b) -> Math.max(0, a + b));
        Map<String, Object> skip = map("url", mBase + "/" + service + "/skip");
        skip.put("available", left);
        skip.put("status", mBase + "/" + service + "/skipstatus");
        if (!action.equals("program")) {
            return skip;
        }
        Map<String, Object> e = folder(id(service, "program", "flow"), title + " Flow", "/" + service + "/program", tracks, 0, tracks.size());
        e.put("skip", skip);
        return e;
    }

    /** A folder (at path) with one page of entries, its collection and, unless it is the last page, a next link. */
    private Map<String, Object> folder(List<Object> id, String title, String path, List<Object> entries, int offset, int size) {
        Map<String, Object> collection = map("size", size);
        collection.put("offset", offset);
        // A list that fits in one page says so, so that the app asks for no next page.
        collection.put("limit", entries.size() == size ? size : mPageSize);
        Map<String, Object> content = map("entries", entries);
        content.put("collection", collection);
        if (offset + mPageSize < size) {
            content.put("pagination", map("next", mBase + path + "?offset=" + (offset + mPageSize)));
        }
        Map<String, Object> e = item(id, title, null);
        e.put("content", content);
        return e;
    }

    /** A stream of the item; codec null: an empty codec list (an unknown codec). The audio is a WAV tone whatever the codec. */
    private Map<String, Object> stream(int number, String name, String codec, int bitrate) {
        Map<String, Object> s = map("id", id("airable", "stream", number));
        s.put("url", mBase + "/audio/" + name + (codec == null ? "" : "-" + codec + bitrate) + ".wav");
        if (codec == null) {
            s.put("codec", Collections.emptyList());
        } else {
            Map<String, Object> c = map("name", codec);
            c.put("bitrate", bitrate);
            s.put("codec", c);
        }
        return s;
    }

    private Map<String, Object> field(String service, String name, String title, String type, String value) {
        Map<String, Object> f = map("id", id(service, "field", name));
        f.put("title", title);
        f.put("type", type);
        f.put("required", !type.equals("hidden"));
        f.put("value", value);
        return f;
    }

    private Map<String, Object> button(String service, String type, String title, String url) {
        Map<String, Object> b = map("id", id(service, "button", type));
        b.put("title", title);
        b.put("url", url.startsWith("/") && !type.equals("submit") ? mBase + url : url);
        return b;
    }

    private Map<String, Object> item(List<Object> id, String title, String path) {
        Map<String, Object> e = map("id", id);
        e.put("title", title);
        if (path != null) {
            e.put("url", mBase + path);
        }
        return e;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    private static List<Object> id(Object... parts) {
        return Arrays.asList(parts);
    }

    private static int parse(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
