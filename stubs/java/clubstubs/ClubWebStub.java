// Stand-in for the club's web service, which can't be had here. It tells requests apart by
// their parameters, in the address or a form body: USER (with P, CP, V) asks the check-user
// service, V alone the versions service. Accounts come from web_accounts.txt, the versions answer from versions.txt.
package clubstubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ClubWebStub {
    private final Map<String, String[]> accounts = new HashMap<>();
    private final String versions;
    private final HttpServer server;

    public ClubWebStub(Path dataDir) throws IOException {
        for (String line : Files.readAllLines(dataDir.resolve("web_accounts.txt"))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] f = line.split("\\|");
                accounts.put(f[0], f);
            }
        }
        versions = Files.readAllLines(dataDir.resolve("versions.txt")).get(0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String answer;
        if (q.containsKey("USER")) {
            answer = checkUser(q.get("USER"), q.getOrDefault("P", ""), "Y".equals(q.get("CP")));
        } else if (q.containsKey("V")) {
            answer = versions;
        } else {
            answer = null;
        }
        byte[] body = (answer == null ? "" : answer + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // status|user id|first name[|daily quota|level id|level text]; never fewer than three fields
    private synchronized String checkUser(String user, String password, boolean changePassword) {
        String[] a = accounts.get(user);
        if (a == null || (!changePassword && !a[1].equals(password))) {
            return "0|0|-";
        }
        if ("frozen".equals(a[7])) {
            return "-1|" + a[2] + "|" + a[3];
        }
        if (changePassword) {
            a[1] = password;
        }
        return "1|" + a[2] + "|" + a[3] + "|" + a[4] + "|" + a[5] + "|" + a[6];
    }
}
