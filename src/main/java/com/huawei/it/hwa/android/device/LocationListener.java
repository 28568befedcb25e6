/*
 * Callback interface: implementers receive each LocationInfo passed to onLocationReceived.
 */
package com.huawei.it.hwa.android.device;

import com.huawei.it.hwa.android.objects.LocationInfo;

public abstract interface LocationListener
{
  public abstract void onLocationReceived(LocationInfo locationInfo);
}
