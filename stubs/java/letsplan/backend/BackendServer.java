/*
 * Stand-in for the LetsPlan PHP backend, which does not exist here. A small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1: it answers every form POST by its path's last segment
 * (VerifyOTP.php, InsertPlan.php, GetComments.php and the rest that Store handles), whatever host the
 * app's URL named, answers a GET with the terms page (p_t_view.html) or a stored image by its name,
 * and 404 for anything else; it keeps all data in memory (Store) while it runs.
 */
package letsplan.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    static final String TERMS_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<title>Terms and Policies</title></head>\n<body>\n<h1>Terms and Policies</h1>\n"
            + "<h2>Terms of use</h2>\n<p>LetsPlan lets you keep plans, book appointments and show tickets, "
            + "follow profiles and comment. You are responsible for what you publish and book.</p>\n"
            + "<h2>Privacy</h2>\n<p>Your phone number, profile, plans, shows and comments are stored to run "
            + "the service and are shown to other users only as the app displays them.</p>\n"
            + "<h2>Bookings</h2>\n<p>Bookings are made between you and the profile or show owner.</p>\n"
            + "</body></html>\n";

    private final Store store = new Store();
    private final HttpServer server;
    private final ExecutorService pool;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(8);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("LetsPlan stand-in backend on http://127.0.0.1:" + backend.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            String type = "text/plain; charset=UTF-8";
            byte[] body;
            if ("GET".equals(exchange.getRequestMethod())) {
                if (name.equals("p_t_view.html")) {
                    body = TERMS_PAGE.getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=UTF-8";
                } else {
                    body = store.image(name);
                    type = "image/jpeg";
                }
            } else {
                String reply = store.handle(name, form(readBody(exchange.getRequestBody())));
                body = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
            }
            if (body == null)
                send(exchange, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
            else
                send(exchange, 200, type, body);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", "Server error".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            exchange.getResponseBody().write(body);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Parses an x-www-form-urlencoded body; empty pieces (Volley's trailing '&') are skipped. */
    static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i), value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
