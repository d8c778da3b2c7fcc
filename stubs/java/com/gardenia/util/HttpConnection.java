/*
 * Stand-in for the game engine shell's HTTP helper: a form POST of the params; the listener gets
 * the response code and body on the main thread (code -1 and an empty body when no answer came).
 */
package com.gardenia.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpConnection {
    public interface CallbackListener {
        void callBack(int responseCode, String result);
    }

    private final String url;
    private final List<NameValuePair> params;
    private final CallbackListener listener;

    private HttpConnection(String url, List<NameValuePair> params, CallbackListener listener) {
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    public static HttpConnection create(String url, List<NameValuePair> params, CallbackListener listener) {
        return new HttpConnection(url, params, listener);
    }

    public void exec(boolean async) {
        Runnable post = new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body = "";
                try {
                    StringBuilder form = new StringBuilder();
                    for (NameValuePair p : params) {
                        if (form.length() > 0) form.append('&');
                        form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form.toString().getBytes("UTF-8"));
                    }
                    code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
                    body = bytes.toString("UTF-8");
                } catch (Exception e) {
                    android.util.Log.e("HttpConnection", url, e);
                }
                final int responseCode = code;
                final String result = body;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.callBack(responseCode, result);
                    }
                });
            }
        };
        if (async) {
            new Thread(post).start();
        } else {
            post.run();
        }
    }
}
