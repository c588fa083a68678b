// Stands in for the servers the app calls (ad flag, house-ads switch, promoted-apps list, image server and its
// thumbnails, sticker/font/frame packs, feedback, push tracking, analytics). It answers on 127.0.0.1 port 80 from
// stubs/server/data: www/<host>/<path> are the served files, settings.properties the small answers, the endpoints
// whose requests are recorded and the form fields they require. The hosts file stubs/hosts points the app's host
// names here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    static final File DATA = new File("stubs/server/data");
    static final File WWW = new File(DATA, "www");
    static final Properties settings = new Properties();
    static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());
    static HttpServer server;

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try (InputStream in = new FileInputStream(new File(DATA, "settings.properties"))) {
            settings.load(in);
            HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            created.createContext("/", StubServer::handle);
            created.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
            // The server's dispatcher thread is a daemon like the thread that starts it, so the server never keeps
            // a test or run JVM alive.
            Thread starter = new Thread(created::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = created;
        } catch (Exception e) {
            throw new IllegalStateException("stub server not started", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** The recorded requests, oldest first, each as "METHOD http://host/path?query body". */
    public static List<String> recorded() {
        return new ArrayList<String>(recorded);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "").toLowerCase();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String key = host + path;
        String asked = key + (query == null ? "" : "?" + query);
        File file = new File(WWW, key);
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer = null;
        String required = settings.getProperty("required." + key);
        if (required != null && param(new String(body, StandardCharsets.UTF_8), required).isEmpty()) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        if (Arrays.asList(settings.getProperty("record", "").split(" ")).contains(key)) {
            recorded.add(exchange.getRequestMethod() + " http://" + asked + " "
                    + new String(body, StandardCharsets.UTF_8));
            answer = "OK".getBytes(StandardCharsets.UTF_8);
        } else if (settings.containsKey(asked)) {
            answer = settings.getProperty(asked).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/imageserver.php")) {
            answer = listFiles(new File(file.getParentFile(), param(query, "d")));
        } else if (file.isFile()) {
            answer = Files.readAllBytes(file.toPath());
        } else if (path.endsWith(".zip")) {
            answer = zip(new File(WWW, key.substring(0, key.length() - 4)));
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** The files of a category as the image server lists them: {"files":[{"filename":...}]}. */
    static byte[] listFiles(File folder) {
        String[] names = folder.list();
        if (names == null) {
            return null;
        }
        Arrays.sort(names);
        StringBuilder json = new StringBuilder("{\"files\":[");
        for (int i = 0; i < names.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"filename\":\"").append(names[i]).append("\"}");
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A pack folder zipped with its entries under the folder's name, as the app unzips it. */
    static byte[] zip(File folder) throws IOException {
        String[] names = folder.list();
        if (names == null) {
            return null;
        }
        Arrays.sort(names);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(folder.getName() + "/" + name));
                zip.write(Files.readAllBytes(new File(folder, name).toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static String param(String query, String name) throws IOException {
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }
}
