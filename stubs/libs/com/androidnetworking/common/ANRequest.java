/*
 * Stand-in for Fast Android Networking's request, which no reachable registry serves.
 * A real HTTP request (GET with the query as given, POST with a form-encoded body) made on a
 * thread of its own; the listener is called on the main looper, with onError on a failed
 * connection, a non-2xx answer or, for getAsJSONObject, an answer that is not a JSON object.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {

    private final String method;
    private final String url;
    private final String body;

    private ANRequest(Builder builder) {
        method = builder.method;
        url = builder.url;
        body = builder.body.toString();
    }

    public void getAsString(final StringRequestListener listener) {
        execute(new Answer() {
            @Override
            public void deliver(String text) {
                listener.onResponse(text);
            }

            @Override
            public void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(new Answer() {
            @Override
            public void deliver(String text) {
                JSONObject json;
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    listener.onError(new ANError(e.getMessage()));
                    return;
                }
                listener.onResponse(json);
            }

            @Override
            public void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    private void execute(final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Each request starts a new thread of its own instead of going through the real library's
        // shared pool of executor threads, so nothing limits how many requests run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = fetch();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.deliver(text);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.fail(new ANError(e.toString()));
                        }
                    });
                }
            }
        }).start();
    }

    private String fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private interface Answer {
        void deliver(String text);

        void fail(ANError error);
    }

    public static class Builder {
        private final String method;
        private final String url;
        private final StringBuilder body = new StringBuilder();

        public Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Builder addBodyParameter(String key, String value) {
            try {
                body.append(body.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        /**
         * The priority argument is ignored and the builder is returned as is, so requests run in
         * the order they are started; the real library uses the priority to order requests in its
         * queue.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
