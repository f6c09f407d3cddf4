/*
 * Runnable that starts service discovery on its GattClient, which schedules it 100 ms after the
 * link comes up.
 */
package com.ixvobex.smartphone_key.ble;

final class DiscoverServicesTask implements Runnable {
    private final GattClient client;

    private DiscoverServicesTask(GattClient client) {
        this.client = client;
    }

    public static Runnable create(GattClient client) {
        return new DiscoverServicesTask(client);
    }

    @Override
    public void run() {
        this.client.startServiceDiscovery();
    }
}
