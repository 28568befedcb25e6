/*
 * Timer task scheduled by LogSender.start for the interval and daily strategies; each tick queues
 * a log upload through sendLogData.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;

import java.util.TimerTask;

@SuppressWarnings("unused")
class LogSendTask extends TimerTask {
	private LogSender sender;
	private Context context;
	final LogSender owner;

	public LogSendTask(LogSender sender, LogSender sender2, Context context) {
		this.owner = sender;
		this.sender = sender2;
		this.context = context;
	}

	@Override
	public void run() {
		sender.sendLogData();
	}
}
