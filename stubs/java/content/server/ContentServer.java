// Stand-in for the remote static content host the app reads its config, categories, topics,
// house ads, template zips, fonts, stickers and backgrounds from. A small HTTP server on the
// loopback address (the JDK's com.sun.net.httpserver) that serves the files of one folder
// (stubs/content) by URL path: /a/b.json is the file <root>/a/b.json. Anything else gets 404.
// In a .json file the marker {server} becomes baseUrl(), so the links it hands out are whole.
package content.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {

    private final File root;
    private final String rootPath;
    private final HttpServer server;
    private final ExecutorService executor;

    private ContentServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        this.rootPath = this.root.getPath() + File.separator;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Serves the files under root on 127.0.0.1:port (0 picks a free port). */
    public static ContentServer start(File root, int port) throws IOException {
        if (!root.isDirectory()) {
            throw new IOException("Not a folder: " + root);
        }
        ContentServer contentServer = new ContentServer(root, port);
        contentServer.server.start();
        return contentServer;
    }

    /** "http://127.0.0.1:<port>", without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            boolean head = "HEAD".equals(method);
            if (!head && !"GET".equals(method)) {
                send(exchange, 405, "text/plain; charset=utf-8", "Method not allowed\n".getBytes("UTF-8"), false);
                return;
            }
            // getPath() is the percent-decoded path.
            File file = resolve(exchange.getRequestURI().getPath());
            if (file == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found\n".getBytes("UTF-8"), head);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                body = new String(body, "UTF-8").replace("{server}", baseUrl()).getBytes("UTF-8");
            }
            send(exchange, 200, contentType(file.getName()), body, head);
        } finally {
            exchange.close();
        }
    }

    /** The regular file under root that the path names, or null (missing, a folder, or outside root). */
    private File resolve(String path) throws IOException {
        if (path == null || path.indexOf('\0') >= 0) {
            return null;
        }
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(rootPath) || !file.isFile()) {
            return null;
        }
        return file;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, boolean head)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        int dot = lower.lastIndexOf('.');
        String ext = dot < 0 ? "" : lower.substring(dot + 1);
        switch (ext) {
            case "json":
                return "application/json; charset=utf-8";
            case "txt":
                return "text/plain; charset=utf-8";
            case "html":
            case "htm":
                return "text/html; charset=utf-8";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "webp":
                return "image/webp";
            case "gif":
                return "image/gif";
            case "zip":
                return "application/zip";
            case "ttf":
                return "font/ttf";
            case "otf":
                return "font/otf";
            default:
                return "application/octet-stream";
        }
    }

    /** Standalone run: java content.server.ContentServer <root folder> [port]. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ContentServer <root folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        ContentServer contentServer = start(new File(args[0]), port);
        System.out.println("Serving " + contentServer.root + " at " + contentServer.baseUrl());
    }
}
