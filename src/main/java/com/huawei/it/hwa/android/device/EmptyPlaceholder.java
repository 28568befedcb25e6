/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.huawei.it.hwa.android.device;

class EmptyPlaceholder
{
}
