// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): FilesApi.
package com.obvera.backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Files: the multipart upload of BaseApi (user/uploadFile/image/{type}), and OSS objects. The OSS
 * SDK, with its endpoint set to this server's address, sends path-style requests: PUT
 * /{bucket}/{key} stores an object (answered with its ETag and a request id, the headers the SDK
 * reads), GET and HEAD serve it back, DELETE removes it. Uploaded files are served the same way.
 */
final class FilesApi {
    private FilesApi() {
    }

    static void register(Router r, Backend b) {
        r.post("user/uploadFile/image/{type}", c -> {
            byte[][] part = filePart(c);
            if (part == null || part[1].length == 0) {
                throw Fail.of("no file in the upload");
            }
            String name = new String(part[0], StandardCharsets.UTF_8);
            int dot = name.lastIndexOf('.');
            String path = "upload/" + c.var("type") + "/" + UUID.randomUUID() + (dot >= 0 ? name.substring(dot) : "");
            c.store.files.put(path, part[1]);
            c.store.fileTypes.put(path, contentType(path));
            return c.base() + path;
        });
    }

    /** Requests no route takes: OSS object calls, or 404. */
    static Object object(Call c) {
        String path = c.path;
        if (path.isEmpty() || !path.contains("/")) {
            return Reply.status(404, "not found");
        }
        switch (c.method) {
            case "PUT":
                // The body is stored under the whole path without checking the request's signature
                // or that the bucket exists, whereas OSS rejects unsigned writes unless the
                // bucket's ACL allows them and answers NoSuchBucket for a missing bucket.
                c.store.files.put(path, c.body);
                String type = c.header("Content-Type");
                c.store.fileTypes.put(path, type.isEmpty() ? contentType(path) : type);
                return new Reply(200, null, new byte[0]).header("ETag", etag(c.body)).header("x-oss-request-id", requestId());
            case "GET":
            case "HEAD":
                // Range and conditional headers such as If-None-Match are not read, so a found
                // object always comes back whole with status 200, where OSS can answer 206 or 304.
                byte[] data = c.store.files.get(path);
                if (data == null) {
                    return ossError(404, "NoSuchKey", "The specified key does not exist.");
                }
                return new Reply(200, c.store.fileTypes.getOrDefault(path, "application/octet-stream"), data)
                        .header("ETag", etag(data)).header("x-oss-request-id", requestId());
            case "DELETE":
                c.store.files.remove(path);
                return new Reply(204, null, new byte[0]).header("x-oss-request-id", requestId());
            // POST and other methods end here with a plain 404, whereas OSS accepts POST for the
            // SDK's multipart and append uploads.
            default:
                return Reply.status(404, "not found");
        }
    }

    private static String etag(byte[] data) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder("\"");
            for (byte x : digest) {
                sb.append(String.format("%02X", x & 0xff));
            }
            return sb.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String requestId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static Reply ossError(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + requestId() + "</RequestId></Error>";
        return new Reply(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8)).header("x-oss-request-id", requestId());
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    /** The first part of a multipart/form-data body that carries a file: {file name, bytes}. */
    private static byte[][] filePart(Call c) {
        String type = c.header("Content-Type");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = c.body;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int fn = headers.indexOf("filename=\"");
            if (fn >= 0) {
                String name = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
                byte[] data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
                return new byte[][] {name.getBytes(StandardCharsets.UTF_8), data};
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
