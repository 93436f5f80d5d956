/*
 * Tests the utils classes: XmltoObject turning three kinds of gateway XML into Bucket and
 * ObjectInfo objects, HMAC_SHA1 signing, and UrlCodeStr encoding. All tests run with the JVM
 * default zone moved away from UTC, so any date parsing that falls back on the default zone shows
 * up as a wrong instant.
 */
package com.elrilix.oss.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrilix.oss.model.Bucket;
import com.elrilix.oss.model.ObjectInfo;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UtilsTest {

    /**
     * The instant written in every fixture below. Date equality compares epoch milliseconds, so
     * the parsed dates must keep the ".000" fraction as zero.
     */
    private static final Date UTC_TIME = Date.from(Instant.parse("2026-12-12T06:39:55Z"));
    /**
     * Read during static initialisation, which runs before runInAnotherZone, so this holds the
     * zone the JVM started with and restoreZone can put it back for later test classes.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /** The gateway's times are UTC; a JVM in another zone must read them as the same instant. */
    @BeforeAll
    static void runInAnotherZone() {
        // Asia/Shanghai is UTC+8, so a parser that reads "...Z" times in the default zone would be
        // eight hours off and fail the equality checks.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @AfterAll
    static void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    void parseListsEveryBucketWithItsDate() throws Exception {
        // The Owner element also sits under the root, and it must not be counted as a bucket. The
        // second bucket has no CreationDate and must give a null date rather than an error.
        List<Bucket> buckets = XmltoObject.parse("<ListAllMyBucketsResult><Owner><ID>o</ID></Owner><Buckets>"
                + "<Bucket><Name>one</Name><CreationDate>2026-12-12T06:39:55.000Z</CreationDate></Bucket>"
                + "<Bucket><Name>two</Name></Bucket></Buckets></ListAllMyBucketsResult>");
        assertEquals(2, buckets.size());
        assertEquals("one", buckets.get(0).getName());
        assertEquals(UTC_TIME, buckets.get(0).getCreationDate());
        assertEquals("two", buckets.get(1).getName());
        assertNull(buckets.get(1).getCreationDate());
        // A self-closed root with no Buckets element must give an empty list, not null.
        assertTrue(XmltoObject.parse("<ListAllMyBucketsResult/>").isEmpty());
    }

    @Test
    void parseByObjectReadsEachContents() throws Exception {
        Bucket bucket = XmltoObject.parseByObject("<ListBucketResult><Name>b</Name>"
                + "<Contents><Key>a.txt</Key><LastModified>2026-12-12T06:39:55.000Z</LastModified><ETag>\"e1\"</ETag>"
                + "<Size>12</Size><Owner><ID>id1</ID><DisplayName>me</DisplayName></Owner></Contents>"
                + "<Contents><Key>b.txt</Key></Contents></ListBucketResult>");
        assertEquals("b", bucket.getName());
        assertEquals(2, bucket.getObjectList().size());
        ObjectInfo first = bucket.getObjectList().get(0);
        assertEquals("a.txt", first.getKey());
        // The object name is expected to equal the Key text.
        assertEquals("a.txt", first.getObjectName());
        // The ETag keeps the quotes found in the XML.
        assertEquals("\"e1\"", first.geteTag());
        // Size is kept as the text of the element, not as a number.
        assertEquals("12", first.getSize());
        assertEquals("id1", first.getOwner().getId());
        assertEquals("me", first.getOwner().getDisplayName());
        assertEquals(UTC_TIME, first.getCreationDate());
        assertEquals("b.txt", bucket.getObjectList().get(1).getKey());
        // A Contents element without an Owner leaves the owner null.
        assertNull(bucket.getObjectList().get(1).getOwner());

        // A listing with no Contents still reads the Name and gives an empty, non-null object
        // list.
        Bucket empty = XmltoObject.parseByObject("<ListBucketResult><Name>e</Name></ListBucketResult>");
        assertEquals("e", empty.getName());
        assertTrue(empty.getObjectList().isEmpty());
    }

    @Test
    void parseByUploadIdReadsTheUploadId() throws Exception {
        // The XML declaration and the default namespace on the root must not stop the UploadId
        // from being found.
        Bucket bucket = XmltoObject.parseByUploadId("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<InitiateMultipartUploadResult xmlns=\"https://test.oss.example/help.html\"><Bucket>b</Bucket>"
                + "<Key>k</Key><UploadId>2~1esNJ</UploadId></InitiateMultipartUploadResult>");
        assertEquals("b", bucket.getName());
        assertEquals("2~1esNJ", bucket.getUploadId());
        // An error body has no UploadId, so it gives a Bucket with a null upload id rather than
        // throwing.
        assertNull(XmltoObject.parseByUploadId("<Error><Code>NoSuchBucket</Code></Error>").getUploadId());
    }

    @Test
    void signatureIsBase64OfHmacSha1() {
        // Fixed expected Base64 text for this key and message. A change to the algorithm, the
        // charset or the encoding changes it.
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=",
                HMAC_SHA1.getSignature("key", "The quick brown fox jumps over the lazy dog"));
    }

    @Test
    void urlEncodeKeepsTheGivenCharacter() throws Exception {
        // Worked case: '/' is passed as the kept character, so both slashes stay literal. '+'
        // becomes %2B and each '=' becomes %3D, including the '=' that follows the last slash.
        assertEquals("a/b%2Bc%3D/%3D", UrlCodeStr.encode("a/b+c=/=", "UTF-8", '/'));
    }
}
