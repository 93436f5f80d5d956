package com.elrilix.oss.utils;

import com.elrilix.smart.vo.HttpProxyResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The library's HTTP layer. Each call sends one request, sets every header of the map as given,
 * and answers the status as msgCode, its reason phrase as msgInfo, success for a 2xx status, and
 * as result the body as UTF-8 text (the error body on a failure) unless the call says otherwise.
 * A request that cannot be made at all answers success false, the exception's message and an
 * empty result.
 */
public class HttpConnectProxy {

    /** Reads the result from the answered connection and its body (the error body on a failure). */
    private interface ResultReader {
        String read(HttpURLConnection conn, InputStream body) throws IOException;
    }

    /**
     * Reads the whole body as UTF-8. An absent stream gives an empty string.
     */
    private static final ResultReader BODY = (conn, body) -> text(body);

    public static HttpProxyResponse getHttpProxyResponseWithHeader(String url, Map<String, Object> params, Map<String, Object> header) {
        return send("GET", url, header, null, 0, BODY);
    }

    public static HttpProxyResponse deleteHttpProxyResponseWithHeader(String url, Map<String, Object> params, Map<String, Object> header) {
        return send("DELETE", url, header, null, 0, BODY);
    }

    /** POST with no body. */
    public static HttpProxyResponse postWithHeaderByOss(String url, Map<String, Object> params, Map<String, Object> header) {
        return send("POST", url, header, null, 0, BODY);
    }

    /** POST with content as the body. */
    public static HttpProxyResponse postHttpProxyResponseWithHeader(String url, String content, Map<String, Object> header) {
        // The length is counted in UTF-8 bytes, not chars, so the fixed length matches what is
        // sent. "中" is one char but three bytes.
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        return send("POST", url, header, new ByteArrayInputStream(bytes), bytes.length, BODY);
    }

