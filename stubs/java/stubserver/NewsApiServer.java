// Stand-in for the news API servers (hosts under ".example"), which can't be had here: a small
// HTTP server on 127.0.0.1 that answers the app's calls from its data file, stubs/data/news.json,
// in the shapes the app's parsers read. Images are files under stubs/data/images.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves canned news data over HTTP on a loopback port the system picks: start builds one instance
 * per class loader, publishes its port in the stub.port property and installs the https routing,
 * and stop shuts it down and resets that port to 0. Each request goes through route, which picks a
 * handler by path (and by POST for search and login) and answers JSON built from the news.json
 * tree read once at construction; a RuntimeException becomes a 500 with an error object. Search
 * pages through matching non-ad articles, login checks the accounts list, and GA log calls are
 * Base64-decoded and kept in order for getGaLogs.
 */
public class NewsApiServer {
    private static final Path DATA_DIR = Paths.get("stubs", "data");
    private static final String IMAGE_URL = "https://img.newsapp.example/images/";
    private static NewsApiServer running;

    private final HttpServer server;
    private final JsonObject data;
    private final List<String> gaLogs = new ArrayList<>();

    /**
     * Starts the server once for this class loader, routes the ".example" hosts to it and
     * returns it.
     */
    public static synchronized NewsApiServer start() throws IOException {
        if (running == null) {
            running = new NewsApiServer();
        }
        System.setProperty(ExampleHostRouting.PORT_PROPERTY, Integer.toString(running.server.getAddress().getPort()));
        ExampleHostRouting.install();
        return running;
    }

