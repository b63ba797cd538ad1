/*
 * Sends form-encoded POST requests, each on its own new thread, and reports the outcome to one
 * listener on the main thread. post builds the body, connects with 15-second timeouts and buffers
 * the whole reply as UTF-8. callBack then chooses success, error or timeout from which of content
 * and errorMsg is set. Requests are neither queued nor cancelled, so replies can arrive in any
 * order and the caller tells them apart by requestCode.
 */
package com.evtavio.mobile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 在后台线程发送POST请求，在主线程回调结果
 */
public class HttpUtil {
    /**
     * In milliseconds. It applies to connecting and to each read separately.
     */
    private static final int TIME_OUT = 15000;
    /**
     * Bound to the main looper, so listener methods run on the UI thread no matter which thread
     * calls callBack.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HttpEventListener listener;

    public interface HttpEventListener {
        void OnTimeOut(int RequestCode);

        void OnSuccess(int RequestCode, String content);

        void OnError(int RequestCode, int ErrorCode, String ErrorMsg);
    }

    /**
     * The context is not kept.
     */
    public HttpUtil(Context context, HttpEventListener listener) {
        this.listener = listener;
    }

    public void post(final String url, final int requestCode, final List<NameValuePair> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when an exception happens before a response code is read. For example,
                // a refused connection reaches OnError with ErrorCode -1.
                int status = -1;
                try {
                    StringBuilder body = new StringBuilder();
                    // A null params list throws inside the try and is reported through OnError.
                    for (NameValuePair p : params) {
                        // Example: the pairs (a,1) and (b,null) give "a=1&b=", since a null value
                        // is encoded as empty.
                        if (body.length() > 0) body.append('&');
                        body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIME_OUT);
                    conn.setReadTimeout(TIME_OUT);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // getResponseCode also sends the request. Any status other than 200, including
                    // other 2xx codes, is passed to OnError.
                    status = conn.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        // The non-null message makes callBack choose OnError rather than a
                        // timeout.
                        callBack(requestCode, status, "HTTP " + status + " " + conn.getResponseMessage(), null);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // Reads until end of stream, so the reply is decoded only after it is fully
                    // buffered.
                    for (int n; (n = in.read(buf)) != -1; ) content.write(buf, 0, n);
                    in.close();
                    callBack(requestCode, status, null, content.toString("UTF-8"));
                } catch (SocketTimeoutException e) {
                    // Both texts are null, so callBack reports a timeout. Connect and read
                    // timeouts both arrive here.
                    callBack(requestCode, 0, null, null);
                } catch (Exception e) {
                    // Falls back to toString when the exception has no message, so errorMsg is
                    // never null and a failure is never mistaken for a timeout.
                    callBack(requestCode, status, e.getMessage() != null ? e.getMessage() : e.toString(), null);
                }
            }
        }).start();
    }

    //errorMsg与content都为空时表示超时
    private void callBack(final int requestCode, final int status, final String errorMsg, final String content) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // content is checked first, so any non-null body counts as success, even when
                // errorMsg is also set.
                if (content != null)
                    listener.OnSuccess(requestCode, content);
                else if (errorMsg != null)
                    listener.OnError(requestCode, status, errorMsg);
                else
                    listener.OnTimeOut(requestCode);
            }
        });
    }
}
