package galnofen.android.impl.api;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ApiException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenContext;
import galnofen.android.impl.task.Task;
import galnofen.android.impl.util.Logger;

public class Api extends Task {

    private static Logger log = new Logger(Api.class, "API");
    
    public static final int MAX_ERROR_HISTORY_SIZE = 3; 
    public static final String AGENT_VERSION = "5.3.0";
    /**
     * Versioning for the api
     */
    public static final String VERSION = "9";
    
    // SERVER URLS
    public static final String PRODUCTION_SERVER = "https://alpha-mfc.galnofen.io/v" + Api.VERSION + "/";
    public static final String FALLBACK_PRODUCTION_SERVER = "https://api.galnofen.io/v" + Api.VERSION + "/";
    public static final String DEBUG_SERVER = "http://test-server.example/api/v" + Api.VERSION + "/";

    public static final String CHARSET_STRING = "UTF-8";
    public static final Charset CHARSET = Charset.forName(CHARSET_STRING);
    
    public static final int CONN_TIMEOUT = 5000;
    
    /**
     * The order of this list is the order servers are tried: production first, then the fallback.
     */
    private static final List<URI> defaultUrlList = new ArrayList<URI>(){
        {
            add(URI.create(PRODUCTION_SERVER));
            add(URI.create(FALLBACK_PRODUCTION_SERVER));
        }
    };
    
    /**
     * Returns the shared mutable list itself. Changes made by callers affect every later caller.
     */
    public static List<URI> getDefaultUrls() {
        return defaultUrlList;
    }

    /**
     * contains the submitted request parameters
     */
    private ApiRequest apiRequest;
    /**
     * contains the returned request parameters
     */
    private ApiResponse apiResponse;
    /**
     * Api listener
     */
    private ArrayList<ApiListener> listeners = new ArrayList<ApiListener>();
    /**
     * contains all tagged objects
     */
    private HashMap<String, Object> objectTags = new HashMap<String, Object>();
    /**
     * List of exceptions generated
     */
    private ArrayList<GalnofenException> exceptions = new ArrayList<GalnofenException>(MAX_ERROR_HISTORY_SIZE);
    /**
     * Ptr back to parent galnofenContext
     */
    private GalnofenContext galnofenContext;
    /**
     * ref to parent session manager
     */
    private ApiSessionManager apiSessionManager;
    /**
     * handler that currently handles task
     */
    private Handler handler;

    /**
     * Task that handles api request
     */
    public Api(GalnofenContext galnofenContext) {
        this.galnofenContext = galnofenContext;
    }

    @Override
    public String getName() {
        // Throws a NullPointerException if no request was set, since this reads the field directly
        // rather than calling getApiRequest.
        return "api:" + apiRequest.getApiPayload().getApiId();
    }

