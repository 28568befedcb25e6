package com.huawei.ccp.mobile.tv.utils;

import com.huawei.ccp.mobile.tv.db.DBOpenHelper;

import java.util.List;

public class EdmUpDownloadUtils {

    private List<DBOpenHelper> hwaKey;

    public List<DBOpenHelper> getHwaKey() {
        return hwaKey;
    }

    public void setHwaKey(List<DBOpenHelper> hwaKey) {
        this.hwaKey = hwaKey;
    }
}
