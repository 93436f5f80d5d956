/*
 * Holds one entry of a bucket listing as plain fields with getters and setters and no checks: the
 * key and object name, the ETag text, the size kept as a string, the owner and the creation date.
 * Each field stays null until it is set.
 */
package com.elrilix.oss.model;

import java.util.Date;

/**
 * One object of a bucket listing.
 */
public class ObjectInfo {
    private String key;
    private String objectName;
    private String eTag;
    /**
     * The size is text, so a caller compares or parses it as a string; the listing test expects
     * "5" for a five-byte object.
     */
    private String size;
    private OwnerInfo owner;
    private Date creationDate;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public OwnerInfo getOwner() {
        return owner;
    }

    public void setOwner(OwnerInfo owner) {
        this.owner = owner;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
