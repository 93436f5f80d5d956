package com.elrilix.oss.model;

/**
 * The number and ETag of one uploaded part, as the completion request lists it.
 */
public class PartETag {
    private int partNumber;
    private String eTag;

    /**
     * eTag must be the one the gateway answered for that part, or completion fails with
     * InvalidPart.
     */
    public PartETag(int partNumber, String eTag) {
        this.partNumber = partNumber;
        this.eTag = eTag;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public String getETag() {
        return eTag;
    }
}
