/*
 * Runnable that, when run, makes its BleLockConnector stop scanning and connect to the strongest
 * collected device.
 */
package com.ixvobex.smartphone_key.ble;

final class ScanCompleteTask implements Runnable {
	private final BleLockConnector owner;

	private ScanCompleteTask(BleLockConnector owner) {
		this.owner = owner;
	}

	public static Runnable create(BleLockConnector owner) {
		return new ScanCompleteTask(owner);
	}

	@Override
	public void run() {
		owner.connectBestDevice();
	}
}
