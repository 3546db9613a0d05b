/*
 * Replacement for the app's backend (stub, not the real service): the music. It keeps the music
 * albums (of the types exclusive, album, ep and single) and their tracks, and serves the albums of
 * a type, an album and an album's tracks. Each track streams from /music/stream/{id}, which
 * redirects (as a real file host does) to the track's audio, a short WAV tone it makes itself under
 * /media/music/{id}.wav; an album's cover is a plain one-colour PNG under /media/music/album-{id}.png.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class MusicRoutes {

    private static final Set<String> TYPES = Set.of("exclusive", "album", "ep", "single");
    private static final int SAMPLE_RATE = 8000;

    private final String baseUrl;
    public final Map<Long, Album> albums = new LinkedHashMap<>();
    public final Map<Long, Track> tracks = new LinkedHashMap<>();
    private long nextId = 1;

    /** A music album (MusicArchiveItemDto). */
    public static class Album {
        public long id;
        public String name;
        public String type;
        public String releaseDate;
        public String copyright;
        public String spotifyUrl;
        public String appleMusicUrl;
        public boolean premiumOnly;
        public Color cover;
        public final List<Track> tracks = new ArrayList<>();
    }

    /** A track of an album: its audio is a tone of this pitch lasting seconds. */
    public static class Track {
        public long id;
        public String name;
        public int seconds;
        public int pitch;
    }

    MusicRoutes(BackendServer server) {
        this.baseUrl = server.url();
        seed();
        server.route("GET", "/api/v1/music_albums", this::list);
        server.route("GET", "/api/v1/music_albums/{id}", request -> {
            JsonObject body = new JsonObject();
            body.add("album", albumJson(album(request.path.get("id"))));
            return body;
        });
        server.route("GET", "/api/v1/music_albums/{music_album_id}/tracks", request -> {
            JsonArray list = new JsonArray();
            album(request.path.get("music_album_id")).tracks.forEach(track -> list.add(trackJson(track)));
            JsonObject body = new JsonObject();
            body.add("tracks", list);
            return body;
        });
        server.context("/music/stream/", this::stream);
        server.context("/media/music/", this::media);
    }

    private void seed() {
        Album lights = addAlbum("Northern Lights", "album", "2025-03-14", new Color(0x283593));
        addTrack(lights, "Aurora", 3, 440);
        addTrack(lights, "Polar Night", 2, 523);
        addTrack(lights, "Midnight Sun", 2, 659);
        Album tour = addAlbum("Winter Tour EP", "ep", "2025-11-02", new Color(0x00695C));
        addTrack(tour, "Opening Night", 2, 392);
        addTrack(tour, "Encore", 2, 494);
        Album first = addAlbum("First Light", "single", "2024-06-21", new Color(0xEF6C00));
        addTrack(first, "First Light", 2, 587);
        first.spotifyUrl = "https://open.spotify.com/album/first-light";
        first.appleMusicUrl = "https://music.apple.com/album/first-light";
        Album tapes = addAlbum("Rehearsal Tapes", "exclusive", "2025-12-01", new Color(0x6A1B9A));
        tapes.premiumOnly = true;
        addTrack(tapes, "Soundcheck", 2, 330);
    }

    public synchronized Album addAlbum(String name, String type, String releaseDate, Color cover) {
        Album album = new Album();
        album.id = nextId++;
        album.name = name;
        album.type = type;
        album.releaseDate = releaseDate;
        album.copyright = "(c) Odins";
        album.cover = cover;
        albums.put(album.id, album);
        return album;
    }

    public synchronized Track addTrack(Album album, String name, int seconds, int pitch) {
        Track track = new Track();
        track.id = nextId++;
        track.name = name;
        track.seconds = seconds;
        track.pitch = pitch;
        album.tracks.add(track);
        tracks.put(track.id, track);
        return track;
    }

    private Album album(String id) {
        Album album = null;
        try {
            album = albums.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
            // not an album id
        }
        if (album == null) {
            throw new BackendServer.HttpError(404, "music_album", "not found");
        }
        return album;
    }

    /** ?album_type=: the albums of that type, newest first; an unknown type is refused. */
    private Object list(BackendServer.Request request) {
        String type = request.query.getOrDefault("album_type", "");
        if (!TYPES.contains(type)) {
            throw new BackendServer.HttpError(422, "album_type", "unknown");
        }
        JsonArray list = new JsonArray();
        albums.values().stream()
                .filter(album -> album.type.equals(type))
                .sorted((a, b) -> b.releaseDate.compareTo(a.releaseDate))
                .forEach(album -> list.add(albumJson(album)));
        JsonObject body = new JsonObject();
        body.add("albums", list);
        return body;
    }

    private JsonObject albumJson(Album album) {
        JsonObject json = new JsonObject();
        json.addProperty("id", album.id);
        json.addProperty("name", album.name);
        json.addProperty("premium_only", album.premiumOnly);
        JsonObject version = new JsonObject();
        version.addProperty("base_url", baseUrl + "media/music/album-" + album.id + ".png");
        version.addProperty("extension", "png");
        version.addProperty("mime_type", "image/png");
        version.addProperty("width", 800);
        version.addProperty("height", 800);
        JsonObject versions = new JsonObject();
        versions.add("height_800", version);
        JsonObject file = new JsonObject();
        file.addProperty("id", album.id);
        file.add("versions", versions);
        json.add("file", file);
        JsonObject meta = new JsonObject();
        meta.addProperty("title", album.name);
        meta.addProperty("release_date", album.releaseDate);
        meta.addProperty("copyright", album.copyright);
        meta.addProperty("type", album.type);
        meta.addProperty("duration", album.tracks.stream().mapToInt(track -> track.seconds).sum() * 1000);
        meta.addProperty("android_spotify_url", album.spotifyUrl);
        meta.addProperty("android_apple_music_url", album.appleMusicUrl);
        json.add("meta", meta);
        return json;
    }

    private JsonObject trackJson(Track track) {
        JsonObject json = new JsonObject();
        json.addProperty("id", track.id);
        json.addProperty("name", track.name);
        json.addProperty("file_type", "Track");
        JsonObject file = new JsonObject();
        file.addProperty("id", track.id);
        file.addProperty("file_url", baseUrl + "music/stream/" + track.id);
        file.addProperty("duration", track.seconds);
        file.addProperty("title", track.name);
        file.add("versions", new JsonObject());
        json.add("file", file);
        JsonObject meta = new JsonObject();
        meta.addProperty("title", track.name);
        meta.addProperty("duration", track.seconds * 1000);
        json.add("meta", meta);
        return json;
    }

    /** GET /music/stream/{id}: a redirect to the track's audio file; 404 for an unknown track. */
    private void stream(HttpExchange exchange) throws IOException {
        try (exchange) {
            Track track = tracks.get(idOf(exchange.getRequestURI().getPath().substring("/music/stream/".length())));
            if (track == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Location", baseUrl + "media/music/" + track.id + ".wav");
            exchange.sendResponseHeaders(302, -1);
        }
    }

    /** GET /media/music/{id}.wav (a track's tone) or /media/music/album-{id}.png (an album's cover). */
    private void media(HttpExchange exchange) throws IOException {
        try (exchange) {
            String name = exchange.getRequestURI().getPath().substring("/media/music/".length());
            byte[] bytes = null;
            String type = null;
            if (name.startsWith("album-") && name.endsWith(".png")) {
                Album album = albums.get(idOf(name.substring("album-".length(), name.length() - 4)));
                if (album != null) {
                    bytes = cover(album.cover, "png");
                    type = "image/png";
                }
            } else if (name.endsWith(".wav")) {
                Track track = tracks.get(idOf(name.substring(0, name.length() - 4)));
                if (track != null) {
                    bytes = tone(track.pitch, track.seconds);
                    type = "audio/wav";
                }
            }
            if (bytes == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static long idOf(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A plain picture of one colour, in the given format (png, jpg); the posts' pictures too (VideoRoutes). */
    static byte[] cover(Color color, String format) throws IOException {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 200, 200);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, format, bytes);
        return bytes.toByteArray();
    }

    /** A mono 8-bit PCM WAV file of a sine tone. */
    static byte[] tone(int pitch, int seconds) {
        int samples = SAMPLE_RATE * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        out.writeBytes("RIFF".getBytes());
        writeInt(out, 36 + samples);
        out.writeBytes("WAVEfmt ".getBytes());
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, SAMPLE_RATE);
        writeInt(out, SAMPLE_RATE);
        writeShort(out, 1);
        writeShort(out, 8);
        out.writeBytes("data".getBytes());
        writeInt(out, samples);
        for (int i = 0; i < samples; i++) {
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * pitch * i / SAMPLE_RATE)));
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xFFFF);
        writeShort(out, value >>> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >>> 8) & 0xFF);
    }
}
