/*
 * Stand-in for the object-storage gateway that OssClient talks to, which can't be had here: a
 * small working replacement, on the JDK alone, that keeps buckets, objects, ACLs and multipart
 * uploads in memory until it is stopped, checks every request's AWS-style HMAC-SHA1 signature,
 * and answers S3-style XML. The gateway's image service is not rebuilt: image operations only
 * read the stored image and answer its width and height.
 *
 *     java stubs/OssGateway.java PORT ACCESS_KEY SECRET_KEY
 *
 * It listens on 127.0.0.1 only and prints one line when ready. It speaks HTTP/1.1 over a plain
 * socket, one request per connection, because com.sun.net.httpserver rewrites header names
 * ("ETag" goes out as "Etag") and the client reads "ETag" from a HEAD answer as it is written.
 */

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * main accepts sockets in an endless loop and hands each one to a pool thread. On that thread,
 * serve reads one request, handle routes it, and write sends the Reply. handle sends paths outside
 * PREFIX to presigned and checks the signature; image operations check only the access key. It
 * then works on the buckets map while holding its lock. The uploads map is also touched only
 * inside that lock, and a completed upload is removed once its parts are joined. A Failure thrown
 * anywhere becomes an XML Error reply with its status, and any other exception becomes a 500.
 */
public class OssGateway {
    static final String PREFIX = "/v1/storage/oss";
    static final List<String> IMAGE_OPERATIONS = Arrays.asList("imageRotate", "imageInfo", "imageSlim",
            "imageFormat", "imageCutOff", "imageScale", "imageFixDoubleSize", "imageFixSingleSize",
            "imageAddWordWatermark", "imageAddImageWatermark", "imageAddMixWatermark", "imageInscribedCircle",
            "imageRoundPic", "imageDominantColor", "imageStickFigure", "imageFilterEffect", "imageEnhance",
            "imagePoint", "imageFlip");
    static final Map<Integer, String> REASONS = Map.of(200, "OK", 204, "No Content", 400, "Bad Request",
            403, "Forbidden", 404, "Not Found", 405, "Method Not Allowed", 409, "Conflict",
            500, "Internal Server Error");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    static String accessKey;
    static String secretKey;
    /** All state; every call that reads or changes it holds its lock. */
    static final Map<String, Bucket> buckets = new TreeMap<>();
    static final Map<String, Upload> uploads = new HashMap<>();

    static class Acl {
        String acl;
    }

    static class Bucket extends Acl {
        final long created = System.currentTimeMillis();
        final Map<String, Obj> objects = new TreeMap<>();
    }

    static class Obj extends Acl {
        final byte[] data;
        final String etag;
        final long modified = System.currentTimeMillis();

        Obj(byte[] data, String acl) throws Exception {
            this.data = data;
            this.acl = acl;
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            this.etag = "\"" + hex + "\"";
        }
    }

    static class Upload {
        final String bucket;
        final String key;
        final Map<Integer, Obj> parts = new TreeMap<>();

        Upload(String bucket, String key) {
            this.bucket = bucket;
            this.key = key;
        }
    }

    static class Reply {
        int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Thrown to answer an S3-style error. */
    static class Failure extends Exception {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        accessKey = args[1];
        secretKey = args[2];
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        ExecutorService pool = Executors.newCachedThreadPool();
        System.out.println("OssGateway listening on http://127.0.0.1:" + port);
        System.out.flush();
        while (true) {
            Socket socket = server.accept();
            pool.execute(() -> serve(socket));
        }
    }

