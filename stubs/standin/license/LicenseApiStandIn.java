// Stand-in for the licence API that LicenseWebClient calls (a server that can't be had here). The
// licence stays in force, so it always refuses: the status check finds the key neither used nor
// expired, and validation answers that the key is not valid. It listens on 127.0.0.1 at the port
// given and prints each request it gets. See README.md.
package standin.license;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import com.sun.net.httpserver.HttpServer;

public final class LicenseApiStandIn {

    private LicenseApiStandIn() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, System.out::println);
        System.out.println("Licence API stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + "/api/plugin/validate (refuses every key)");
    }

    /** Port 0 takes a free one; the server's address tells which. */
    public static HttpServer start(int port, Consumer<String> out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            out.accept(method + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            int code = 200;
            String answer;
            if (method.equals("GET") && path.equals("/api/licenses")) {
                answer = "{\"license\":{\"isUsed\":false,\"status\":\"UNKNOWN\"}}";
            } else if (method.equals("POST") && path.equals("/api/plugin/validate")) {
                answer = "{\"valid\":false}";
            } else {
                code = 404;
                answer = "{\"error\":\"not found\"}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
