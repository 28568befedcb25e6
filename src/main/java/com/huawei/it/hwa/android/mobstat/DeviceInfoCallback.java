/*
 * Receives the location that LogSender.init requests and stores it in the sender's public location
 * field, replacing any earlier value.
 */
package com.huawei.it.hwa.android.mobstat;

import com.huawei.it.hwa.android.device.LocationListener;
import com.huawei.it.hwa.android.objects.LocationInfo;

@SuppressWarnings("unused")
class DeviceInfoCallback implements LocationListener {
	final LogSender owner;

	DeviceInfoCallback(LogSender sender) {
		this.owner = sender;
	}

	@Override
	public void onLocationReceived(LocationInfo info) {
		owner.location = info;
	}
}
