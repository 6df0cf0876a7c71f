// Stand-in for the forum server that the app talks to, which can't be had here. It keeps its forum
// (config flags, members with passwords and avatars, threads with their posts) in forum.properties
// beside this file and its sessions in memory, and answers each call with {"success", "message", "data"}.
// Start it from the project's folder: java stubs/forum-server/ForumServer.java PORT
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ForumServer {
    public static final Path HOME = Path.of("stubs", "forum-server");
    private static final long ONLINE_MILLIS = 15 * 60 * 1000;

    record Session(String member, String token) {
    }

    public final Properties forum;
    /** The signed-in members' sessions by session id. */
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** When each guest, by address, was last seen. */
    private final Map<String, Long> guests = new ConcurrentHashMap<>();
    private HttpServer server;

    public ForumServer(Properties forum) {
        this.forum = forum;
    }

    public static void main(String[] args) throws IOException {
        new ForumServer(load()).start(Integer.parseInt(args[0]));
        System.out.println("Forum server on http://127.0.0.1:" + args[0] + "/");
    }

    /** Reads the forum from forum.properties. */
    public static Properties load() throws IOException {
        Properties forum = new Properties();
        try (Reader in = Files.newBufferedReader(HOME.resolve("forum.properties"))) {
            forum.load(in);
        }
        return forum;
    }

    /** Serves on 127.0.0.1 at the port, or at a free one for 0, and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/avatars/")) {
            Path avatar = HOME.resolve("avatars").resolve(Path.of(path).getFileName().toString());
            if (Files.isRegularFile(avatar)) {
                send(exchange, "image/png", Files.readAllBytes(avatar));
                return;
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String sessionId = cookie == null ? "" : cookie.replaceFirst("^session=", "");
        Session session = sessions.get(sessionId);
        long now = System.currentTimeMillis();
        if (session == null) {
            guests.put(exchange.getRemoteAddress().getAddress().getHostAddress(), now);
        }
        String answer;
        switch (path) {
            case "/config": {
                StringBuilder config = new StringBuilder();
                for (String name : forum.stringPropertyNames()) {
                    if (name.startsWith("config.")) {
                        config.append(config.length() == 0 ? "{" : ",").append(quote(name.substring(7)))
                                .append(':').append(quote(forum.getProperty(name)));
                    }
                }
                answer = ok(config.append('}').toString());
                break;
            }
            case "/login": {
                String[] member = member(form.getOrDefault("username", ""));
                if (member == null || !member[1].equals(form.get("password"))) {
                    answer = fail("Wrong username or password");
                } else {
                    String id = UUID.randomUUID().toString();
                    String token = UUID.randomUUID().toString();
                    sessions.put(id, new Session(form.get("username"), token));
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/; HttpOnly");
                    answer = ok("{\"token\":" + quote(token) + "}");
                }
                break;
            }
            case "/user": {
                if (session == null) {
                    answer = fail("Not signed in");
                } else {
                    String[] member = member(session.member());
                    String host = exchange.getRequestHeaders().getFirst("Host");
                    answer = ok("{\"userId\":" + quote(member[0]) + ",\"username\":" + quote(session.member())
                            + ",\"avatarUrl\":" + quote("http://" + host + "/avatars/" + member[2]) + "}");
                }
                break;
            }
            case "/logout": {
                if (session == null || !session.token().equals(form.get("token"))) {
                    answer = fail("No such session");
                } else {
                    sessions.remove(sessionId);
                    answer = ok("null");
                }
                break;
            }
            case "/statistics": {
                if (!"1".equals(forum.getProperty("config.statisticsEnabled"))) {
                    answer = fail("Statistics are closed on this forum");
                    break;
                }
                int threads = 0, posts = 0, members = 0;
                Set<String> authors = new HashSet<>();
                for (String name : forum.stringPropertyNames()) {
                    if (name.startsWith("thread.")) {
                        threads++;
                    } else if (name.startsWith("post.")) {
                        posts++;
                        authors.add(forum.getProperty(name).split(",")[1]);
                    } else if (name.startsWith("member.")) {
                        members++;
                    }
                }
                guests.values().removeIf(seen -> seen < now - ONLINE_MILLIS);
                Set<String> membersOnline = new HashSet<>();
                sessions.values().forEach(online -> membersOnline.add(online.member()));
                answer = ok("{\"totalThreads\":" + threads + ",\"totalPosts\":" + posts + ",\"totalMembers\":" + members
                        + ",\"activeMembers\":" + authors.size() + ",\"totalOnline\":" + (membersOnline.size() + guests.size())
                        + ",\"guestOnline\":" + guests.size() + "}");
                break;
            }
            default:
                answer = fail("No such call: " + path);
        }
        send(exchange, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** A member's user id, password and avatar, or null. */
    private String[] member(String name) {
        String member = forum.getProperty("member." + name);
        return member == null ? null : member.split(",");
    }

    private static String ok(String data) {
        return "{\"success\":true,\"message\":\"\",\"data\":" + data + "}";
    }

    private static String fail(String message) {
        return "{\"success\":false,\"message\":" + quote(message) + ",\"data\":null}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
