// Stand-in for the remote security-alert service the module calls (Constants.getAppUrl; the real one can't be had):
// an HTTP server on loopback, in memory. It issues installation ids and keeps each installation's forms, its contacts
// with their opt-in status, digest and expiry, build updates, primary changes and uninstall, and it hands out the
// notifications published for a product. A contact answers through /v2/emailstatus (status=Opt-in or Opt-out).
package example.alerts;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AlertService {
    private final HttpServer server;
    private final Map<String, JSONObject> installations = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> notifications = new ConcurrentHashMap<>();

    public AlertService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** The installation's state: installationid, forms, digest (email -> Status, Digest, Expiry), build, version, uninstalled. */
    public JSONObject getInstallation(String installationId) {
        return installations.get(installationId);
    }

    /** Publishes a notification for a product; its "view" (Html_notification or Json_notification) and fields are the product's filters. */
    public void addNotification(String product, JSONObject notification) {
        notifications.computeIfAbsent(product, p -> new JSONArray()).put(notification);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject reply = switch (exchange.getRequestURI().getPath()) {
            case "/v2/secalt", "/v2/ecsecalt" -> register(new JSONObject(body));
            case "/v1/buildinfoupdate" -> buildUpdate(query);
            case "/v2/statuscheck" -> installations.containsKey(query.get("ins")) ? installations.get(query.get("ins")).getJSONObject("digest") : error("Unknown installation");
            case "/notification" -> notifications(query);
            case "/v2/emailstatus" -> emailStatus(params(body));
            case "/v2/primaryupdate" -> primaryUpdate(params(body));
            case "/v1/uninstall" -> uninstall(query);
            default -> null;
        };
        byte[] out = (reply == null ? error("Unknown path") : reply).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JSONObject register(JSONObject request) {
        String id = request.optString("installationid", null);
        if (id != null && !installations.containsKey(id)) {
            return error("Unknown installation");
        }
        JSONObject installation = id == null ? new JSONObject().put("digest", new JSONObject()) : installations.get(id);
        id = id == null ? UUID.randomUUID().toString() : id;
        JSONObject contact = request.getJSONObject("forms").getJSONObject("contact");
        JSONObject digest = new JSONObject();
        for (String email : emails(contact.optString("Primary_contact_email"), contact.optString("Ccs"), contact.optString("contacts"))) {
            JSONObject known = installation.getJSONObject("digest").optJSONObject(email);
            digest.put(email, known != null ? known : new JSONObject().put("Status", "Pending").put("Digest", UUID.randomUUID().toString())
                    .put("Expiry", Instant.now().plus(7, ChronoUnit.DAYS).toString()));
        }
        installations.put(id, installation.put("installationid", id).put("forms", request.getJSONObject("forms")).put("digest", digest));
        return new JSONObject().put("msg", "success").put("installationid", id).put("digest", digest);
    }

    private JSONObject buildUpdate(Map<String, String> query) {
        JSONObject installation = installations.get(query.get("ins"));
        if (installation == null) {
            return error("Unknown installation");
        }
        installation.putOpt("build", query.get("build")).putOpt("version", query.get("version"));
        return new JSONObject().put("msg", "ok");
    }

    private JSONObject notifications(Map<String, String> query) {
        JSONArray held = new JSONArray();
        for (Object o : notifications.getOrDefault(query.get("Product"), new JSONArray())) {
            JSONObject notification = (JSONObject) o;
            String field = query.get("Filter_by_field");
            String view = query.getOrDefault("view", "All_notifications");
            if ((field == null || notification.optString(field).equals(query.get("Filter_by_value")))
                    && (view.equals("All_notifications") || notification.optString("view").equals(view))) {
                held.put(notification);
            }
        }
        return new JSONObject().put("Product", query.get("Product")).put("notifications", held);
    }

    private JSONObject emailStatus(Map<String, String> form) {
        JSONObject installation = installations.get(form.get("installationid"));
        for (String email : installation == null ? Set.<String>of() : installation.getJSONObject("digest").keySet()) {
            JSONObject meta = installation.getJSONObject("digest").getJSONObject(email);
            if (meta.getString("Digest").equals(form.get("digest"))) {
                meta.put("Status", form.get("status"));
                return new JSONObject().put("code", 3000);
            }
        }
        return error("Unknown installation or digest");
    }

    private JSONObject primaryUpdate(Map<String, String> form) {
        JSONObject installation = installations.get(form.get("installationid"));
        String primary = form.getOrDefault("primary", "").toLowerCase();
        JSONObject contact = installation == null ? null : installation.getJSONObject("forms").getJSONObject("contact");
        if (contact == null || primary.equals(contact.optString("Primary_contact_email")) || !installation.getJSONObject("digest").has(primary)) {
            return error("Not a secondary contact of the installation");
        }
        Set<String> ccs = emails(contact.optString("Ccs"));
        ccs.remove(primary);
        ccs.add(contact.getString("Primary_contact_email"));
        contact.put("Primary_contact_email", primary).put("Ccs", String.join(",", ccs));
        return new JSONObject().put("code", 3000);
    }

    private JSONObject uninstall(Map<String, String> query) {
        JSONObject installation = installations.get(query.get("ins"));
        if (installation == null) {
            return error("Unknown installation");
        }
        installation.put("uninstalled", true);
        return new JSONObject().put("msg", "ok");
    }

    private static Set<String> emails(String... lists) {
        Set<String> emails = new LinkedHashSet<>();
        for (String list : lists) {
            for (String email : list.split(",")) {
                if (!email.isBlank()) {
                    emails.add(email.trim().toLowerCase());
                }
            }
        }
        return emails;
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static JSONObject error(String reason) {
        return new JSONObject().put("msg", "error").put("code", 4000).put("reason", reason);
    }
}
