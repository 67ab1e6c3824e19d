// Stand-in for the app's ad-config backend: an HTTP server on 127.0.0.1 that reads the posted form.
// A version_code below the version it was started with gets "update" and the package_name link;
// any other gets "success" and the ad ids it was given.
package configserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ConfigServer {
    private final HttpServer server;

    public ConfigServer(int version, String packageLink, Map<String, String> adIds) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2)
                    form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
            JSONObject answer = new JSONObject();
            try {
                if (Integer.parseInt(form.getOrDefault("version_code", "0")) < version) {
                    answer.put("status", "update").put("package_name", packageLink);
                } else {
                    answer.put("status", "success");
                    for (Map.Entry<String, String> adId : adIds.entrySet()) answer.put(adId.getKey(), adId.getValue());
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * The address to point Constant.configUrl at.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/android/api/getTikoID";
    }

    public void stop() {
        server.stop(0);
    }
}
