/*
 * Replacement for Amazon S3 (stub, not the real service): the app's AWS SDK uploads reach it
 * through the setting s3_endpoint (or ServerConfig.S3_ENDPOINT_OVERRIDE), which points at
 * <backend url>s3. Path-style requests: PUT /s3/{bucket}/{key} stores the object in memory (a
 * body sent in aws-chunked encoding is decoded first) and answers with its MD5 as ETag, which the
 * SDK checks; GET /s3/{bucket}/{key} serves it back, so an uploaded image can be shown. Signatures
 * are not checked. Any area whose uploads go through the AWS SDK (posts, avatars, comments,
 * chat) reaches the same store.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class S3Replacement {

    static final String PREFIX = "/s3/";

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private volatile boolean failing;

    static S3Replacement register(BackendServer server) {
        S3Replacement s3 = new S3Replacement();
        server.context(PREFIX, s3::handle);
        return s3;
    }

    /** The object stored under "bucket/key", or null. */
    public byte[] object(String bucketAndKey) {
        return objects.get(bucketAndKey);
    }

    /** While set, every upload is answered with 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String method = exchange.getRequestMethod();
            if (method.equals("PUT") && failing) {
                exchange.sendResponseHeaders(500, -1);
            } else if (method.equals("PUT")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
                String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
                if ((encoding != null && encoding.contains("aws-chunked")) || (sha != null && sha.startsWith("STREAMING-"))) {
                    body = decodeChunks(body);
                }
                // Any bucket name is accepted, and only the body is kept, not the upload's
                // Content-Type or metadata, so the GET below sends no Content-Type; real S3
                // refuses an unknown bucket and returns the stored type.
                objects.put(path, body);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                exchange.sendResponseHeaders(200, -1);
            } else if (method.equals("GET") && objects.containsKey(path)) {
                byte[] body = objects.get(path);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                // HEAD, DELETE, a GET of an unknown key and every other request get a bare 404
                // here; real S3 answers HEAD and DELETE of an object, and gives a missing key an
                // XML NoSuchKey error body.
                exchange.sendResponseHeaders(404, -1);
            }
        }
    }

    /** aws-chunked: "hex-size;chunk-signature=...\r\n" then the bytes and "\r\n", up to a chunk of size 0. */
    static byte[] decodeChunks(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
