package com.huawei.it.hwa.android.objects;

/**
 * The outcome of one post: whether the collector took it and the text it answered.
 */
public class HttpResult {
    /**
     * false until setSuccess is called, and message stays null until set.
     */
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return this.success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
