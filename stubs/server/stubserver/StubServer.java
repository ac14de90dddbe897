/*
 * Stand-in for the customer app's backend, which is not part of this project: the REST API that
 * APIHelper posts to (JDK HttpServer) and the socket.io server ProsLocationActivity talks to
 * (netty-socketio 1.7, which speaks the protocol of socket.io-client 1.0.0). It also plays the
 * outside services: the SMS gateway prints "SMS <mobile> <code>", and the payment gateway page it
 * serves always answers that the payment was not made. State lives in memory, seeded at start.
 *
 * Usage: stubserver.StubServer [host] [httpPort] [socketPort]   (defaults 127.0.0.1 8765 8766;
 * port 0 = any free port). The app's API base URL is then http://host:httpPort/ and its socket URL
 * http://host:socketPort.
 */
package stubserver;

import com.corundumstudio.socketio.*;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    private static final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    // socket session -> signed-in user / followed request id
    private static final Map<UUID, Data.User> sockets = new HashMap<>();
    private static final Map<UUID, Integer> follows = new HashMap<>();
    private static SocketIOServer io;

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        int socketPort = args.length > 2 ? Integer.parseInt(args[2]) : 8766;
        Data.seed();

        HttpServer http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        httpPort = http.getAddress().getPort();
        Data.base = "http://" + host + ":" + httpPort + "/";

        if (socketPort == 0) {
            ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName(host));
            socketPort = free.getLocalPort();
            free.close();
        }
        startSockets(host, socketPort);

        System.out.println("stubserver " + Data.base + " socket http://" + host + ":" + socketPort);
        for (Data.User u : Data.users.values())
            System.out.println((u.pro ? "PRO " : "CUSTOMER ") + u.id + " " + u.mobile + " token " + (u.pro ? "pro-" + u.id : "customer-" + u.id));
        System.out.println("DISCOUNT welcome20 takhfif50");
        System.out.flush();
    }

    /**
     * The last verification code "sent" to a mobile number, or null.
     */
    public static String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    static void sms(String mobile, String code) {
        // A real SMS gateway would deliver the code to the phone, but here it is only kept in
        // memory, where lastCode and GET /debug/last-code?mobile=… read it back, and printed.
        lastCodes.put(mobile, code);
        System.out.println("SMS " + mobile + " " + code);
        System.out.flush();
    }

    static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, h));
        } catch (Exception e) {
            return "";
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (ex.getRequestMethod().equals("GET")) {
            if (path.startsWith("/pay/"))
                send(ex, 200, "text/html; charset=utf-8", page("پرداخت انجام نشد",
                        "درگاه پرداخت در دسترس نیست و پرداخت انجام نشد. هیچ مبلغی از حساب شما کسر نشد.<p><a href=\"espardus://showhome\">بازگشت به برنامه</a>"));
            else if (path.equals("/rules"))
                send(ex, 200, "text/html; charset=utf-8", page("قوانین و مقررات", "استفاده از خدمات به معنای پذیرش قوانین و مقررات است."));
            else if (path.equals("/debug/last-code")) {
                String q = ex.getRequestURI().getRawQuery(), code = null;
                if (q != null && q.startsWith("mobile="))
                    code = lastCode(URLDecoder.decode(q.substring(7), "UTF-8"));
                send(ex, code == null ? 404 : 200, "text/plain; charset=utf-8", code == null ? "" : code);
            } else
                send(ex, 404, "text/plain; charset=utf-8", "");
            return;
        }
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            body.write(buf, 0, n);
        JSONObject env = Data.parse(new String(body.toByteArray(), StandardCharsets.UTF_8));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        if (token != null && (token.isEmpty() || token.equals("null")))
            token = null;
        String route = path.replaceFirst("^/+", "").replaceFirst("^api/v1/", "");
        JSONObject reply = env == null ? Data.o("result", false, "data", Data.o("message", "درخواست نامعتبر"))
                : Api.handle(route, env.optJSONObject("data"), token, env.optString("deviceId"), ex.getRequestHeaders().getFirst("Host"));
        send(ex, 200, "application/json; charset=utf-8", reply.toString());
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body style=\"font-family:sans-serif;text-align:center\"><h2>" + title + "</h2><p>" + text + "</body></html>";
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    private static void startSockets(String host, int port) {
        Configuration cfg = new Configuration();
        cfg.setHostname(host);
        cfg.setPort(port);
        SocketConfig sc = new SocketConfig();
        sc.setReuseAddress(true);
        cfg.setSocketConfig(sc);
        io = new SocketIOServer(cfg);
        io.addEventListener("authenticate", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String token, AckRequest ack) {
                synchronized (Data.LOCK) {
                    Data.User u = token == null ? null : Data.tokens.get(token);
                    if (u == null) {
                        sockets.remove(client.getSessionId());
                        client.sendEvent("unauthorized", Collections.singletonMap("message", "invalid token"));
                    } else {
                        sockets.put(client.getSessionId(), u);
                        client.sendEvent("authenticated");
                    }
                }
            }
        });
        io.addEventListener("getProLocationForUserRequest", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String requestId, AckRequest ack) {
                synchronized (Data.LOCK) {
                    Data.User u = sockets.get(client.getSessionId());
                    Data.Req r = Data.req(String.valueOf(requestId));
                    if (u == null || r == null || r.cust != u)
                        return;
                    follows.put(client.getSessionId(), r.id);
                    if (r.pro != null && r.pro.lat != null)
                        client.sendEvent("proLocation", location(r.pro));
                }
            }
        });
        io.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                synchronized (Data.LOCK) {
                    sockets.remove(client.getSessionId());
                    follows.remove(client.getSessionId());
                }
            }
        });
        io.start();
    }

    private static Map<String, Object> location(Data.User pro) {
        Map<String, Object> point = new LinkedHashMap<>();
        point.put("latitude", pro.lat);
        point.put("longitude", pro.lng);
        return Collections.<String, Object>singletonMap("proLocations", Collections.singletonList(point));
    }

    /**
     * Sends the pro's position to every socket following a request of that pro. Called under
     * Data.LOCK.
     */
    static void pushLocation(Data.User pro) {
        if (io == null || pro.lat == null)
            return;
        for (Map.Entry<UUID, Integer> f : follows.entrySet()) {
            Data.Req r = Data.req(String.valueOf(f.getValue()));
            SocketIOClient client = io.getClient(f.getKey());
            if (r != null && r.pro == pro && client != null)
                client.sendEvent("proLocation", location(pro));
        }
    }
}
