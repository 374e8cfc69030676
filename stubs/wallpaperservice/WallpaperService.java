// Stand-in for the wallpaper web service (www.wallpapers.example and www.wallpaper-service.example,
// /service/<category>.php), which can't be had here. A POST to /service/<category>.php answers a
// JSON array [{"photo": "<URL-encoded absolute URL>"}, ...] listing the files of
// <folder>/<category>/ in name order, each URL pointing back at the requested host; GET
// /<category>/<file> serves that file; anything else is 404. The app reaches it through the JVM's
// http.proxyHost/http.proxyPort. Run on its own: java stubs/wallpaperservice/WallpaperService.java <folder> <port>
package wallpaperservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WallpaperService {
    private static final Pattern SERVICE = Pattern.compile("/service/([^/]+)\\.php");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Wallpaper service for " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Serves folder on 127.0.0.1:port (0 takes a free port) until the server is stopped. */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Matcher service = SERVICE.matcher(path);
                File file = new File(folder, path);
                byte[] body = null;
                if (service.matches()) {
                    File[] files = new File(folder, service.group(1)).listFiles();
                    if (files != null) {
                        String host = exchange.getRequestHeaders().getFirst("Host");
                        body = list(host, service.group(1), files).getBytes("UTF-8");
                        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    }
                } else if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                }
                int status = body == null ? 404 : 200;
                if (body == null) {
                    body = "Not found".getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    private static String list(String host, String category, File[] files) throws IOException {
        Arrays.sort(files);
        StringBuilder json = new StringBuilder("[");
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            try {
                String url = new URI("http", host, "/" + category + "/" + file.getName(), null, null).toASCIIString();
                json.append(json.length() > 1 ? ", " : "")
                        .append("{\"photo\": \"").append(URLEncoder.encode(url, "UTF-8")).append("\"}");
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        return json.append("]").toString();
    }
}
