/*
 * Stand-in for Dropbox's API servers (api.dropboxapi.com and content.dropboxapi.com, API v2). The
 * real service and its sign-in can't be had here. This small HTTP server on 127.0.0.1 keeps the
 * files in a local folder and answers the routes the app's dropbox/* classes reach through the
 * real SDK 3.1.5, in the SDK's wire format:
 *   RPC (JSON body):                 2/files/get_metadata, 2/files/list_folder, 2/files/delete
 *   content (Dropbox-API-Arg header): 2/files/upload, 2/files/download (Dropbox-API-Result header)
 * Names match without regard to case, as on Dropbox. Route errors come back as 409
 * {"error_summary", "error"} (not_found; malformed_path for a path ending in "/", which Dropbox
 * rejects), a bad Authorization header as 400 text, an unknown token as 401. Only the tokens
 * handed out by newAccessToken() are accepted.
 *
 * A test starts it with DropboxServer.start(folder, port) (port 0 picks a free one; DEFAULT_PORT is
 * where the app looks by default), plays the sign-in with a token from newAccessToken() and stops
 * it with stop().
 */
package standin.dropbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public final class DropboxServer {

    public static final int DEFAULT_PORT = 18090;

    private static final JsonFactory JSON = new JsonFactory();

    private final HttpServer server;
    private final File root;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    private DropboxServer(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    /** Serves the files kept in folder (created if missing) on 127.0.0.1:port. */
    public static DropboxServer start(File folder, int port) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final DropboxServer dropbox = new DropboxServer(httpServer, folder);
        httpServer.createContext("/2/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dropbox.answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        httpServer.start();
        return dropbox;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:port", the value for the app's "dropbox_host" setting. */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    public File getFolder() {
        return root;
    }

    /** A new access token this server accepts, as the sign-in would hand it out. */
    public String newAccessToken() {
        String token = "sl." + UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return token;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().substring(1);
        String function = route.substring(2);
        // The whole request is read before any answer, as the client sends it all first.
        byte[] body = readBody(exchange);

        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.trim().length() <= "Bearer".length()) {
            sendText(exchange, 400, "Error in call to API function \"" + function + "\": Invalid authorization value in HTTP header"
                    + " \"Authorization\": \"" + authorization + "\".  Expecting \"Bearer <oauth2-access-token>\".");
            return;
        }
        if (!tokens.contains(authorization.substring("Bearer ".length()).trim())) {
            sendJson(exchange, 401, "{\"error_summary\": \"invalid_access_token/...\", \"error\": {\".tag\": \"invalid_access_token\"}}");
            return;
        }

        switch (route) {
            case "2/files/get_metadata":
                getMetadata(exchange, parseArgs(new String(body, StandardCharsets.UTF_8)).get("path"));
                break;
            case "2/files/list_folder":
                listFolder(exchange, parseArgs(new String(body, StandardCharsets.UTF_8)).get("path"));
                break;
            case "2/files/delete":
                delete(exchange, parseArgs(new String(body, StandardCharsets.UTF_8)).get("path"));
                break;
            case "2/files/download":
                download(exchange, parseArgs(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")).get("path"));
                break;
            case "2/files/upload":
                upload(exchange, parseArgs(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")).get("path"), body);
                break;
            default:
                sendText(exchange, 404, "Unknown API function: \"" + function + "\"");
        }
    }

    // ---- routes

    private void getMetadata(HttpExchange exchange, String path) throws IOException {
        File file = lookup(exchange, "path", path);
        if (file != null) {
            sendJson(exchange, 200, metadata(file, true));
        }
    }

    private void listFolder(HttpExchange exchange, String path) throws IOException {
        File folder = path == null || path.isEmpty() ? root : lookup(exchange, "path", path);
        if (folder == null) return;
        if (!folder.isDirectory()) {
            sendLookupError(exchange, "path", "not_folder");
            return;
        }
        File[] children = folder.listFiles();
        if (children == null) children = new File[0];
        Arrays.sort(children);
        StringBuilder json = new StringBuilder("{\"entries\": [");
        for (int i = 0; i < children.length; i++) {
            json.append(i == 0 ? "" : ", ").append(metadata(children[i], true));
        }
        json.append("], \"cursor\": \"").append(Long.toHexString(System.nanoTime())).append("\", \"has_more\": false}");
        sendJson(exchange, 200, json.toString());
    }

    private void delete(HttpExchange exchange, String path) throws IOException {
        File file = lookup(exchange, "path_lookup", path);
        if (file != null) {
            String json = metadata(file, true);
            deleteAll(file);
            sendJson(exchange, 200, json);
        }
    }

    private void download(HttpExchange exchange, String path) throws IOException {
        File file = lookup(exchange, "path", path);
        if (file == null) return;
        if (file.isDirectory()) {
            sendLookupError(exchange, "path", "not_file");
            return;
        }
        exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(file, false));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("X-Dropbox-Request-Id", requestId());
        exchange.sendResponseHeaders(200, file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            copy(in, out);
        }
    }

    /** Uploads overwrite: the app always asks for WriteMode.OVERWRITE. */
    private void upload(HttpExchange exchange, String path, byte[] content) throws IOException {
        if (path == null || isMalformed(path)) {
            sendUploadError(exchange, "malformed_path", null);
            return;
        }
        File file = place(path);
        if (file == null || file.isDirectory()) {
            sendUploadError(exchange, "conflict", file == null ? "file_ancestor" : "folder");
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        sendJson(exchange, 200, metadata(file, false));
    }

    // ---- the folder

    /** Dropbox paths may not end with a slash or whitespace. */
    private static boolean isMalformed(String path) {
        return !path.startsWith("/") || path.endsWith("/") || Character.isWhitespace(path.charAt(path.length() - 1));
    }

    /** The entry at path, or null once the route's lookup error is answered. */
    private File lookup(HttpExchange exchange, String tag, String path) throws IOException {
        File file = path == null || isMalformed(path) ? null : find(path);
        if (file == null) {
            sendLookupError(exchange, tag, path == null || isMalformed(path) ? "malformed_path" : "not_found");
        }
        return file;
    }

    /** The entry at path, matching names without regard to case as Dropbox does, or null. */
    private File find(String path) {
        File current = root;
        for (String name : path.substring(1).split("/")) {
            current = child(current, name);
            if (current == null) return null;
        }
        return current;
    }

    /** Where an upload to path goes: existing entries are reused, missing folders made; null if a file is in the way. */
    private File place(String path) {
        String[] names = path.substring(1).split("/");
        File current = root;
        for (int i = 0; i < names.length - 1; i++) {
            File next = child(current, names[i]);
            if (next == null) {
                next = new File(current, names[i]);
                if (!next.mkdir()) return null;
            } else if (!next.isDirectory()) {
                return null;
            }
            current = next;
        }
        File existing = child(current, names[names.length - 1]);
        return existing != null ? existing : new File(current, names[names.length - 1]);
    }

    private static File child(File folder, String name) {
        File[] children = folder.listFiles();
        if (children == null || name.isEmpty()) return null;
        for (File child : children) {
            if (child.getName().equalsIgnoreCase(name)) return child;
        }
        return null;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteAll(child);
        }
        file.delete();
    }

    private String displayPath(File file) {
        String relative = root.toURI().relativize(file.toURI()).getPath();
        if (relative.endsWith("/")) relative = relative.substring(0, relative.length() - 1);
        return "/" + relative;
    }

    /** Metadata as the API gives it; tagged (".tag") where the route returns the Metadata union. */
    private String metadata(File file, boolean tagged) {
        String display = displayPath(file);
        String lower = display.toLowerCase(Locale.ROOT);
        StringBuilder json = new StringBuilder("{");
        if (tagged) json.append("\".tag\": \"").append(file.isDirectory() ? "folder" : "file").append("\", ");
        json.append("\"name\": ").append(quote(file.getName()));
        json.append(", \"path_lower\": ").append(quote(lower));
        json.append(", \"path_display\": ").append(quote(display));
        json.append(", \"id\": \"id:").append(Integer.toHexString(lower.hashCode())).append("\"");
        if (!file.isDirectory()) {
            String time = timestamp(file.lastModified());
            json.append(", \"client_modified\": \"").append(time).append("\"");
            json.append(", \"server_modified\": \"").append(time).append("\"");
            json.append(", \"rev\": \"").append(String.format("%015x", file.lastModified())).append("\"");
            json.append(", \"size\": ").append(file.length());
            json.append(", \"is_downloadable\": true");
        }
        return json.append("}").toString();
    }

    // ---- wire format

    private static Map<String, String> parseArgs(String json) throws IOException {
        Map<String, String> args = new HashMap<>();
        if (json == null || json.trim().isEmpty()) return args;
        try (JsonParser parser = JSON.createParser(json)) {
            if (parser.nextToken() != JsonToken.START_OBJECT) return args;
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();
                JsonToken value = parser.nextToken();
                if (value.isStructStart()) {
                    parser.skipChildren();
                } else {
                    args.put(name, value == JsonToken.VALUE_NULL ? null : parser.getText());
                }
            }
        }
        return args;
    }

    private void sendLookupError(HttpExchange exchange, String tag, String lookup) throws IOException {
        sendJson(exchange, 409, "{\"error_summary\": \"" + tag + "/" + lookup + "/..\", \"error\": {\".tag\": \""
                + tag + "\", \"" + tag + "\": {\".tag\": \"" + lookup + "\"}}}");
    }

    /** An upload's WriteError: reason, and for a conflict what is in the way. */
    private void sendUploadError(HttpExchange exchange, String reason, String conflict) throws IOException {
        String json = "{\".tag\": \"" + reason + "\"" + (conflict == null ? "" : ", \"conflict\": {\".tag\": \"" + conflict + "\"}") + "}";
        sendJson(exchange, 409, "{\"error_summary\": \"path/" + reason + "/..\", \"error\": {\".tag\": \"path\", \"reason\": "
                + json + ", \"upload_session_id\": \"\"}}");
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json);
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("X-Dropbox-Request-Id", requestId());
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            copy(in, body);
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /** JSON string with every non-ASCII character escaped, so it also fits an HTTP header. */
    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') json.append('\\').append(c);
            else if (c < 32 || c > 126) json.append(String.format("\\u%04x", (int) c));
            else json.append(c);
        }
        return json.append('"').toString();
    }

    private static String timestamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String requestId() {
        return Long.toHexString(System.nanoTime());
    }
}
