/*
 * Holder with public fields for staff data; managerList and the field named List both hold Entity
 * records.
 */
package com.huawei.ccp.mobile.tv.bean;

import com.huawei.ccp.mobile.tv.db.Entity;

import java.util.List;

/**
 * 门店员工信息：店长列表managerList，店员列表List
 */
public class UserInfo {
    public List<String> iforcePic;
    public String slogan;
    public List<Entity> managerList;
    public List<Entity> List;
}
