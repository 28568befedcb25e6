// Stand-in for the mobile-cloud runtime's bus callback: receives a bundle's answer.
package com.huawei.hae.mcloud.rt.mbus.access;

import android.os.RemoteException;

public interface IMBusAccessCallback {

    void onResult(CallbackResults callbackResults) throws RemoteException;

    abstract class Stub implements IMBusAccessCallback {
    }
}
