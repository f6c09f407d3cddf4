/*
 * Holds one advertised lock and its per-session protocol values: the key id and special area
 * decoded from the Base64 advertised name, plus the auth CRC, session counter, nonce and four
 * random bytes. generateChallenge builds our 17-byte challenge. buildCommand then folds these
 * values into a CRC and splits the CRC plus the key into indexed packets of up to 16 data bytes.
 * Every CRC here is seeded with authCrc, so setAuthCrc must be called before either method.
 */
package com.ixvobex.smartphone_key.ble;

import android.bluetooth.BluetoothDevice;
import android.util.Base64;
import android.util.Log;

import com.ixvobex.smartphone_key.ProtocolVersion;
import com.ixvobex.smartphone_key.util.HexUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

class ScannedDevice {

	private static final String TAG = "ScannedDevice";
	private static final SecureRandom RANDOM = new SecureRandom();
	private String lockName;
	private BluetoothDevice device;
	private int rssi;
	private int specialArea;
	private int keyId;
	private List<byte[]> packets;
	private int sequence;
	private int nonce;
	private int sessionCounter;
	private int authCrc;
	/**
	 * Bytes 0-1 come from generateChallenge and bytes 2-3 from the lock via applyChallenge.
	 */
	private final byte[] random;
	private ProtocolVersion authVersion;

	ScannedDevice(BluetoothDevice device, String name, int rssi) {
		authVersion = ProtocolVersion.INVALID;
		random = new byte[4];
		this.device = device;
		this.rssi = rssi;
		parseDeviceName(name);
	}

	/**
	 * Decoded bytes 0x01, 0x02, 0x05 give keyId 258 and specialArea 5. Invalid Base64 is logged
	 * and leaves both at 0.
	 */
	private void parseDeviceName(String name) {
		final byte[] rawData;
		lockName = name;
		Log.d(TAG, "Init device with name: " + name);
		try {
			rawData = Base64.decode(name.getBytes(), Base64.DEFAULT);
			keyId = parseKeyNumber(rawData);
			specialArea = parseSpecialArea(rawData);
			sequence = keyId;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Illegal base64: " + name);
		}
	}

	/**
	 * Copies length bytes starting at index*16 after a one-byte header holding the chunk index.
	 */
	private byte[] buildPacket(byte[] data, int index, int length) {
		byte[] packet = new byte[length + 1];
		packet[0] = (byte) index;
		System.arraycopy(data, index * 16, packet, 1, length);
		return packet;
	}

	private int parseKeyNumber(byte[] data) {
		if (data.length < 2) return 0;
		return (HexUtils.toUnsignedInt(data[0]) << 8) + HexUtils.toUnsignedInt(data[1]);
	}

	private int parseSpecialArea(byte[] data) {
		if (data.length < 3) return 0;
		return HexUtils.toUnsignedInt(data[2]);
	}

	/**
	 * Packets are added from the last chunk to the first. For 34 bytes there are three chunks:
	 * list position 0 holds chunk 2 (2 bytes), then chunk 1, then chunk 0. Empty data yields an
	 * empty list.
	 */
	private void splitIntoPackets(byte[] data) {
		packets = new ArrayList<>();
		int length = data.length / 16;
		final int remainder = data.length % 16;
		if (remainder != 0) {
			length++;
		}
		length--;
		for (int i = length; i >= 0; i--) {
			final byte[] packet;
			if (i == length) {
				// a last chunk of exactly 16 bytes is sent whole
				packet = buildPacket(data, i, remainder != 0 ? remainder : 16);
			} else {
				packet = buildPacket(data, i, 16);
			}
			packets.add(packet);
		}
	}

	/**
	 * Bitwise reflected CRC-16 with polynomial 0x8408, the reflected form of 0x1021. It is seeded
	 * with authCrc, skips byte 0, and ends with an XOR with 0xffff masked to 16 bits.
	 */
	private int computeCrc(byte[] data) {
		int crc = authCrc;
		for (int i = 1; i < data.length; i++) {
			crc ^= HexUtils.toUnsignedInt(data[i]);
			for (int n = 0; n < 8; n++) {
				final int b = crc & 1;
				crc = crc >> 1;
				if (b == 1) {
					crc ^= 0x8408;
				}
			}
		}
		return (crc ^ 0xffff) & 0xffff;
	}