    /**
     * Stops the server; calls to the ".example" hosts then find nothing listening.
     */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
        System.setProperty(ExampleHostRouting.PORT_PROPERTY, "0");
    }

    private NewsApiServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(DATA_DIR.resolve("news.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, error(e.toString()));
            }
        });
        server.start();
    }

    /**
     * The "u=...&p=..." texts the GA log calls carried, decoded, in the order they came.
     */
    public synchronized List<String> getGaLogs() {
        return new ArrayList<>(gaLogs);
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/api/AppSetting/GetMenu")) {
            send(exchange, 200, channels());
        } else if (path.startsWith("/api/AppSetting/GetSideMenu/")) {
            JsonElement menu = data.getAsJsonObject("sideMenus").get(path.substring(path.lastIndexOf('/') + 1));
            send(exchange, menu == null ? 404 : 200, menu == null ? error("no such menu") : menu);
        } else if (path.equals("/api/AppSetting/GetArticleAD")) {
            send(exchange, 200, data.get("articleAds"));
        } else if (path.startsWith("/api/News/GetChannelNews/")) {
            channelNews(exchange, path.substring(path.lastIndexOf('/') + 1));
        } else if (path.startsWith("/api/news/")) {
            content(exchange, path.substring(path.lastIndexOf('/') + 1));
        } else if (path.equals("/api/search") && exchange.getRequestMethod().equals("POST")) {
            send(exchange, 200, search(JsonParser.parseString(body).getAsJsonObject()));
        } else if (path.equals("/api/v4/app/login") && exchange.getRequestMethod().equals("POST")) {
            send(exchange, 200, login(form(body)));
        } else if (path.equals("/api/m2q")) {
            gaLog(exchange, query);
        } else if (path.startsWith("/images/") && Files.isRegularFile(DATA_DIR.resolve(path.substring(1)))) {
            byte[] image = Files.readAllBytes(DATA_DIR.resolve(path.substring(1)));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        } else {
            send(exchange, 404, error("unknown path " + path));
        }
    }

    private JsonArray channels() {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("name", channel.get("name").getAsString());
            item.addProperty("src", "https://api.newsapp.example/api/News/GetChannelNews/" + channel.get("id").getAsString());
            for (Map.Entry<String, JsonElement> ad : channel.getAsJsonObject("ads").entrySet()) {
                item.add(ad.getKey(), ad.getValue());
            }
            result.add(item);
        }
        return result;
    }

    private void channelNews(HttpExchange exchange, String channelId) throws IOException {
        JsonObject channel = null;
        for (JsonElement element : data.getAsJsonArray("channels")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(channelId)) {
                channel = element.getAsJsonObject();
            }
        }
        if (channel == null) {
            send(exchange, 404, error("no such channel " + channelId));
            return;
        }
        JsonArray rows = new JsonArray();
        for (JsonObject news : articles()) {
            if (news.get("channel").getAsString().equals(channelId)) {
                JsonObject row = new JsonObject();
                row.addProperty("type", news.has("adLink") ? "ad" : "news");
                row.addProperty("title", news.get("title").getAsString());
                row.addProperty("category", news.get("category").getAsString());
                String time = news.get("publishDatetime").getAsString();
                row.addProperty("mmddhhmm", time.substring(5, 7) + "/" + time.substring(8, 10) + " " + time.substring(11, 16));
                row.addProperty("author", news.get("author").getAsString());
                row.addProperty("preface", news.get("preface").getAsString());
                row.addProperty("content", news.get("preface").getAsString());
                row.addProperty("sharelink", news.has("adLink") ? news.get("adLink").getAsString() : "https://www.newsportal.example/news/" + news.get("id").getAsString());
                row.addProperty("content_id", "/news/" + news.get("id").getAsString());
                row.addProperty("youtube", news.has("youtube") ? news.get("youtube").getAsString() : "");
                JsonObject thumb = new JsonObject();
                thumb.addProperty("thumb", IMAGE_URL + news.get("image").getAsString());
                thumb.addProperty("figure", IMAGE_URL + news.get("image").getAsString());
                row.add("thumb", thumb);
                rows.add(row);
            }
        }
        send(exchange, 200, rows);
    }

    private void content(HttpExchange exchange, String id) throws IOException {
        JsonObject news = article(id);
        if (news == null) {
            send(exchange, 404, error("no such article " + id));
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("contents", news.get("body").getAsString());
        JsonArray related = new JsonArray();
        for (JsonElement relatedId : news.getAsJsonArray("related")) {
            JsonObject other = article(relatedId.getAsString());
            JsonObject link = new JsonObject();
            link.addProperty("title", other.get("title").getAsString());
            link.addProperty("articleUrl", "/news/" + relatedId.getAsString());
            related.add(link);
        }
        result.add("relatednews", related);
        send(exchange, 200, result);
    }

    /**
     * Matches the keyword, ignoring case, in each named column ("Keyword", "AuthorName",
     * "Title"), and returns page nextPage (from 0) of PageSize rows.
     */
    private JsonObject search(JsonObject request) {
        String keyword = request.get("Keyword").getAsString().toLowerCase(Locale.ROOT);
        Map<String, String> columns = new HashMap<>();
        columns.put("Keyword", "keywords");
        columns.put("AuthorName", "author");
        columns.put("Title", "title");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject news : articles()) {
            for (String column : request.get("Column").getAsString().split(",")) {
                String field = columns.get(column.trim());
                if (field != null && !news.has("adLink") && news.get(field).getAsString().toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.add(news);
                    break;
                }
            }
        }
        int page = request.get("nextPage").getAsInt();
        int size = request.get("PageSize").getAsInt();
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            JsonObject news = found.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("title", news.get("title").getAsString());
            row.addProperty("publishDatetime", news.get("publishDatetime").getAsString());
            row.addProperty("content", news.get("preface").getAsString());
            row.addProperty("authorName", news.get("author").getAsString());
            row.addProperty("articleUrl", "/news/" + news.get("id").getAsString());
            row.addProperty("youtube", news.has("youtube") ? news.get("youtube").getAsString() : "");
            content.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("content", content);
        result.addProperty("totalCount", found.size());
        result.addProperty("nextPage", (page + 1) * size < found.size() ? page + 1 : -1);
        return result;
    }

    private JsonObject login(Map<String, String> form) {
        JsonObject result = new JsonObject();
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("username").getAsString().equals(form.get("username"))
                    && account.get("password").getAsString().equals(form.get("password"))) {
                result.addProperty("status", 0);
                result.addProperty("errordesc", "");
                result.addProperty("fullname", account.get("fullname").getAsString());
                result.addProperty("username", account.get("username").getAsString());
                return result;
            }
        }
        result.addProperty("status", 1);
        result.addProperty("errordesc", "帳號或密碼錯誤");
        result.addProperty("fullname", "");
        result.addProperty("username", "");
        return result;
    }

    /**
     * The "msg" parameter is Base64 of "u=USER&p=LINK", URL-encoded as any query value.
     */
    private void gaLog(HttpExchange exchange, String query) throws IOException {
        String msg = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("msg=")) {
                msg = URLDecoder.decode(pair.substring(4), "UTF-8");
            }
        }
        if (msg == null) {
            send(exchange, 400, error("no msg"));
            return;
        }
        String decoded = new String(Base64.getDecoder().decode(msg), StandardCharsets.UTF_8);
        synchronized (this) {
            gaLogs.add(decoded);
        }
        JsonObject result = new JsonObject();
        result.addProperty("status", 0);
        result.addProperty("msg", decoded);
        send(exchange, 200, result);
    }

    private List<JsonObject> articles() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("news")) {
            result.add(element.getAsJsonObject());
        }
        return result;
    }

    private JsonObject article(String id) {
        for (JsonObject news : articles()) {
            if (news.get("id").getAsString().equals(id)) {
                return news;
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> result = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }

    private static JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("error", message);
        return result;
    }

    private static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
