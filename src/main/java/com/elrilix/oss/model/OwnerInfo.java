/*
 * Holds an object owner's id and display name as two settable strings; in the listing test the id
 * equals the access key.
 */
package com.elrilix.oss.model;

/**
 * The owner of a listed object.
 */
public class OwnerInfo {
    private String id;
    private String displayName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