	public String getDisplayName() {
		if (specialArea == 0) {
			return String.valueOf(keyId);
		}
		return "Special: " + String.valueOf(specialArea);
	}

	void setSequence(int sequence) {
		this.sequence = sequence;
	}

	void setAuthVersion(ProtocolVersion authVersion) {
		this.authVersion = authVersion;
	}

	/**
	 * Needs at least 7 bytes; the lock's bytes 5 and 6 complete the random block used by
	 * buildCommand.
	 */
	void applyChallenge(byte[] challenge) {
		random[2] = challenge[5];
		random[3] = challenge[6];
	}

	/**
	 * Matches only when the signal is stronger than -65 dBm and keyName, parsed as an integer,
	 * equals keyId or specialAreas contains this device's special area. At -70 dBm it always
	 * returns false.
	 */
	boolean matchesLock(String keyName, List<Integer> specialAreas) {
		if (keyName == null) return false;
		if (rssi > -65) {
			try {
				int id = Integer.parseInt(keyName);
				if (id == keyId || specialAreas.contains(specialArea)) {
					return true;
				}
			} catch (NumberFormatException e) {
				Log.e(TAG, "Invalid keyName: " + keyName);
				return false;
			}
		}
		return false;
	}

	BluetoothDevice getDevice() {
		return device;
	}

	void setAuthCrc(int crc) {
		authCrc = crc;
	}

	/**
	 * The session counter, random bytes and nonce only enter the CRC; the packets carry just the
	 * CRC and the key. A 32-byte key gives 34 bytes of crcData, which becomes 3 packets.
	 */
	void buildCommand(byte[] key) {
		int length = key.length + 9;
		byte[] b = new byte[length];
		int crc;
		// build command bytes for key transfer
		b[0] = 0;
		b[1] = HexUtils.lowByte(sessionCounter);
		b[2] = HexUtils.highByte(sessionCounter);
		System.arraycopy(random, 0, b, 3, 4);
		b[7] = HexUtils.lowByte(nonce);
		b[8] = HexUtils.highByte(nonce);
		System.arraycopy(key, 0, b, 9, key.length);
		// compute crc for command bytes
		crc = computeCrc(b);
		Log.d(TAG, "CRC4: <" + crc + ">");
		// create data bytes for transmit crc value
		length = key.length + 2;
		byte[] crcData = new byte[length];
		crcData[0] = HexUtils.lowByte(crc);
		crcData[1] = HexUtils.highByte(crc);
		System.arraycopy(key, 0, crcData, 2, key.length);
		splitIntoPackets(crcData);
	}

	int getSequence() {
		return sequence;
	}

	void setSessionCounter(int sessionCounter) {
		this.sessionCounter = sessionCounter;
	}

	int getKeyId() {
		return keyId;
	}

	void setNonce(int nonce) {
		this.nonce = nonce;
	}

	/**
	 * The CRC is computed while bytes 15-16 are still zero and is then written into them. Byte 6
	 * carries the auth version.
	 */
	byte[] generateChallenge() {
		random[0] = HexUtils.toByte(RANDOM.nextInt(256));
		random[1] = HexUtils.toByte(RANDOM.nextInt(256));
		byte[] data = new byte[17];
		// build command bytes
		data[0] = 0;
		data[1] = 1;
		data[2] = 2;
		data[3] = 0;
		data[4] = 1;
		data[5] = 0;
		data[6] = (byte) authVersion.getValue();
		data[7] = 1;
		data[8] = 1;
		data[9] = 1;
		data[10] = 1;
		data[11] = 1;
		data[12] = 1;
		data[13] = random[0]; // random bytes
		data[14] = random[1]; // random bytes
		// compute crc for command bytes
		int crc = computeCrc(data);
		data[15] = HexUtils.lowByte(crc);
		data[16] = HexUtils.highByte(crc);
		return data;
	}

	byte[] getPacket(int index) {
		return packets.get(index);
	}

	int getSessionCounter() {
		return sessionCounter;
	}

	int packetCount() {
		return packets.size();
	}

    public int getRssi() {
        return rssi;
    }
}
