// Stand-in for the study server (studies.research.example) and the media host
// (s3.us-west-2.amazonaws.com) that the app reads; not the real services. It serves HTTPS on
// 127.0.0.1 port 443 with the self-signed certificate in keystore.p12, which names both hosts:
//   GET  /WMG055/control/c3_control.json  the control file beside this one
//   GET  any path ending in .mp4            the placeholder clip clip.mp4
//   POST /WMG055/log                        appends the body, as one line, to the log file
//   anything else                           404
// Run from the project's root: java stubs/StudyServer.java [log file, default target/study-log.txt]
// The app's JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and the trust store
// stubs/truststore.p12 (password changeit).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StudyServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Path DIR = Path.of("stubs");

    public static void main(String[] args) throws Exception {
        Path log = Path.of(args.length > 0 ? args[0] : "target/study-log.txt");
        Files.createDirectories(log.toAbsolutePath().getParent());

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("keystore.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange, log);
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("StudyServer listening on 127.0.0.1:443, log " + log);
    }

    static void handle(HttpExchange exchange, Path log) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("GET") && path.equals("/WMG055/control/c3_control.json")) {
            send(exchange, 200, "application/json", Files.readAllBytes(DIR.resolve("c3_control.json")));
        } else if (method.equals("GET") && path.endsWith(".mp4")) {
            // Every path ending in .mp4 gets the bytes of clip.mp4, whatever its name. The media
            // host it imitates returns the object stored under each path's own key.
            send(exchange, 200, "video/mp4", Files.readAllBytes(DIR.resolve("clip.mp4")));
        } else if (method.equals("POST") && path.equals("/WMG055/log")) {
            String line = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    .replaceAll("[\r\n]+", " ") + "\n";
            synchronized (StudyServer.class) {
                Files.writeString(log, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            send(exchange, 200, "text/plain", new byte[0]);
        } else {
            send(exchange, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
