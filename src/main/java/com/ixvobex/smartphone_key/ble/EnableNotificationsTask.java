/*
 * Runnable that enables notifications on its GattClient, which schedules it 110 ms after discovery
 * finds both characteristics.
 */
package com.ixvobex.smartphone_key.ble;

final class EnableNotificationsTask implements Runnable {
    private final GattClient client;

    private EnableNotificationsTask(GattClient client) {
        this.client = client;
    }

    public static Runnable create(GattClient client) {
        return new EnableNotificationsTask(client);
    }

    @Override
    public void run() {
        this.client.enableNotifications();
    }
}
