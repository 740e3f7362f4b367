/*
 * Stand-in for the report server behind http://report.example/ss, which can't be had here. It
 * records every /ss report (printed, and kept in reports for a test to read), answers m=gd with
 * the file game.json of its data folder (404 without one), and serves the files of that folder
 * with Content-Length and Range. The code's host name stays: a run points Java's
 * http.proxyHost/http.proxyPort at this server. Start: ReportServer PORT DATA_DIR
 */
package example.report;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ReportServer {

    public final BlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<>();
    private final File dataDir;
    private final HttpServer server;

    public ReportServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ss", this::report);
        server.createContext("/", exchange -> send(exchange,
                new File(dataDir, exchange.getRequestURI().getPath()),
                exchange.getRequestHeaders().getFirst("Range")));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new ReportServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("report server on 127.0.0.1:" + args[0] + ", data in " + args[1]);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void report(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        System.out.println("report " + query);
        reports.add(query);
        if ("gd".equals(query.get("m"))) {
            send(exchange, new File(dataDir, "game.json"), null);
        } else {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, File file, String range) throws IOException {
        try (exchange) {
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            int start = 0;
            int end = data.length - 1;
            int status = 200;
            if (range != null && range.startsWith("bytes=")) {
                String[] bounds = range.substring(6).split("-", 2);
                start = Integer.parseInt(bounds[0]);
                if (!bounds[1].isEmpty()) {
                    end = Math.min(end, Integer.parseInt(bounds[1]));
                }
                if (start > end) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
                status = 206;
            }
            exchange.sendResponseHeaders(status, end - start + 1);
            exchange.getResponseBody().write(data, start, end - start + 1);
        } catch (IOException e) {
            // The client hung up early, as ReportClient.getContentLength does once it has the length.
        }
    }
}
