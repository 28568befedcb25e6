/*
 * Staff record. StaffListView fills imagePath, and each medal's imagePath, by matching imageid
 * against names of cached files.
 */
package com.huawei.ccp.mobile.tv.db;

import java.util.List;

/**
 * 员工
 */
public class Entity {
    public String name;
    public String positionname;
    public String servicenumber;
    public String satisfaction;
    public String imageid;//照片docId
    public String imagePath;//照片本地文件
    public List<HonourEntity> medalList;
}
