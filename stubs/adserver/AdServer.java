/*
 * Stand-in for the ad server that com.sdk.ads.network.MyNativeExpressAdView asks (its real address
 * is hidden, see unnamed.AesCipher). An HTTP server on loopback that answers every POST to /ads from
 * the ads in ads.json beside this file: without a "packet" field, the ad list, each field in the
 * wire encoding (Base64 of the UTF-8 text, written backwards); with one, that package's status row.
 * It serves the ads' pictures itself under /img/, so no outside network is used.
 * Start: java -cp <class path> adserver.AdServer PORT (see the README).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), shippedAds());
        System.out.println("Ad server at http://127.0.0.1:" + server.getAddress().getPort() + "/ads");
    }

    /**
     * The text of the ads.json shipped beside this class.
     */
    public static String shippedAds() throws IOException {
        return new String(read(AdServer.class.getResourceAsStream("ads.json")), StandardCharsets.UTF_8);
    }

    /**
     * Serves the given ads JSON on the loopback port (0: a free one) until stopped.
     */
    public static HttpServer start(int port, String adsJson) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ads", exchange -> {
            try {
                answerAds(exchange, new JSONArray(adsJson));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.createContext("/img/", exchange -> {
            InputStream image = AdServer.class.getResourceAsStream(exchange.getRequestURI().getPath().substring(5));
            if (image == null) {
                send(exchange, 404, "image/png", new byte[0]);
            } else {
                send(exchange, 200, "image/png", read(image));
            }
        });
        server.start();
        return server;
    }

    private static void answerAds(HttpExchange exchange, JSONArray ads) throws IOException, JSONException {
        String packet = null;
        for (String pair : new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("packet=")) {
                packet = URLDecoder.decode(pair.substring(7), "UTF-8");
            }
        }
        JSONObject row = new JSONObject();
        if (packet == null) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            JSONArray results = new JSONArray();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                JSONArray thumbs = ad.getJSONArray("thumbs");
                StringBuilder thumbUrls = new StringBuilder();
                for (int j = 0; j < thumbs.length(); j++) {
                    thumbUrls.append(j > 0 ? ";" : "").append(base).append(thumbs.getString(j));
                }
                results.put(new JSONObject()
                        .put("title", encode(ad.getString("title")))
                        .put("description", encode(ad.getString("description")))
                        .put("packet", encode(ad.getString("packet")))
                        .put("logo", encode(base + ad.getString("logo")))
                        .put("thumbs", encode(thumbUrls.toString())));
            }
            row.put("code", "200").put("results", results);
        } else {
            row.put("code", "404");
            for (int i = 0; i < ads.length(); i++) {
                if (ads.getJSONObject(i).getString("packet").equals(packet)) {
                    row.put("code", String.valueOf(ads.getJSONObject(i).getInt("status")));
                }
            }
        }
        send(exchange, 200, "application/json", new JSONArray().put(row).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(String text) {
        String base64 = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        return new StringBuilder(base64).reverse().toString();
    }

    private static byte[] read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        inputStream.transferTo(outputStream);
        inputStream.close();
        return outputStream.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream outputStream = exchange.getResponseBody();
        outputStream.write(body);
        outputStream.close();
    }
}
