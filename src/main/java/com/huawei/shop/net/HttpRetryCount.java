/*
 * Per-URL retry counter shared through a lazily created singleton. Each countUtilMax call records
 * one attempt for the URL and reports when the limit is reached, clearing that URL's count. reset
 * and resetAll drop counts.
 */
package com.huawei.shop.net;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;

import java.util.HashMap;
import java.util.Map;

/**
 * http请求重试计数
 */

public class HttpRetryCount implements IRetryCount{

    private Map<String,Integer> countMap;
    private static final Integer HTTP_MAX_RETRY = 2;

    private HttpRetryCount(){

    }
    private static final class Holder{
        private static final HttpRetryCount INSTANCE = new HttpRetryCount();
    }
    public static HttpRetryCount getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * Trace for one URL: the first call stores 1 and the second stores 2, both returning false.
     * The third call sees 2 >= HTTP_MAX_RETRY, removes the entry and returns true, so a fourth
     * call starts again at 1. The log shows 0 after a removal.
     */
    @Override
    public boolean countUtilMax(String url) {
        if (countMap == null){
            countMap = new HashMap<>();
        }
        boolean isCountUtilMax = false;
        if (countMap.containsKey(url)){
            int count = countMap.get(url);
            if (count >= HTTP_MAX_RETRY){
                isCountUtilMax = true;
            }else {
                isCountUtilMax = false;
            }
            if (isCountUtilMax){
                reset(url);
            }else {
                countMap.put(url,++count);
            }
        }else {
            countMap.put(url,1);
        }
        LogTools.getInstance().e("http_count", String.format("%s  count times %s", url, countMap.get(url) == null ? 0 : countMap.get(url)));
        return isCountUtilMax;
    }

    @Override
    public void reset(String url) {
        if (countMap != null){
            countMap.remove(url);
        }
    }

    @Override
    public void resetAll() {
        if (countMap != null){
            countMap.clear();
        }
    }
}
