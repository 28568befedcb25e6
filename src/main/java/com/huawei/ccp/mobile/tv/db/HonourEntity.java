package com.huawei.ccp.mobile.tv.db;

/**
 * 荣誉勋章
 */
public class HonourEntity {
    public String imageid;//勋章docId
    /**
     * Set by StaffListView. It is null when no honour file name contains imageid.
     */
    public String imagePath;//勋章本地文件
}
