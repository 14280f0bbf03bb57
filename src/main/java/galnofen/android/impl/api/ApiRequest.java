/*
 * Each request takes a process-wide increasing id when it is built. prepareHttpApiRequest must run
 * before the uri, payload or headers are read. Each run of it moves to the next server in list
 * order, rebuilds the body from the payload with the extra fields laid over its top level, and
 * sets the headers. Calling it once per attempt therefore walks the servers until the selector
 * throws.
 */
package galnofen.android.impl.api;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An API call: its payload, the extra fields merged into it, and the servers left to try.
 */
public class ApiRequest {

    /**
     * Static and atomic, so ids stay unique across requests and threads; the first request gets
     * "1".
     */
    private static final AtomicLong ids = new AtomicLong();

    private final ApiPayload apiPayload;
    private final JSONObject extraFields;
    private final HashMap<String, String> headers = new HashMap<String, String>();
    private String payload;
    private URI uri;
    private UriSelector uriSelector;

    public ApiRequest() {
        this(null, null, null);
    }

    public ApiRequest(String method, JSONObject params, JSONObject extraFields) {
        this.apiPayload = new ApiPayload(String.valueOf(ids.incrementAndGet()), method, params, null, null);
        this.extraFields = extraFields;
    }

    /**
     * Takes the next server and builds the body and headers; the first call starts the selector
     * over a copy of Api.getDefaultUrls().
     */
    public void prepareHttpApiRequest() throws JSONException {
        if (uriSelector == null) {
            // Created on the first attempt, so the server list is read then rather than at
            // construction.
            uriSelector = new UriSelector(Api.getDefaultUrls());
        }
        uri = uriSelector.next();
        JSONObject json = apiPayload.toJson();
        if (extraFields != null) {
            Iterator<String> keys = extraFields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Extra keys overwrite payload keys of the same name; for example, an extra "id"
                // would replace the request id in the body.
                json.put(key, extraFields.get(key));
            }
        }
        // The payload is replaced on every attempt, while the headers map keeps its entries and
        // only re-puts the same two values.
        payload = json.toString();
        headers.put("Content-Type", "application/json; charset=" + Api.CHARSET_STRING);
        headers.put("Accept-Encoding", "gzip");
    }

    public ApiPayload getApiPayload() {
        return apiPayload;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getPayload() {
        return payload;
    }

    public URI getUri() {
        return uri;
    }

    public UriSelector getUriSelector() {
        return uriSelector;
    }

    @Override
    public String toString() {
        return "ApiRequest " + apiPayload.getApiMethod() + " " + uri;
    }

    /**
     * Gives the servers in their order, each once.
     */
    public static class UriSelector {

        private final List<URI> uris;
        /**
         * Index of the next server to give out; it equals the list size once every server has been
         * used.
         */
        private int index = 0;

        public UriSelector(List<URI> uris) {
            // The list is copied, so later changes to the caller's list do not alter the order.
            this.uris = new ArrayList<URI>(uris);
        }

        public boolean hasNext() {
            return index < uris.size();
        }

        public URI next() {
            if (!hasNext()) {
                // For example, with two servers the third call to next throws here.
                throw new NoSuchElementException("No server left to try");
            }
            return uris.get(index++);
        }
    }
}
