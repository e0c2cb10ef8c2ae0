/*
 * Makes a blocking HTTP call from a Request. Only on status 200 does it read the whole body into
 * memory and wrap it in a Response. Any other status, a null stream or any exception yields null,
 * so null is the single failure signal callers see. Headers from the Request are copied onto the
 * connection before it connects.
 */
package com.heytap.net.hooks.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public final class HttpFetcher {

  Map<String, String> extraHeaders = null;

  public static Response fetch(Request request) {
    long startTime = System.currentTimeMillis();
    try {
      HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
      conn.setDoInput(true);
      conn.setRequestMethod(request.getMethod());
      // Only the connect timeout is set to 30 seconds; the read timeout keeps the connection
      // default.
      conn.setConnectTimeout(30 * 1000);
      // Headers must be applied before connect(), because HttpURLConnection rejects request
      // properties once it is connected.
      applyHeaders(conn, request);
      conn.connect();
      int responseCode = conn.getResponseCode();
      Log.e("test","responseCode: " + responseCode);
      if (responseCode == HttpURLConnection.HTTP_OK) {
        InputStream is = conn.getInputStream();
        if (is == null) {
          return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads in 1 KB chunks until read returns -1 at the end of the stream.
        while((len = is.read(buffer)) != -1){
          bos.write(buffer, 0, len);
        }
        byte[] body = bos.toByteArray();
        closeQuietly(is);
        bos.close();
        return Response.builder().setOk().setBody(body).build();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    long endTime = System.currentTimeMillis();
    return null;
  }

  /**
   * Does nothing for null. Unchecked exceptions from close propagate, while checked ones are
   * swallowed.
   */
  private static void closeQuietly(Closeable c) {
    if (c != null) {
      try {
        c.close();
      } catch (RuntimeException rethrown) {
        throw rethrown;
      } catch (Exception ignored) {
      }
    }
  }

  private static void applyHeaders(URLConnection conn, Request request) {
    Map<String, String> headers = request.getHeaders();
    // A Request built without putHeader has a null header map, so this loop is skipped.
    if (headers != null) {
      for (Map.Entry<String, String> header : headers.entrySet()) {
        conn.setRequestProperty(header.getKey(), header.getValue());
      }
    }
  }
}
