package com.elrilix.oss.model;

import java.util.Date;
import java.util.List;

/**
 * A bucket as the gateway lists it: its name and creation date, the objects of a bucket listing,
 * or the bucket, key and upload id of a new multipart upload.
 */
public class Bucket {
    private String name;
    /**
     * Holds the gateway's UTC wall time read as if it were local time. It is therefore off by the
     * JVM zone's offset, which the listing test allows for.
     */
    private Date creationDate;
    /**
     * Null unless a bucket listing fills it.
     */
    private List<ObjectInfo> objectList;
    private String key;
    /**
     * The id that each part and the completion of the same multipart upload carry.
     */
    private String uploadId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public List<ObjectInfo> getObjectList() {
        return objectList;
    }

    public void setObjectList(List<ObjectInfo> objectList) {
        this.objectList = objectList;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