    /** HEAD; the result is the response headers, one "Name: value" line each. */
    public static HttpProxyResponse headHttpProxyResponseWithHeader(String url, Map<String, Object> params, Map<String, Object> header) {
        return send("HEAD", url, header, null, 0, (conn, body) -> {
            StringBuilder headers = new StringBuilder();
            // Index 0 is the status line, whose key is null. So the walk starts at 1 and stops at
            // the first null key.
            for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
                headers.append(conn.getHeaderFieldKey(i)).append(": ").append(conn.getHeaderField(i)).append('\n');
            }
            return headers.toString();
        });
    }

    /** PUT; params, where given, go as a form body. */
    public static HttpProxyResponse putHttpProxyResponseWithHeader(String url, Map<String, Object> params, Map<String, Object> header) {
        // No params sends no body at all, not an empty form.
        if (params == null) {
            return send("PUT", url, header, null, 0, BODY);
        }
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Pairs are joined by & in the map's iteration order. Keys and values are
                // form-encoded, so a space becomes +.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            return failure(e);
        }
        // A copy, so the added Content-Type does not change the caller's map. Any Content-Type
        // given there is replaced.
        Map<String, Object> formHeader = new HashMap<String, Object>(header);
        formHeader.put("Content-Type", "application/x-www-form-urlencoded");
        byte[] bytes = form.toString().getBytes(StandardCharsets.UTF_8);
        return send("PUT", url, formHeader, new ByteArrayInputStream(bytes), bytes.length, BODY);
    }

    /** PUT with the stream as the body, sent in chunks. */
    public static HttpProxyResponse putStreamHttpProxyResponseWithHeader(String url, InputStream instream, Map<String, Object> header) {
        // A length of -1 selects chunked streaming, so the stream needs no known length and is not
        // held whole in memory.
        return send("PUT", url, header, instream, -1, BODY);
    }

    /** PUT with the stream as the body, sent in chunks; the result is the response's ETag header. */
    public static HttpProxyResponse putStreamByPartETagHttpProxyResponseWithHeader(String url, InputStream instream, Map<String, Object> header) {
        return send("PUT", url, header, instream, -1, (conn, body) -> {
            String eTag = conn.getHeaderField("ETag");
            // A missing ETag header gives an empty result, not null.
            return eTag == null ? "" : eTag;
        });
    }

    /** PUT with the local file as the body, streamed at its length. */
    public static HttpProxyResponse putStreamByBigFileHttpProxyResponseWithHeader(String url, String localFilePath, Map<String, Object> header) {
        File file = new File(localFilePath);
        // The file is closed once the request ends, whatever its outcome. A missing file answers
        // failure with the open error's message.
        try (InputStream in = new FileInputStream(file)) {
            return send("PUT", url, header, in, file.length(), BODY);
        } catch (IOException e) {
            return failure(e);
        }
    }

    /** GET; the body is saved as file objectName in folder localUrl, and the result is its path. */
    public static HttpProxyResponse getHttpProxyResponseWithHeaderToLocal(String url, Map<String, Object> params, Map<String, Object> header, String objectName, String localUrl) {
        final File file = new File(localUrl, objectName);
        return send("GET", url, header, null, 0, (conn, body) -> {
            // A failed status leaves the file untouched and answers the error body instead.
            if (conn.getResponseCode() / 100 != 2) {
                return text(body);
            }
            // Creates the folder and any missing parents. If that cannot be done, opening the file
            // below throws and the call answers failure.
            file.getAbsoluteFile().getParentFile().mkdirs();
            // An existing file of that name is overwritten.
            try (OutputStream out = new FileOutputStream(file)) {
                copy(body, out);
            }
            return file.getPath();
        });
    }

    /**
     * Sends one request. A body, where given, is streamed: at its length, or in chunks where the
     * length is negative.
     */
    private static HttpProxyResponse send(String method, String url, Map<String, Object> header, InputStream body, long length, ResultReader reader) {
        HttpURLConnection conn = null;
        try {
            // A malformed url throws MalformedURLException, an IOException, so it also answers
            // failure.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // header must not be null. Each value is sent as its String.valueOf text.
            for (Map.Entry<String, Object> entry : header.entrySet()) {
                conn.setRequestProperty(entry.getKey(), String.valueOf(entry.getValue()));
            }
            if (body != null) {
                // Output and the streaming mode must be set before getOutputStream connects.
                // Otherwise HttpURLConnection refuses the change or buffers the whole body.
                conn.setDoOutput(true);
                if (length < 0) {
                    // 64 KiB chunks, the same size as the copy buffer.
                    conn.setChunkedStreamingMode(64 * 1024);
                } else {
                    // The body must give exactly length bytes. The connection throws an
                    // IOException on too few or too many, and that answers failure.
                    conn.setFixedLengthStreamingMode(length);
                }
                // Closing the output stream ends the request body before the status is read.
                try (OutputStream out = conn.getOutputStream()) {
                    copy(body, out);
                }
            }
            HttpProxyResponse response = new HttpProxyResponse();
            // Sends the request if not yet sent, and waits for the status line.
            int status = conn.getResponseCode();
            response.setMsgCode(String.valueOf(status));
            response.setMsgInfo(conn.getResponseMessage());
            // Any 2xx counts, such as 200 or 206; 404 and 409 do not.
            response.setSuccess(status / 100 == 2);
            // On a failed status getInputStream throws, so the error stream is read instead. That
            // stream may be null, which text turns into an empty string.
            response.setResult(reader.read(conn, response.isSuccess() ? conn.getInputStream() : conn.getErrorStream()));
            return response;
        } catch (IOException e) {
            return failure(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * msgCode stays null, as no status was received.
     */
    private static HttpProxyResponse failure(IOException e) {
        HttpProxyResponse response = new HttpProxyResponse();
        response.setSuccess(false);
        response.setMsgInfo(e.getMessage());
        response.setResult("");
        return response;
    }

    private static String text(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Closed here so the connection's stream is released before disconnect.
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Copies until end of stream. Neither stream is closed here.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
