/*
 * Hooks the main looper's message logging so BlockMonitor is started when each message begins
 * dispatching and removed when it finishes; LogSender installs it through setMessageLogging.
 */
package com.huawei.it.hwa.android.mobstat;

import android.util.Printer;

import com.huawei.it.hwa.android.util.Logger;

class BlockDetectPrinter implements Printer {
	@SuppressWarnings("unused")
	final LogSender owner;

	BlockDetectPrinter(LogSender owner) {
		this.owner = owner;
	}

	@Override
	public void println(String x) {
		try {
			if (x.startsWith(">>>>> Dispatching")) {

				BlockMonitor.getInstance().startMonitor();
			}
			if (x.startsWith("<<<<< Finished")) {
				BlockMonitor.getInstance().removeMonitor();
			}
		} catch (Exception e) {
			Logger.error("blockDetect:" + e.toString());
		}
	}
}
