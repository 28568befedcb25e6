package com.huawei.it.hwa.android.mobstat;

/**
 * Has no members, so nothing depends on its contents.
 */
class ReservedStub {
}
