/*
 * Integration tests of the OssClient calls against the gateway stub, each using its own bucket
 * names so tests share one stub without clashing. Most calls answer a JSON string, which is
 * checked by substring for success, status code and gateway error names. A few answer plain
 * values: an ACL string, a boolean, a Bucket or a list of them. Helpers create a bucket holding
 * one object and build a Bucket carrying only a name, and status fetches a URL without the client.
 */
package com.elrilix.oss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrilix.oss.model.Bucket;
import com.elrilix.oss.model.ObjectInfo;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OssClientTest extends GatewayTest {

    /**
     * The create answer is ignored, so the test goes on if the bucket already exists; only the put
     * must succeed. The name is returned so a call can be passed straight on.
     */
    private static String bucketWith(String bucket, String object, String content) {
        OssClient.createBucket(KEY, SECRET, url, bucket, "private");
        assertTrue(ok(OssClient.putObject(KEY, SECRET, url, bucket, object, "private", content)));
        return bucket;
    }

    /**
     * A Bucket with only its name set, the form the list deletion test passes.
     */
    private static Bucket named(String name) {
        Bucket bucket = new Bucket();
        bucket.setName(name);
        return bucket;
    }

    @Test
    void listBucketsGivesNamesAndCreationDates() {
        OssClient.createBucket(KEY, SECRET, url, "list-a", "private");
        OssClient.createBucket(KEY, SECRET, url, "list-b", "private");
        Map<String, Bucket> listed = new HashMap<>();
        // Buckets are keyed by name so the two new ones can be found among any others the stub
        // holds.
        for (Bucket bucket : OssClient.listBuckets(KEY, SECRET, url)) {
            listed.put(bucket.getName(), bucket);
        }
        long now = System.currentTimeMillis();
        for (String name : new String[] {"list-a", "list-b"}) {
            // The UTC time is read in the JVM's zone.
            long created = listed.get(name).getCreationDate().getTime();
            // Adding the zone offset undoes the shift before comparing with now, and creation must
            // be within a minute. Example: in a zone eight hours ahead of UTC, a bucket made at
            // 10:00 UTC reads as 02:00 UTC, and adding eight hours brings it back.
            assertTrue(Math.abs(created + TimeZone.getDefault().getOffset(created) - now) < 60_000, name);
        }
    }

    @Test
    void bucketContentsAreListed() {
        bucketWith("contents", "a.txt", "hello");
        String info = OssClient.getBucketInfo(KEY, SECRET, url, "contents");
        // getBucketInfo answers the raw listing XML, while getBucketInfoByObject gives it as
        // ObjectInfo entries.
        assertTrue(ok(info) && info.contains("<Key>a.txt</Key>"), info);
        List<ObjectInfo> objects = OssClient.getBucketInfoByObject(KEY, SECRET, url, "contents").getObjectList();
        assertEquals(1, objects.size());
        ObjectInfo object = objects.get(0);
        assertEquals("a.txt", object.getKey());
        assertEquals("a.txt", object.getObjectName());
        // The ETag keeps its surrounding double quotes.
        assertEquals("\"5d41402abc4b2a76b9719d911017c592\"", object.geteTag());
        // The size is the byte count of "hello", as text.
        assertEquals("5", object.getSize());
        // The owner id is the access key that created the object.
        assertEquals(KEY, object.getOwner().getId());
        assertTrue(object.getCreationDate() != null);
    }

    @Test
    void createBucketAndTheExample() {
        assertTrue(ok(OssClient.createBucket(KEY, SECRET, url, "created", "private")));
        // A second create of the same bucket is refused with status 409.
        assertTrue(OssClient.createBucket(KEY, SECRET, url, "created", "private").contains("\"msgCode\":\"409\""));
        // The example program runs against the stub URL and must leave a bucket named bucketone.
        OssOperate.main(new String[] {url});
        assertTrue(OssClient.doesBucketExist(KEY, SECRET, url, "bucketone"));
    }

    @Test
    void deleteBucketsOneByOneAndAsAList() {
        OssClient.createBucket(KEY, SECRET, url, "gone", "private");
        assertTrue(ok(OssClient.deleteBucket(KEY, SECRET, url, "gone")));
        assertFalse(OssClient.doesBucketExist(KEY, SECRET, url, "gone"));
        // Deleting again gives NoSuchBucket instead of success.
        assertTrue(OssClient.deleteBucket(KEY, SECRET, url, "gone").contains("NoSuchBucket"));

        bucketWith("emptied", "x", "1");
        // Emptying this bucket first lets its list deletion succeed, while "full" keeps its
        // object.
        OssClient.deleteObject(KEY, SECRET, url, "emptied", "x");
        bucketWith("full", "x", "1");
        String result = OssClient.deleteBucketList(KEY, SECRET, url, Arrays.asList(named("emptied"), named("full")));
        // The summary starts with a separator, then gives name, colon and outcome for each bucket
        // in list order. A failure carries the gateway's JSON answer, which holds BucketNotEmpty.
        assertTrue(result.startsWith(";emptied:删除成功;full:删除失败：{"), result);
        assertTrue(result.contains("BucketNotEmpty"), result);
        // A failed delete in the list leaves that bucket in place.
        assertTrue(OssClient.doesBucketExist(KEY, SECRET, url, "full"));
    }

    @Test
    void bucketAndObjectAclsReadBack() {
        bucketWith("acl", "o", "1");
        // Each ACL is set and read back at both bucket and object level. The loop ends at private,
        // so a move to a narrower ACL must be stored too.
        for (String acl : new String[] {"public-read-write", "public-read", "private"}) {
            assertTrue(ok(OssClient.setBucketAcl(KEY, SECRET, url, "acl", acl)));
            assertEquals(acl, OssClient.getBucketAcl(KEY, SECRET, url, "acl"));
            assertTrue(ok(OssClient.setObjectAcl(KEY, SECRET, url, "acl", "o", acl)));
            assertEquals(acl, OssClient.getObjectAcl(KEY, SECRET, url, "acl", "o"));
        }
        // An ACL given at creation is applied as well.
        OssClient.createBucket(KEY, SECRET, url, "created-public", "public-read");
        assertEquals("public-read", OssClient.getBucketAcl(KEY, SECRET, url, "created-public"));
    }

    @Test
    void doesBucketExist() {
        OssClient.createBucket(KEY, SECRET, url, "exists", "private");
        assertTrue(OssClient.doesBucketExist(KEY, SECRET, url, "exists"));
        assertFalse(OssClient.doesBucketExist(KEY, SECRET, url, "absent"));
    }

    @Test
    void putObjectFromStringBytesAndStream() {
        bucketWith("put", "s", "text 文字");
        // A string object reads back as the same UTF-8 text, non-ASCII characters included.
        assertTrue(OssClient.getObject(KEY, SECRET, url, "put", "s").contains("\"result\":\"text 文字\""));
        assertTrue(ok(OssClient.putObject(KEY, SECRET, url, "put", "b", "private", new byte[] {1, 2, (byte) 0xff})));
        // For these bytes, getObject's result shows them as lower-case hex digits rather than as
        // text.
        assertTrue(OssClient.getObject(KEY, SECRET, url, "put", "b").contains("\"result\":\"0102ff\""));
        InputStream stream = new ByteArrayInputStream("streamed".getBytes(StandardCharsets.UTF_8));
        assertTrue(ok(OssClient.putObject(KEY, SECRET, url, "put", "i", "private", stream)));
        assertTrue(OssClient.getObject(KEY, SECRET, url, "put", "i").contains("\"result\":\"streamed\""));
    }

    @Test
    void putObjectByLocalFile(@TempDir Path dir) throws Exception {
        OssClient.createBucket(KEY, SECRET, url, "local", "private");
        Path file = Files.write(dir.resolve("f.txt"), "from a file".getBytes(StandardCharsets.UTF_8));
        // A local file's contents are stored as the object body.
        assertTrue(ok(OssClient.putObjectByLocalFile(KEY, SECRET, url, "local", "f", "private", file.toString())));
        assertTrue(OssClient.getObject(KEY, SECRET, url, "local", "f").contains("\"result\":\"from a file\""));
        String missing = OssClient.putObjectByLocalFile(KEY, SECRET, url, "local", "g", "private", dir.resolve("none").toString());
        // A path that does not exist yields an unsuccessful answer with the client's file message.
        assertTrue(!ok(missing) && missing.contains("file doesn't exist or is not a file"), missing);
    }

    @Test
    void getObjectToLocalSavesTheFile(@TempDir Path dir) throws Exception {
        bucketWith("get", "saved.txt", "content");
        // The out folder does not exist yet, so the download must create it and save the object
        // there under its name.
        String result = OssClient.getObjectToLocal(KEY, SECRET, url, "get", "saved.txt", dir.resolve("out").toString());
        assertTrue(ok(result), result);
        assertEquals("content", new String(Files.readAllBytes(dir.resolve("out/saved.txt")), StandardCharsets.UTF_8));
    }

    @Test
    void objectInfoExistsAndDelete() {
        bucketWith("info", "o", "hello");
        String info = OssClient.getObjectInfo(KEY, SECRET, url, "info", "o");
        // The HEAD result lists headers as "Name: value" lines, and inside the JSON the ETag's
        // quotes appear escaped.
        assertTrue(ok(info) && info.contains("ETag: \\\"5d41402abc4b2a76b9719d911017c592\\\"") && info.contains("Content-Length: 5"), info);
        assertTrue(OssClient.doesObjectExist(KEY, SECRET, url, "info", "o"));
        assertTrue(ok(OssClient.deleteObject(KEY, SECRET, url, "info", "o")));
        // After deletion, the existence check answers false.
        assertFalse(OssClient.doesObjectExist(KEY, SECRET, url, "info", "o"));
    }

    /**
     * Fetches a URL with a plain connection and no client. It appends the body, or the error body
     * for any status other than 200, and returns the status.
     */
    private static int status(String address, StringBuilder body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        int status = conn.getResponseCode();
        InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        body.append(out.toString(StandardCharsets.UTF_8));
        return status;
    }

    @Test
    void presignedUrlOpensUntilItExpires() throws Exception {
        bucketWith("presigned", "o", "shared");
        // The validity asked for is 60. The signed URL must open with no keys and give the object
        // body.
        String signed = OssClient.generatePresignedUrl(KEY, SECRET, url, "presigned", "o", 60);
        StringBuilder body = new StringBuilder();
        assertEquals(200, status(signed, body));
        assertEquals("shared", body.toString());
        // Altering the signature makes the URL fail with 403.
        assertEquals(403, status(signed.replace("Signature=", "Signature=x"), new StringBuilder()));
        // A negative validity gives a URL that has already expired; the stub answers 403 with a
        // body that mentions expiry.
        String expired = OssClient.generatePresignedUrl(KEY, SECRET, url, "presigned", "o", -10);
        body.setLength(0);
        assertEquals(403, status(expired, body));
        assertTrue(body.toString().contains("expired"));
    }

    @Test
    void imageOperationsNameTheImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 PNG is made in memory so every operation can report those dimensions.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        OssClient.createBucket(KEY, SECRET, url, "images", "private");
        OssClient.putObject(KEY, SECRET, url, "images", "p.png", "private", new ByteArrayInputStream(png.toByteArray()));
        String b = "images";
        String o = "p.png";
        List<String> answers = Arrays.asList(
                OssClient.imageRotate(KEY, SECRET, url, b, o, "90", "0"),
                OssClient.imageInfo(KEY, SECRET, url, b, o, "0"),
                OssClient.imageSlim(KEY, SECRET, url, b, o, "50", "0"),
                OssClient.imageFormat(KEY, SECRET, url, b, o, "jpg", "0"),
                OssClient.imageCutOff(KEY, SECRET, url, b, o, "1", "0"),
                OssClient.imageScale(KEY, SECRET, url, b, o, "2", "0"),
                OssClient.imageFixDoubleSize(KEY, SECRET, url, b, o, "2", "0"),
                OssClient.imageFixSingleSize(KEY, SECRET, url, b, o, "2", "0"),
                OssClient.imageAddWordWatermark(KEY, SECRET, url, b, o, "hi & 你好", "1", "red", "0"),
                OssClient.imageAddImageWatermark(KEY, SECRET, url, b, o, "w.png", "0", "1"),
                OssClient.imageAddMixWatermark(KEY, SECRET, url, b, o, "w.png", "0", "1", "hi & 你好", "2", "red"),
                OssClient.imageInscribedCircle(KEY, SECRET, url, b, o, "1", "0"),
                OssClient.imageRoundPic(KEY, SECRET, url, b, o, "1", "0"),
                OssClient.imageDominantColor(KEY, SECRET, url, b, o, "0"),
                OssClient.imageStickFigure(KEY, SECRET, url, b, o, "0"),
                OssClient.imageFilterEffect(KEY, SECRET, url, b, o, "gray", "0"),
                OssClient.imageEnhance(KEY, SECRET, url, b, o, "light", "2", "0"),
                OssClient.imagePoint(KEY, SECRET, url, b, o, "1,1", "0"),
                OssClient.imageFlip(KEY, SECRET, url, b, o, "0"));
        // Operation names in the same order as the calls, so each answer is matched with the call
        // that made it.
        String[] operations = {"imageRotate", "imageInfo", "imageSlim", "imageFormat", "imageCutOff", "imageScale",
            "imageFixDoubleSize", "imageFixSingleSize", "imageAddWordWatermark", "imageAddImageWatermark",
            "imageAddMixWatermark", "imageInscribedCircle", "imageRoundPic", "imageDominantColor", "imageStickFigure",
            "imageFilterEffect", "imageEnhance", "imagePoint", "imageFlip"};
        for (int i = 0; i < operations.length; i++) {
            String answer = answers.get(i);
            // Each answer must succeed, name its operation and report the original 3 by 2 size.
            assertTrue(ok(answer) && answer.contains("<Operation>" + operations[i] + "</Operation>")
                    && answer.contains("<Width>3</Width><Height>2</Height>"), answer);
        }
        // Index 1 is imageInfo, which also reports the format.
        assertTrue(answers.get(1).contains("<Format>png</Format>"));
        // Indexes 8 and 10 are the text watermark calls. Their text must come back in the XML with
        // the ampersand escaped and the non-ASCII characters kept, which shows it reached the
        // gateway intact.
        assertTrue(answers.get(8).contains("<imageAddWordWatermark>hi &amp; 你好</imageAddWordWatermark>"), answers.get(8));
        assertTrue(answers.get(10).contains("<word>hi &amp; 你好</word><wordPosition>2</wordPosition>"), answers.get(10));
        OssClient.putObject(KEY, SECRET, url, b, "text", "private", "not an image");
        // An object that is not an image gives InvalidImage.
        assertTrue(OssClient.imageInfo(KEY, SECRET, url, b, "text", "0").contains("InvalidImage"));
    }

    @Test
    void urlHelpersRoundTrip() {
        // Encoding follows form rules: a space becomes +, while /, = and non-ASCII characters
        // become percent-encoded UTF-8 bytes. Decoding reverses it exactly.
        assertEquals("a+b%2Fc%3D%E4%B8%AD", OssClient.getURLEncoderString("a b/c=中"));
        assertEquals("a b/c=中", OssClient.URLDecoderString("a+b%2Fc%3D%E4%B8%AD"));
        // A null input encodes to an empty string instead of throwing.
        assertEquals("", OssClient.getURLEncoderString(null));
    }

    @Test
    void wrongKeysAreRefused() {
        bucketWith("guarded", "o", "secret data");
        String wrongSecret = OssClient.getObject(KEY, "not the secret", url, "guarded", "o");
        // A wrong secret produces a signature the stub rejects with SignatureDoesNotMatch.
        assertTrue(!ok(wrongSecret) && wrongSecret.contains("SignatureDoesNotMatch"), wrongSecret);
        // An unknown access key is refused with InvalidAccessKeyId, for bucket calls and image
        // calls alike.
        assertTrue(OssClient.createBucket("unknown", SECRET, url, "other", "private").contains("InvalidAccessKeyId"));
        assertTrue(OssClient.imageInfo("unknown", SECRET, url, "guarded", "o", "0").contains("InvalidAccessKeyId"));
    }

    @Test
    void missingBucketObjectOrGateway() throws Exception {
        OssClient.createBucket(KEY, SECRET, url, "holder", "private");
        // Listing a missing bucket as objects gives null rather than an empty Bucket.
        assertNull(OssClient.getBucketInfoByObject(KEY, SECRET, url, "nowhere"));
        String missing = OssClient.getObject(KEY, SECRET, url, "holder", "none");
        // A missing object answers status 404 with NoSuchKey.
        assertTrue(missing.contains("\"msgCode\":\"404\"") && missing.contains("NoSuchKey"), missing);
        assertTrue(OssClient.getObjectAcl(KEY, SECRET, url, "nowhere", "o").contains("NoSuchBucket"));
        // doesObjectExist answers false when the bucket itself is missing.
        assertFalse(OssClient.doesObjectExist(KEY, SECRET, url, "nowhere", "o"));
        // A freshly found free port has no listener, so the request cannot be made at all, and the
        // answer is unsuccessful with an empty result.
        String refused = OssClient.getObject(KEY, SECRET, "http://127.0.0.1:" + freePort(), "holder", "none");
        assertTrue(refused.contains("\"success\":false") && refused.contains("\"result\":\"\""), refused);
    }
}
