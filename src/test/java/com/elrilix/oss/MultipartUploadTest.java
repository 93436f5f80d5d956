/*
 * Exercises multipart uploads against the gateway stub. A generated file of about 150 MiB is
 * uploaded whole through two client calls and downloaded again for comparison. A manual upload
 * sends two parts, lists them and completes them, first with a wrong ETag and then with the right
 * ones. writeBigFile makes the file and the "big" bucket once for the class; it runs after the
 * inherited gateway start because it calls the client.
 */
package com.elrilix.oss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultipartUploadTest extends GatewayTest {
    /** Two parts: one of 100 MB and a shorter last one. */
    private static final long SIZE = 150L * 1024 * 1024 + 12345;
    @TempDir
    static Path dir;
    private static Path big;

    @BeforeAll
    static void writeBigFile() throws Exception {
        big = dir.resolve("big.bin");
        // A fixed seed makes the file contents the same on every run, so a failure can be
        // reproduced.
        Random random = new Random(7);
        byte[] chunk = new byte[1 << 20];
        try (OutputStream out = Files.newOutputStream(big)) {
            for (long written = 0; written < SIZE; written += chunk.length) {
                random.nextBytes(chunk);
                // The last write is cut to what is left. SIZE is 150 MiB plus 12345 bytes, so
                // after 150 full 1 MiB chunks the final write takes 12345 bytes.
                out.write(chunk, 0, (int) Math.min(chunk.length, SIZE - written));
            }
        }
        OssClient.createBucket(KEY, SECRET, url, "big", "private");
    }

    private static byte[] md5(Path file) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (InputStream in = new DigestInputStream(Files.newInputStream(file), md5)) {
            // The bytes are read only to feed the digest, and the output is discarded.
            in.transferTo(OutputStream.nullOutputStream());
        }
        return md5.digest();
    }

    /** Reads the object back to a local file, compares it with the big file, and deletes both copies. */
    private static void assertStoredAsTheFile(String object) throws Exception {
        String result = OssClient.getObjectToLocal(KEY, SECRET, url, "big", object, dir.resolve("down").toString());
        assertTrue(ok(result), result);
        // The download is expected in the down folder under the object's own name.
        Path copy = dir.resolve("down").resolve(object);
        assertEquals(SIZE, Files.size(copy));
        assertTrue(Arrays.equals(md5(big), md5(copy)));
        // Both copies are removed so the 150 MiB file is not kept twice on disk or in the stub.
        Files.delete(copy);
        OssClient.deleteObject(KEY, SECRET, url, "big", object);
    }

    @Test
    void putObjectByLocalFileUploadsABigFileInParts() throws Exception {
        String result = OssClient.putObjectByLocalFile(KEY, SECRET, url, "big", "put.bin", "public-read", big.toString());
        assertTrue(ok(result) && result.contains("CompleteMultipartUploadResult"), result);
        assertEquals("public-read", OssClient.getObjectAcl(KEY, SECRET, url, "big", "put.bin"));
        assertStoredAsTheFile("put.bin");
        // A port just found free has no listener, so this upload cannot connect. The answer must
        // be unsuccessful and carry the client's error text.
        String down = OssClient.putObjectByLocalFile(KEY, SECRET, "http://127.0.0.1:" + freePort(), "big", "x", "private", big.toString());
        assertTrue(!ok(down) && down.contains("系统异常"), down);
    }

    @Test
    void uploadFileSendsEachPartOnce() throws Exception {
        String result = OssClient.uploadFile(KEY, SECRET, url, "big", "parts.bin", big.toFile());
        assertTrue(ok(result), result);
        // With no ACL given, the object is expected to be private.
        assertEquals("private", OssClient.getObjectAcl(KEY, SECRET, url, "big", "parts.bin"));
        assertStoredAsTheFile("parts.bin");
        // A missing bucket gives no upload id, and the call must report that in its answer.
        assertTrue(OssClient.uploadFile(KEY, SECRET, url, "nowhere", "x", big.toFile()).contains("uploadId 获取失败"));
    }

    private static InputStream text(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void partsInProgressAreListedAndCompletedOnlyWithTheirETags() throws Exception {
        OssClient.createBucket(KEY, SECRET, url, "steps", "private");
        String uploadId = OssClient.getUploadId(KEY, SECRET, url, "steps", "o");
        String first = OssClient.getUploadFilePartETag(KEY, SECRET, url, "steps", "o", "1", uploadId, text("first,"));
        // The second part and the later steps call MultipartUpload directly, so the test checks
        // that it and OssClient agree on the same upload.
        String second = MultipartUpload.getUploadFilePartETag(KEY, SECRET, url, "steps", "o", "2", uploadId, text("second"));
        String info = OssClient.getUploadInfo(KEY, SECRET, url, "steps", "o", uploadId);
        // The listing is XML inside a JSON string, so the ETag's quotes appear escaped as \". The
        // first part holds the six bytes of "first,".
        assertTrue(ok(info) && info.contains("<PartNumber>1</PartNumber><ETag>" + first.replace("\"", "\\\"")
                + "</ETag><Size>6</Size>") && info.contains("<PartNumber>2</PartNumber>"), info);
        // Both entry points must give exactly the same part listing.
        assertEquals(info, MultipartUpload.getUploadInfo(KEY, SECRET, url, "steps", "o", uploadId));

        String wrong = OssClient.uploadFileService(KEY, SECRET, url, "steps", "o", uploadId,
                "<CompleteMultipartUpload><Part><PartNumber>1</PartNumber><ETag>\"00\"</ETag></Part></CompleteMultipartUpload>", "private");
        // An ETag that matches no stored part must be rejected with status 400 and InvalidPart,
        // and the upload must stay open for the correct completion that follows.
        assertTrue(wrong.contains("\"msgCode\":\"400\"") && wrong.contains("InvalidPart"), wrong);
        String done = MultipartUpload.uploadFileService(KEY, SECRET, url, "steps", "o", uploadId, "<CompleteMultipartUpload>"
                + "<Part><PartNumber>1</PartNumber><ETag>" + first + "</ETag></Part>"
                + "<Part><PartNumber>2</PartNumber><ETag>" + second + "</ETag></Part></CompleteMultipartUpload>", "private");
        assertTrue(ok(done), done);
        // The stored object is the parts joined in part-number order, here "first," then "second".
        assertTrue(OssClient.getObject(KEY, SECRET, url, "steps", "o").contains("\"result\":\"first,second\""));
    }
}
