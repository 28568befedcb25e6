/*
 * Reacts to any broadcast delivered to it, without checking the intent's action, by showing a long
 * toast and then opening LoginActivity as a new task.
 */
package com.huawei.ccp.mobile.tv.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.huawei.ccp.mobile.tv.activity.LoginActivity;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context,"123",Toast.LENGTH_LONG).show();
        Intent i = new Intent(context, LoginActivity.class);  //你要启动的Activity
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
