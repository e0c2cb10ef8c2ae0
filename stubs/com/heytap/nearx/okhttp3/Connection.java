/*
 * Stand-in for the HTTP client fork (com.heytap.nearx.okhttp3) that the network library extends:
 * a small client that runs the interceptors in a chain and makes real HTTP/1.1 calls with JDK
 * sockets. See OkHttpClient.
 */
package com.heytap.nearx.okhttp3;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import javax.net.ssl.SSLSocketFactory;

/** An HTTP/1.1 connection on one route, open for more exchanges until the server ends it. */
public final class Connection {

  final Route route;

  private final Socket socket;

  private final InputStream in;

  private final OutputStream out;

  boolean reusable = true;

  Connection(Route route, int timeoutMs) throws IOException {
    this.route = route;
    Socket raw = new Socket();
    raw.connect(route.socketAddress(), timeoutMs);
    raw.setSoTimeout(timeoutMs);
    HttpUrl url = route.address().url();
    socket = "https".equals(url.scheme())
        ? ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(raw, url.host(), url.port(), true)
        : raw;
    in = new BufferedInputStream(socket.getInputStream());
    out = socket.getOutputStream();
  }

  /** Sends the request and reads the whole answer. A header without a name can't be sent. */
  Response exchange(Request request) throws IOException {
    // Always writes GET, with no body; OkHttp's connections send the request's own method and
    // body.
    StringBuilder head = new StringBuilder("GET ").append(request.url.pathAndQuery())
        .append(" HTTP/1.1\r\nHost: ").append(request.url.authority()).append("\r\n");
    for (Map.Entry<String, String> header : request.headers().values.entrySet()) {
      if (!header.getKey().isEmpty()) {
        head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
      }
    }
    out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
    out.flush();
    int code = Integer.parseInt(readLine().split(" ", 3)[1]);
    // Keeps one value per header name, the last received; OkHttp keeps every repeated header.
    Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    for (String line = readLine(); !line.isEmpty(); line = readLine()) {
      int colon = line.indexOf(':');
      headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
    }
    byte[] body = readBody(code, headers);
    reusable &= !"close".equalsIgnoreCase(headers.get("Connection"));
    return new Response(request, code, new Headers(headers), body);
  }

  private byte[] readBody(int code, Map<String, String> headers) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    String length = headers.get("Content-Length");
    if (code / 100 == 1 || code == 204 || code == 304) {
      return body.toByteArray();
    } else if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
      for (int size; (size = Integer.parseInt(readLine().split(";")[0].trim(), 16)) > 0; readLine()) {
        copy(size, body);
      }
      while (!readLine().isEmpty()) {
        // trailers
      }
    } else if (length != null) {
      copy(Integer.parseInt(length), body);
    } else {
      reusable = false;
      copy(Integer.MAX_VALUE, body);
    }
    return body.toByteArray();
  }

  /** Copies count bytes, or up to the end of the stream for MAX_VALUE. */
  private void copy(int count, ByteArrayOutputStream body) throws IOException {
    byte[] buffer = new byte[8192];
    for (int left = count, read; left > 0; left -= read) {
      read = in.read(buffer, 0, Math.min(left, buffer.length));
      if (read == -1) {
        if (count == Integer.MAX_VALUE) {
          return;
        }
        throw new EOFException("body ended early");
      }
      body.write(buffer, 0, read);
    }
  }

  private String readLine() throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int b = in.read(); b != '\n'; b = in.read()) {
      if (b == -1) {
        throw new EOFException("unexpected end of stream");
      }
      line.write(b);
    }
    return line.toString("UTF-8").replace("\r", "");
  }

  public void close() {
    try {
      socket.close();
    } catch (IOException ignored) {
      // closing anyway
    }
  }
}