    static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            byte[] body = readBody(in, headers);
            Reply reply;
            try {
                URI uri = new URI(request[1]);
                reply = handle(request[0], uri.getRawPath(), uri.getRawQuery(), headers, body);
            } catch (Failure f) {
                reply = error(f.status, f.code, f.getMessage());
            } catch (Exception e) {
                reply = error(500, "InternalError", e.toString());
            }
            write(s.getOutputStream(), request[0].equals("HEAD"), reply);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1).replaceAll("\r$", "");
    }

    static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                body.write(in.readNBytes(size));
            }
            while (!readLine(in).isEmpty()) {
                // trailer lines
            }
            return body.toByteArray();
        }
        return in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
    }

    static void write(OutputStream raw, boolean head, Reply reply) throws IOException {
        OutputStream out = new BufferedOutputStream(raw);
        if (reply.status != 204) {
            reply.headers.putIfAbsent("Content-Length", String.valueOf(reply.body.length));
        }
        reply.headers.put("Connection", "close");
        StringBuilder text = new StringBuilder("HTTP/1.1 " + reply.status + " " + REASONS.get(reply.status) + "\r\n");
        reply.headers.forEach((name, value) -> text.append(name).append(": ").append(value).append("\r\n"));
        out.write(text.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!head) {
            out.write(reply.body);
        }
        out.flush();
    }

    static Reply handle(String method, String path, String query, Map<String, String> headers, byte[] body) throws Exception {
        Map<String, String> params = params(query);
        if (!(path + "/").startsWith(PREFIX + "/")) {
            return presigned(method, path, params);
        }
        String rest = path.substring(PREFIX.length()).replaceFirst("^/", "");
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        String object = slash < 0 ? "" : rest.substring(slash + 1);
        boolean image = method.equals("GET") && !object.isEmpty() && !params.isEmpty()
                && IMAGE_OPERATIONS.contains(params.keySet().iterator().next());
        if (image) {
            credentials(headers);
        } else {
            authenticate(method, bucket.isEmpty() ? "/" : "/" + bucket + "/" + object, query, headers);
        }
        synchronized (buckets) {
            if (bucket.isEmpty()) {
                return listBuckets(method);
            }
            if (object.isEmpty()) {
                return bucketCall(method, bucket, params, headers);
            }
            if (image) {
                return image(object(bucket, object), params);
            }
            return objectCall(method, bucket, object, params, headers, body);
        }
    }

    static Map<String, String> params(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
        }
        return params;
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** The signature of the Authorization header, once its access key is known. */
    static String credentials(Map<String, String> headers) throws Failure {
        String auth = headers.getOrDefault("Authorization", "");
        int colon = auth.indexOf(':');
        if (!auth.startsWith("AWS ") || colon < 0) {
            throw new Failure(403, "AccessDenied", "Access Denied");
        }
        if (!auth.substring(4, colon).equals(accessKey)) {
            throw new Failure(403, "InvalidAccessKeyId", "The access key Id you provided does not exist in our records.");
        }
        return auth.substring(colon + 1);
    }

    static void authenticate(String method, String resource, String query, Map<String, String> headers) throws Exception {
        String signature = credentials(headers);
        String type = isForm(headers) ? "" : headers.getOrDefault("Content-Type", "");
        String acl = headers.get("x-oss-acl");
        String toSign = method + "\n" + headers.getOrDefault("Content-MD5", "") + "\n" + type + "\n"
                + headers.getOrDefault("Date", "") + "\n" + (acl == null ? "" : "x-amz-acl:" + acl + "\n")
                + resource + (query == null ? "" : "?" + query);
        checkSignature(toSign, signature);
    }

    static void checkSignature(String toSign, String signature) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), String.valueOf(signature).getBytes(StandardCharsets.UTF_8))) {
            throw new Failure(403, "SignatureDoesNotMatch",
                    "The request signature we calculated does not match the signature you provided.");
        }
    }

    /** A presigned GET of /bucket/object: the Date slot of the signed string holds Expires. */
    static Reply presigned(String method, String path, Map<String, String> params) throws Exception {
        String expires = params.getOrDefault("Expires", "");
        if (!method.equals("GET") || !expires.matches("\\d+")) {
            throw new Failure(403, "AccessDenied", "Access Denied");
        }
        if (!accessKey.equals(params.get("AWSAccessKeyId"))) {
            throw new Failure(403, "InvalidAccessKeyId", "The access key Id you provided does not exist in our records.");
        }
        checkSignature("GET\n\n\n" + expires + "\n" + path, params.get("Signature"));
        if (Long.parseLong(expires) < System.currentTimeMillis() / 1000) {
            throw new Failure(403, "AccessDenied", "Request has expired");
        }
        String[] names = path.substring(1).split("/", 2);
        synchronized (buckets) {
            return new Reply(200, object(names[0], names.length > 1 ? names[1] : "").data);
        }
    }

    static Reply listBuckets(String method) throws Failure {
        allow(method, "GET");
        StringBuilder xml = new StringBuilder(owner("Owner") + "<Buckets>");
        buckets.forEach((name, bucket) -> xml.append("<Bucket>").append(tag("Name", name))
                .append(tag("CreationDate", ISO.format(Instant.ofEpochMilli(bucket.created)))).append("</Bucket>"));
        return xml("ListAllMyBucketsResult", xml.append("</Buckets>"));
    }

    static Reply bucketCall(String method, String name, Map<String, String> params, Map<String, String> headers) throws Failure {
        if (method.equals("PUT") && !params.containsKey("acl")) {
            if (buckets.containsKey(name)) {
                throw new Failure(409, "BucketAlreadyExists", "The requested bucket name is not available.");
            }
            Bucket created = new Bucket();
            created.acl = aclOf(headers);
            buckets.put(name, created);
            return new Reply(200, new byte[0]);
        }
        Bucket bucket = bucket(name);
        if (params.containsKey("acl")) {
            return acl(method, bucket, headers);
        }
        if (method.equals("DELETE")) {
            if (!bucket.objects.isEmpty()) {
                throw new Failure(409, "BucketNotEmpty", "The bucket you tried to delete is not empty");
            }
            buckets.remove(name);
            return new Reply(204, new byte[0]);
        }
        allow(method, "GET");
        StringBuilder xml = new StringBuilder(tag("Name", name));
        bucket.objects.forEach((key, obj) -> xml.append("<Contents>").append(tag("Key", key))
                .append(tag("LastModified", ISO.format(Instant.ofEpochMilli(obj.modified)))).append(tag("ETag", obj.etag))
                .append(tag("Size", obj.data.length)).append(owner("Owner")).append("</Contents>"));
        return xml("ListBucketResult", xml);
    }

    static Reply objectCall(String method, String bucketName, String key, Map<String, String> params,
                            Map<String, String> headers, byte[] body) throws Exception {
        Bucket bucket = bucket(bucketName);
        if (method.equals("POST") && params.containsKey("uploads")) {
            String uploadId = UUID.randomUUID().toString().replace("-", "");
            uploads.put(uploadId, new Upload(bucketName, key));
            return xml("InitiateMultipartUploadResult", tag("Bucket", bucketName) + tag("Key", key) + tag("UploadId", uploadId));
        }
        if (params.containsKey("uploadId")) {
            return uploadCall(method, bucket, key, params, headers, body);
        }
        if (method.equals("PUT") && !params.containsKey("acl")) {
            if (isForm(headers)) {
                body = params(new String(body, StandardCharsets.UTF_8)).getOrDefault("Data", "").getBytes(StandardCharsets.UTF_8);
            }
            return stored(bucket, key, new Obj(body, aclOf(headers)));
        }
        Obj obj = object(bucketName, key);
        if (params.containsKey("acl")) {
            return acl(method, obj, headers);
        }
        switch (method) {
            case "GET":
                return new Reply(200, obj.data);
            case "HEAD":
                Reply reply = withETag(obj);
                reply.headers.put("Content-Length", String.valueOf(obj.data.length));
                reply.headers.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(obj.modified).atOffset(ZoneOffset.UTC)));
                return reply;
            case "DELETE":
                bucket.objects.remove(key);
                return new Reply(204, new byte[0]);
            default:
                throw new Failure(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    static Reply uploadCall(String method, Bucket bucket, String key, Map<String, String> params,
                            Map<String, String> headers, byte[] body) throws Exception {
        String uploadId = params.get("uploadId");
        Upload upload = uploads.get(uploadId);
        if (upload == null || buckets.get(upload.bucket) != bucket || !upload.key.equals(key)) {
            throw new Failure(404, "NoSuchUpload", "The specified upload does not exist.");
        }
        if (method.equals("PUT")) {
            Obj part = new Obj(body, null);
            upload.parts.put(Integer.parseInt(params.get("partNumber")), part);
            return withETag(part);
        }
        if (method.equals("GET")) {
            StringBuilder xml = new StringBuilder(tag("Bucket", upload.bucket) + tag("Key", key) + tag("UploadId", uploadId));
            upload.parts.forEach((number, part) -> xml.append("<Part>").append(tag("PartNumber", number))
                    .append(tag("ETag", part.etag)).append(tag("Size", part.data.length)).append("</Part>"));
            return xml("ListPartsResult", xml);
        }
        allow(method, "POST");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        NodeList listed = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getElementsByTagName("Part");
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < listed.getLength(); i++) {
            Element part = (Element) listed.item(i);
            Obj stored = upload.parts.get(Integer.valueOf(text(part, "PartNumber")));
            if (stored == null || !stored.etag.replace("\"", "").equals(text(part, "ETag").replace("\"", ""))) {
                throw new Failure(400, "InvalidPart", "One or more of the specified parts could not be found or its entity tag did not match.");
            }
            joined.write(stored.data);
        }
        Obj obj = new Obj(joined.toByteArray(), aclOf(headers));
        uploads.remove(uploadId);
        stored(bucket, key, obj);
        String location = "http://" + headers.get("Host") + PREFIX + "/" + upload.bucket + "/" + key;
        return xml("CompleteMultipartUploadResult", tag("Location", location) + tag("Bucket", upload.bucket)
                + tag("Key", key) + tag("ETag", obj.etag));
    }

    static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    static Reply stored(Bucket bucket, String key, Obj obj) {
        bucket.objects.put(key, obj);
        return withETag(obj);
    }

    static Reply withETag(Obj obj) {
        Reply reply = new Reply(200, new byte[0]);
        reply.headers.put("ETag", obj.etag);
        return reply;
    }

    /** The ACL that x-oss-acl asks for, private where none is sent. */
    static String aclOf(Map<String, String> headers) {
        return headers.getOrDefault("x-oss-acl", "private");
    }

    /** The gateway takes a form body apart itself, so its type is not signed. */
    static boolean isForm(Map<String, String> headers) {
        return headers.getOrDefault("Content-Type", "").startsWith("application/x-www-form-urlencoded");
    }

    static Bucket bucket(String name) throws Failure {
        Bucket bucket = buckets.get(name);
        if (bucket == null) {
            throw new Failure(404, "NoSuchBucket", "The specified bucket does not exist");
        }
        return bucket;
    }

    static Obj object(String bucketName, String key) throws Failure {
        Obj obj = bucket(bucketName).objects.get(key);
        if (obj == null) {
            throw new Failure(404, "NoSuchKey", "The specified key does not exist.");
        }
        return obj;
    }

    /** GET answers the grants of the ACL, PUT sets it from x-oss-acl. */
    static Reply acl(String method, Acl target, Map<String, String> headers) throws Failure {
        if (method.equals("PUT")) {
            target.acl = aclOf(headers);
            return new Reply(200, new byte[0]);
        }
        allow(method, "GET");
        String grants = grant(owner("Grantee"), "FULL_CONTROL");
        String allUsers = "<Grantee>" + tag("URI", "AllUsers") + "</Grantee>";
        if (target.acl.equals("public-read") || target.acl.equals("public-read-write")) {
            grants += grant(allUsers, "READ");
        }
        if (target.acl.equals("public-read-write")) {
            grants += grant(allUsers, "WRITE");
        }
        return xml("AccessControlPolicy", owner("Owner") + "<AccessControlList>" + grants + "</AccessControlList>");
    }

    static String grant(String grantee, String permission) {
        return "<Grant>" + grantee + tag("Permission", permission) + "</Grant>";
    }

    /** Answers the image's width and height, and each query parameter as given; changes nothing. */
    static Reply image(Obj obj, Map<String, String> params) throws Exception {
        try (ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(obj.data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
            if (!readers.hasNext()) {
                throw new Failure(400, "InvalidImage", "The object is not an image.");
            }
            ImageReader reader = readers.next();
            reader.setInput(stream);
            String operation = params.keySet().iterator().next();
            StringBuilder xml = new StringBuilder(tag("Operation", operation));
            params.forEach((name, value) -> xml.append(tag(name, value)));
            xml.append(tag("Width", reader.getWidth(0))).append(tag("Height", reader.getHeight(0)));
            if (operation.equals("imageInfo")) {
                xml.append(tag("Format", reader.getFormatName()));
            }
            return xml("ImageResult", xml);
        }
    }

    static void allow(String method, String allowed) throws Failure {
        if (!method.equals(allowed)) {
            throw new Failure(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    static String owner(String element) {
        return "<" + element + ">" + tag("ID", accessKey) + tag("DisplayName", accessKey) + "</" + element + ">";
    }

    static String tag(String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    static Reply xml(String root, CharSequence content) {
        Reply reply = new Reply(200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + content + "</" + root + ">")
                .getBytes(StandardCharsets.UTF_8));
        reply.headers.put("Content-Type", "application/xml");
        return reply;
    }

    static Reply error(int status, String code, String message) {
        Reply reply = xml("Error", tag("Code", code) + tag("Message", message));
        reply.status = status;
        return reply;
    }
}
