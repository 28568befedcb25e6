/*
 * Two lowercase constants whose name() returns exactly "event" and "page".
 */
package com.huawei.it.hwa.android.objects;

public enum PerformTypeEnum {
    event,
    page
}
