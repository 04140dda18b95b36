/*
 * Builds the URL from the base URL, the path and the URL-encoded params, then POSTs the JSON body
 * with the given headers and returns the body of a 2xx reply as text. request parses that text
 * into T through JsonParser, and requestObservable wraps request so that it runs once for each
 * subscriber. A non-2xx status throws HttpException with the code. The connection is closed
 * whether the call succeeds or fails.
 */
package com.tapsdk.tapad.internal.http;

import com.tapsdk.tapad.internal.http.exception.HttpException;
import com.tapsdk.tapad.internal.http.json.JsonParser;
import com.tapsdk.tapad.internal.http.json.JsonTypeToken;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * POSTs a JSON body to the base URL plus a path, with the given headers and the params as a query
 * string.
 */
public class HttpClient {
    private final String baseUrl;

    public HttpClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public <T> T request(JsonTypeToken<T> token, String path, Map<String, String> headers,
                         Map<String, String> params, JSONObject body) throws IOException, HttpException {
        // Gson maps the snake_case JSON onto the fields of the type captured in token.
        return JsonParser.parse(requestString(path, headers, params, body), token);
    }

    public <T> Observable<T> requestObservable(final JsonTypeToken<T> token, final String path,
                                               final Map<String, String> headers,
                                               final Map<String, String> params, final JSONObject body) {
        // fromCallable waits until something subscribes before it makes the call, and it passes a
        // thrown IOException or HttpException to onError; the call runs on the subscribing thread
        // unless a scheduler is added.
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return request(token, path, headers, params, body);
            }
        });
    }

    public String requestString(String path, Map<String, String> headers, Map<String, String> params,
                                JSONObject body) throws IOException, HttpException {
        StringBuilder url = new StringBuilder(baseUrl).append(path);
        // The first param gets '?' and each later one '&', so empty params leave the URL
        // unchanged; e.g. {a: "x y", b: "1"} gives "?a=x+y&b=1", in the map's iteration order.
        char separator = '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            separator = '&';
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // This is set before the caller's headers, so a Content-Type in headers replaces it.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code, connection.getResponseMessage());
            }
            return readAll(connection.getInputStream());
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decoding only after all the bytes are collected keeps a multi-byte UTF-8 character
        // intact when it is split across two 4096-byte reads.
        return bytes.toString("UTF-8");
    }
}
