// Stand-in for the members' portal (the real one can't be reached here), run with the JDK alone:
//   java stubs/portal/Portal.java PORT FOLDER [USER:PASSWORD ...]
// It serves FOLDER's files (clients/teamsterapp/home.plist, ...), answers the app's login
// (/login?...&username=..&password=<MD5 of the password>) from the users it is given,
// and records and prints device registrations (POST /devices/register).
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Portal {

    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Portal(int port, Path folder, Map<String, String> users) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            boolean found = Files.isRegularFile(file);
            reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : "Not found".getBytes(UTF_8));
        });
        server.createContext("/login", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String password = users.get(query.get("username"));
            boolean right = password != null && md5(password).equals(query.get("password"));
            reply(exchange, 200, (right ? "<p>Welcome.</p>"
                    : "<p class=\"errortext\"><b>Incorrect username or password.</b></p>").getBytes(UTF_8));
        });
        server.createContext("/devices/register", exchange -> {
            Map<String, String> fields = parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            registrations.add(fields);
            System.out.println("Device registered: " + fields);
            reply(exchange, 200, "OK".getBytes(UTF_8));
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] field = pair.split("=", 2);
            fields.put(URLDecoder.decode(field[0], UTF_8), field.length > 1 ? URLDecoder.decode(field[1], UTF_8) : "");
        }
        return fields;
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> users = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] user = args[i].split(":", 2);
            users.put(user[0], user[1]);
        }
        new Portal(Integer.parseInt(args[0]), Path.of(args[1]), users);
        System.out.println("Portal on http://localhost:" + args[0] + "/ serving " + args[1]);
    }
}
