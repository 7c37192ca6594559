/*
 * Records each JSON POST under its path while locked, and getReceived returns copies, so test
 * threads can read as the server thread writes. A body that is not a JSON object gets status 400
 * and is not recorded; empty answers go out with length -1, meaning no body to the JDK server.
 */
package adengine;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ads SDK's ad engine server: an HTTP server on 127.0.0.1, on a free port. It
 * takes POSTs of JSON at /config (answered with {}), /report and /completeActivity (recorded,
 * answered with {}), and /lineItem (answered with the line item a test put for the request's
 * slot, else an empty answer). Every request is recorded and logged under tag "AdEngine".
 */
public class AdEngineStandIn {
    private static final String TAG = "AdEngine";
    private final HttpServer mServer;
    private final Map<String, JSONObject> mLineItems = new HashMap<String, JSONObject>();
    private final Map<String, List<JSONObject>> mReceived = new HashMap<String, List<JSONObject>>();

    public AdEngineStandIn() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : new String[] { "/config", "/report", "/lineItem", "/completeActivity" }) {
            mServer.createContext(path, this::handle);
        }
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Test hook: the line item that fills the slot from now on. */
    public synchronized void putLineItem(String slotName, JSONObject lineItem) {
        mLineItems.put(slotName, lineItem);
    }

    /** The request bodies received at the path, oldest first. */
    public synchronized List<JSONObject> getReceived(String path) {
        List<JSONObject> received = mReceived.get(path);
        return received == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(received);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer = "";
        int status = 200;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Log.i(TAG, path + " " + body);
            synchronized (this) {
                if (!mReceived.containsKey(path)) {
                    mReceived.put(path, new ArrayList<JSONObject>());
                }
                mReceived.get(path).add(body);
                if (path.equals("/lineItem")) {
                    JSONObject lineItem = mLineItems.get(body.optString("slot"));
                    answer = lineItem == null ? "" : lineItem.toString();
                } else {
                    answer = "{}";
                }
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
