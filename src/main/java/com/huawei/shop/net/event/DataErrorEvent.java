/*
 * Carries an error message, stored unchanged in a public field that callers may reassign.
 */
package com.huawei.shop.net.event;

public class DataErrorEvent {

    public String errorMsg;

    public DataErrorEvent(String msg) {
        this.errorMsg = msg;
    }
}
