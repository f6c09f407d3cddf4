/*
 * Stateless singleton Comparator that orders ScannedDevice objects strongest signal first by
 * delegating to BleLockConnector.compareByRssi.
 */
package com.ixvobex.smartphone_key.ble;

import java.util.Comparator;

final class RssiComparator implements Comparator {
	private static final RssiComparator INSTANCE = new RssiComparator();

	private RssiComparator() {
	}

	public static Comparator getInstance() {
		return INSTANCE;
	}

	@Override
	public int compare(Object l, Object r) {
		return BleLockConnector.compareByRssi((ScannedDevice) l, (ScannedDevice) r);
	}
}
