// Stand-in for the mobile-cloud runtime's bus answer: holds the result objects of a bundle call.
package com.huawei.hae.mcloud.rt.mbus.access;

import java.util.Arrays;

public class CallbackResults {
    private final Object[] results;

    public CallbackResults(Object... results) {
        this.results = results;
    }

    public Object[] getResults() {
        return results;
    }

    @Override
    public String toString() {
        return Arrays.toString(results);
    }
}
