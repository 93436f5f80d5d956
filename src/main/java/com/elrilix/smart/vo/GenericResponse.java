package com.elrilix.smart.vo;

/**
 * The answer a call hands back to its caller, as JSON through UJson.
 */
public class GenericResponse {
    /**
     * JSON takes its keys from these field names, so renaming a field renames its key.
     */
    private String msgCode;
    private String msgInfo;
    private boolean success;
    private String result;

    /**
     * Marks the response successful.
     */
    public void success() {
        // Only sets the flag; msgCode, msgInfo and result stay as they were.
        this.success = true;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
