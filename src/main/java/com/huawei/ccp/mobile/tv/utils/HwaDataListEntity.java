/*
 * Wrapper holding a list of HwaDataEntity records under the hwaKey property, with only a getter
 * and a setter.
 */
package com.huawei.ccp.mobile.tv.utils;

import com.huawei.ccp.mobile.tv.db.HwaDataEntity;

import java.util.List;

public class HwaDataListEntity {

    private List<HwaDataEntity> hwaKey;

    public List<HwaDataEntity> getHwaKey() {
        return hwaKey;
    }

    public void setHwaKey(List<HwaDataEntity> hwaKey) {
        this.hwaKey = hwaKey;
    }
}
