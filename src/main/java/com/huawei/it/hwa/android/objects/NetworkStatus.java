/*
 * Three connectivity states in declared order, so ordinals are NotReachable 0, Mobile 1, Wifi 2.
 */
package com.huawei.it.hwa.android.objects;

public enum NetworkStatus {
    NotReachable,
    Mobile,
    Wifi
}
