/*
 * Carries what is needed to send one part of a multipart upload: the target bucket and object, the
 * key pair, the endpoint, the upload id, the part number and the source stream. buildPartialStream
 * wraps that source so a sender reads at most partSize bytes from wherever the stream stands when
 * reading starts.
 */
package com.elrilix.oss.model;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One part of a multipart upload: where it goes, its number and the stream it is read from.
 */
public class UploadPartRequest {
    private String bucketName;
    private String objectName;
    private String key;
    private String secret;
    private String publicUrl;
    private String uploadId;
    private InputStream inputStream;
    private long partSize;
    private int partNumber;

    /**
     * Gives the next partSize bytes of the input stream, and no more. Closing it closes the input
     * stream.
     */
    public InputStream buildPartialStream() {
        return new FilterInputStream(inputStream) {
            // Bytes this part may still read. Each wrapper starts its own count at partSize, so a
            // second wrapper over the same stream gets a fresh limit.
            private long left = partSize;

            @Override
            public int read() throws IOException {
                // The single-byte read goes through the bulk read so the limit is counted in one
                // place. The byte is masked to 0..255 so that 0xff is not returned as -1, which
                // would look like end of stream.
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Once the limit is used up, end of stream is reported without touching the
                // source, and its remaining bytes stay unread.
                if (left <= 0) {
                    return -1;
                }
                // The read is capped at the bytes left, and the cast cannot overflow because the
                // minimum is at most len. Example: with partSize 10, a read with len 8 reads 8,
                // and the next call with len 8 asks for only 2.
                int n = super.read(b, off, (int) Math.min(len, left));
                // Only a positive count is subtracted, so a -1 from the source at end of input
                // does not raise the remaining count.
                if (n > 0) {
                    left -= n;
                }
                return n;
            }
        };
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public long getPartSize() {
        return partSize;
    }

    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }
}
