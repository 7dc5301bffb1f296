package com.belbetia.belbetia_app.host;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Plays Google's Maps web services at maps.googleapis.com (Places Autocomplete, Geocoding,
 * Directions), which can't be reached here. The JDK's HTTP client the app's calls go through
 * (Spring's RestTemplate, HttpURLConnection) asks the installed java.net.ResponseCache before it
 * connects; this one answers calls to that host with the JSON a test gave for the API path
 * ("place/autocomplete", "geocode", "directions"), or with Google's ZERO_RESULTS reply. Calls to
 * other hosts pass by to the network.
 */
public class GoogleWebHost extends ResponseCache {

    public static final String HOST = "maps.googleapis.com";
    private static final String API = "/maps/api/";
    private static final String NO_RESULTS = "{\"status\":\"ZERO_RESULTS\",\"predictions\":[],\"results\":[],\"routes\":[]}";

    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<URI> calls = new CopyOnWriteArrayList<>();
    private ResponseCache previous;

    public GoogleWebHost install() {
        previous = ResponseCache.getDefault();
        ResponseCache.setDefault(this);
        return this;
    }

    public void uninstall() {
        ResponseCache.setDefault(previous);
    }

    /** The reply for an API, e.g. answer("geocode", "{\"status\":\"OK\",\"results\":[...]}"). */
    public GoogleWebHost answer(String api, String json) {
        answers.put(api, json);
        return this;
    }

    /** The calls the app made to the host, in order. */
    public List<URI> calls() {
        return calls;
    }

    @Override
    public CacheResponse get(URI uri, String method, Map<String, List<String>> requestHeaders) {
        if (!HOST.equals(uri.getHost())) {
            return null;
        }
        calls.add(uri);
        String path = uri.getPath();
        String api = path.startsWith(API) ? path.substring(API.length()).replaceAll("/json$", "") : path;
        String json = answers.getOrDefault(api, NO_RESULTS);
        return new SecureCacheResponse() {
            @Override
            public Map<String, List<String>> getHeaders() {
                Map<String, List<String>> headers = new HashMap<>();
                headers.put(null, Collections.singletonList("HTTP/1.1 200 OK"));
                headers.put("Content-Type", Collections.singletonList("application/json; charset=UTF-8"));
                return headers;
            }

            @Override
            public InputStream getBody() {
                return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public String getCipherSuite() {
                return "TLS_AES_128_GCM_SHA256";
            }

            @Override
            public List<Certificate> getLocalCertificateChain() {
                return null;
            }

            @Override
            public List<Certificate> getServerCertificateChain() throws SSLPeerUnverifiedException {
                return Arrays.asList();
            }

            @Override
            public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
                throw new SSLPeerUnverifiedException("played host");
            }

            @Override
            public Principal getLocalPrincipal() {
                return null;
            }
        };
    }

    @Override
    public CacheRequest put(URI uri, URLConnection connection) {
        return null;
    }
}
