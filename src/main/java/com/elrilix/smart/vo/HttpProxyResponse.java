package com.elrilix.smart.vo;

/**
 * The answer to one HTTP request: the status code and its reason phrase, whether the status was
 * 2xx, and the result the call reads from the response.
 */
public class HttpProxyResponse {
    /**
     * Status code as text, such as "404". Null when no response was received.
     */
    private String msgCode;
    private String msgInfo;
    /**
     * True only for a 2xx status.
     */
    private boolean success;
    /**
     * An empty string rather than null when the request could not be made.
     */
    private String result;

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
