/*
 * Records the part number, ETag and size the gateway reported for one part. getPartETag builds a
 * new PartETag from the number and ETag on each call and leaves the size out.
 */
package com.elrilix.oss.model;

/**
 * What the gateway answered for one uploaded part.
 */
public class UploadPartResult {
    private int partNumber;
    private String eTag;
    private long partSize;

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    public PartETag getPartETag() {
        return new PartETag(partNumber, eTag);
    }
}
