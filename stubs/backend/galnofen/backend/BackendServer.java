// Stand-in for the SDK's back end: a small HTTP server on 127.0.0.1 that holds its data in memory.
package galnofen.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the API methods the SDK calls. Wire format: a POST of {"id","method","params","via",
 * "modvars"}; the answer is {"id","result"} or {"id","error":{"code","message"}}, gzipped when the
 * request accepts gzip. Every request is kept, so a caller can see what the SDK sent.
 */
public class BackendServer {

    /** One API method: computes its result from the request and the server's data. */
    public interface Method {
        Object answer(JSONObject params, JSONObject request) throws Exception;
    }

    /** An error answer with its code. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Map<String, Method> methods = new ConcurrentHashMap<String, Method>();
    private final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();
    /** Records kept by collection name, then by id. */
    private final Map<String, Map<String, JSONObject>> data = new ConcurrentHashMap<String, Map<String, JSONObject>>();

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                BackendServer.this.handle(exchange);
            }
        });
        methods.put("genAppCredits", new Method() {
            @Override
            public Object answer(JSONObject params, JSONObject request) throws Exception {
                if (params.optInt("qty") <= 0) {
                    throw new ApiError(400, "qty must be positive");
                }
                String id = String.valueOf(records("credits").size() + 1);
                put("credits", id, new JSONObject(params.toString()).put("id", id));
                return new JSONObject().put("creditId", id).put("qty", params.getInt("qty"));
            }
        });
        addPageMethod("getFeatured", "featured");
        addPageMethod("getUserFeedbackPage", "userfeedback");
        MembershipMethods.install(this);
        MessagingMethods.install(this);
    }

    /** A web page method: answers the "pages" record of the given id ({"html": ...}), else an error. */
    private void addPageMethod(String name, final String pageId) {
        methods.put(name, new Method() {
            @Override
            public Object answer(JSONObject params, JSONObject request) throws Exception {
                JSONObject page = get("pages", pageId);
                if (page == null) {
                    throw new ApiError(404, "No page " + pageId);
                }
                return page;
            }
        });
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to put in the SDK's server list. */
    public URI getUri() {
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/v9/");
    }

    public void addMethod(String name, Method method) {
        methods.put(name, method);
    }

    public void put(String collection, String id, JSONObject record) {
        records(collection).put(id, record);
    }

    public JSONObject get(String collection, String id) {
        return records(collection).get(id);
    }

    public Map<String, JSONObject> records(String collection) {
        Map<String, JSONObject> records = data.get(collection);
        if (records == null) {
            records = new ConcurrentHashMap<String, JSONObject>();
            data.put(collection, records);
        }
        return records;
    }

    /** Every request received, in order. */
    public List<JSONObject> getRequests() {
        return requests;
    }

    /** The requests received for one method, in order. */
    public List<JSONObject> getRequests(String method) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject request : requests) {
            if (method.equals(request.optString("method"))) {
                result.add(request);
            }
        }
        return result;
    }

    private JSONObject answer(String body) throws JSONException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(body);
            requests.add(request);
            answer.put("id", request.opt("id"));
            Method method = methods.get(request.optString("method"));
            if (method == null) {
                throw new ApiError(404, "Unknown method " + request.optString("method"));
            }
            JSONObject params = request.optJSONObject("params");
            answer.put("result", method.answer(params != null ? params : new JSONObject(), request));
        } catch (ApiError e) {
            answer.put("error", new JSONObject().put("code", e.code).put("message", e.getMessage()));
        } catch (Exception e) {
            answer.put("error", new JSONObject().put("code", 500).put("message", String.valueOf(e.getMessage())));
        }
        return answer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(read(exchange.getRequestBody()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(zipped);
            gzip.write(body);
            gzip.close();
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