    /**
     * Adds listener
     * 
     * @param listener
     *            listener
     */
    public void addListener(ApiListener listener) {
        // Null listeners are rejected and duplicates are ignored, so each listener is notified
        // once per callback.
        if(listener != null) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        } else {
            log.d("Listeners cannot be null");
        }
    }
    
    /**
     * allows to batch listeners 
     */
    public Api withListeners(ApiListener... listeners) {
        
        for (ApiListener apiListener : listeners) {
            addListener(apiListener);
        }
        return this;
    }

    /**
     * Sets the api response
     * 
     * @param apiResponse
     *            api response to set
     */
    public void setApiResponse(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    /**
     * Sets the api request
     * 
     * @param apiRequest
     *            api request to set
     * @return this task
     */
    public Api setApiRequest(ApiRequest apiRequest) {
        this.apiRequest = apiRequest;
        return this;
    }

    /**
     * Tags object to given tag
     * 
     * @param tag
     *            tag of the object
     * @param data
     *            data tagged to the tag
     * @return this task
     */
    public Api withTag(String tag, Object data) {
        objectTags.put(tag, data);
        return this;
    }

    /**
     * Gets the tag object tagged to tag submitted
     * 
     * @param tag
     *            tag to to get object
     * @return object tagged
     */
    public Object getTag(String tag) {
        return objectTags.containsKey(tag) ? objectTags.get(tag) : null;
    }

    void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    Handler getHandler() {
        return handler;
    }
    
    /**
     * Gets the parent galnofenContext
     * 
     * @return parent galnofenContext
     */
    public GalnofenContext getGalnofenContext() {
        return galnofenContext;
    }

    /**
     * Gets the api response object
     * 
     * @return this api response
     */
    public ApiResponse getApiResponse() {
        return apiResponse;
    }

    /**
     * Gets the api Request object
     * 
     * @return this api request
     */
    public ApiRequest getApiRequest() {
        // Lazily creates an empty request, so this getter never returns null and toString's null
        // branch is never taken.
        if (apiRequest == null) {
            apiRequest = new ApiRequest();
        }
        return apiRequest;
    }

    /**
     * gets api session manager
     * 
     * @return this api session manager
     */
    public ApiSessionManager getApiSessionManager() {
        return apiSessionManager;
    }

    public void setApiSessionManager(ApiSessionManager apiSessionManager) {
        this.apiSessionManager = apiSessionManager;
    }

    public static InputStream decompressStream(InputStream inputStream) throws IOException {
        // The pushback capacity of 2 must be at least the number of signature bytes read, or the
        // unread call overflows.
        PushbackInputStream pb = new PushbackInputStream(inputStream, 2); //we need a pushbackstream to look ahead
        byte [] signature = new byte[2];
        int len = pb.read( signature ); //read the signature
        if( len > 0 ){
            // The peeked bytes are pushed back so callers read the body from its first byte
            // whether or not it is wrapped in a GZIPInputStream.
            pb.unread( signature, 0, len ); //push back the signature to the stream
        }
        // Only the first two bytes are inspected. If the stream held fewer than two bytes, the
        // unfilled slots keep their initial zero, so the gzip check fails and the stream is
        // returned unwrapped.
        if( signature[ 0 ] == (byte) 0x1f && signature[ 1 ] == (byte) 0x8b ){ //check if matches standard gzip magic number
          return new GZIPInputStream( pb );
        }else{ 
           return pb;
        }
     }
    /**
     * Executes the api task
     */
    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void execute() {
        try {
            ApiRequest request = getApiRequest();
            // get post, headers, and uri
            request.prepareHttpApiRequest();
            apiResponse = new ApiResponse();

            HashMap<String, String> headers = request.getHeaders();

            String postPayload = request.getPayload();
            byte[] postPayloadBytes;
            // Keep-alive is turned off globally on versions before 8 before the first connection
            // is opened. Versions before 9 encode by charset name, since the
            // String.getBytes(Charset) overload needs API level 9.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
               System.setProperty("http.keepAlive", "false"); 
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
               postPayloadBytes = postPayload.getBytes(CHARSET_STRING);
            }
            else {
                postPayloadBytes = postPayload.getBytes(CHARSET);
            }
            URI uri = request.getUri();

            // setup connection
            URL url = new URL(uri.toString());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            // write
            log.v("REQUEST: %s %s %s", request.getApiPayload().getApiMethod(), uri, postPayload);
            StringBuilder response = new StringBuilder();
            int status = 0;
            String statusMessage = null;
            
            try {
                con.setRequestMethod("POST");

                con.setConnectTimeout(CONN_TIMEOUT);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                // The declared length is the byte count of the encoded payload. Multi-byte UTF-8
                // characters make it larger than the string length, e.g. "é" is 1 char but 2
                // bytes.
                con.setFixedLengthStreamingMode(postPayloadBytes.length);
               
                // add headers
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    con.setRequestProperty(header.getKey(), header.getValue());
                }
                // add output
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));
                try {
                    out.write(postPayload);
                } catch (Exception e) {
                    log.w("Unable to write to http connection", e);
                } finally {
                    if (out != null)
                        out.close();
                }
                
                // connect
                con.connect();

                // get status code
                status = con.getResponseCode();
                statusMessage = con.getResponseMessage();
               
                // get results
                InputStream inputStream = decompressStream(con.getInputStream());
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                try {
                    String line;
                    // readLine drops line terminators, so a multi-line body is joined without
                    // newlines before processResults sees it.
                    while ((line = in.readLine()) != null) {
                        response.append(line);
                    }
                } catch (Exception e) {
                    log.w("Unable to read from http connection", e);
                    status = 0;
                } finally {
                    if (inputStream != null)
                        inputStream.close();
                    if(in != null) {
                        in.close();
                    }
                }

            } catch (Exception ex) {
                log.w("http connection error", ex);
                // A body that could not be read fails the call whatever status came before it.
                status = 0;
            } finally {
                con.disconnect();
            }

            // process results
            apiResponse.setStatusCode(status);

            String responseText = response.toString();
            log.v("RESPONSE: %s %s %s", request.getApiPayload().getApiMethod(), uri, responseText);
            apiResponse.processResults(responseText);

            // check for errors
            if (apiResponse.getApiPayload() != null && apiResponse.getApiPayload().getApiError() != null) {
                throw ExceptionManager.newException(ApiException.class, "Api Failed. System error.");
            }

            // process status codes
            switch (apiResponse.getStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_ACCEPTED:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    successCallback(apiResponse);
                    break;

                default:
                    // not good
                    log.d("API ERROR %s \n", statusMessage);
                    throw ExceptionManager.newException(ApiException.class, " api error with status code " + statusMessage);
            }

        } catch (Throwable e) {
            // unsuccessful
            fallback(ExceptionManager.newException(GalnofenException.class, e));
            log.d(e);
        } 
    }

    /**
     * Callback function for api request success
     * 
     * @param response
     *            response to propagate
     */
    public void successCallback(final ApiResponse response) {
        final Api api = this;
        Runnable successRunnable = new Runnable() {
            public void run() {
                for (ApiListener listener : listeners) {
                    // A throwing listener is logged and skipped, so the remaining listeners are
                    // still notified.
                    try {
                        listener.apiSuccess(api);
                    } catch (Exception e) {
                        log.d(e);
                    }
                }
            }
        };
        // With a handler, listeners run on that handler's thread. Without one, they run
        // synchronously on the executing thread.
        if (handler != null) {
            handler.post(successRunnable);
        } else {
            successRunnable.run();
        }
    }

    /**
     * Retries the request while the uri selector has further uris, otherwise
     * reports the failure
     * 
     * @param e
     *            Exception callback
     */
    public void fallback(GalnofenException e) {
        // Retrying re-enters execute on the same thread. It goes on only while the selector
        // reports another uri, so it ends once the selector runs out.
        if (apiRequest.getUriSelector() != null && apiRequest.getUriSelector().hasNext()) {
            execute();
        } else {
            failCallback(e);
        }
    }

    public void failCallback(final GalnofenException e) {
        // Keeps at most MAX_ERROR_HISTORY_SIZE exceptions, dropping the oldest first. With a size
        // of 3, a fourth failure evicts the first.
        if(exceptions.size() >= MAX_ERROR_HISTORY_SIZE)
            exceptions.remove(0);
        exceptions.add(e);
        
        final Api api = this;
        Runnable failRunnable = new Runnable() {
            public void run() {
                Iterator<ApiListener> it = listeners.iterator();
                while(it.hasNext()) {
                    ApiListener listener = it.next();
                    // Each listener is removed before it is called, so a failure notifies every
                    // listener at most once and leaves the list empty. Success keeps listeners
                    // registered.
                    it.remove();
                    try {
                        listener.apiFailed(api, exceptions);
                    } catch (Exception e) {
                        log.d(e);
                    }
                }
            }
        };
        if (handler != null) {
            handler.post(failRunnable);
        } else {
            failRunnable.run();
        }
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    @Override
    public String toString() {
        return (getApiRequest() != null) ? getApiRequest().toString() : "Api Request not Found!";
    }

    public ArrayList<GalnofenException> getExceptions() {
        return exceptions;
    }

}
