/*
 * Door tests open door tile "7415" and then act out the lock's side by hand. scanning waits for
 * the app's scan callback. playLock feeds it an advertisement, grants the GATT connection and
 * answers the app's writes through the notify characteristic, while idle advances the main looper
 * so the app's posted steps run. crc and withCrc compute the lock's checksums, which chain: the
 * version packet's CRC seeds both the challenge check and the final command check, the session
 * from the challenge seeds the authentication packet, and that packet's CRC gives the nonce. The
 * other tests stop the exchange at a refused key, no lock found, a short answer or no key from the
 * server, and check the toast and the closed dialog.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static nl.daldeto.dinerapp.ProfileTest.drawer;
import static nl.daldeto.dinerapp.ProfileTest.serverUser;
import static nl.daldeto.dinerapp.ProfileTest.tile;
import static nl.daldeto.dinerapp.StartTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import webservice.StateServer;

/**
 * The guest checks in with the stay's dates, opens the door (the key from GetOpenDoor goes
 * through LockManager, OpenLockService and BleLockConnector to a lock that Robolectric's Bluetooth
 * shadows play) and checks out.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorTest {

    /**
     * The lock's GATT service plus its write and notify characteristics, as playLock builds them.
     * CCCD is the descriptor added to the notify characteristic.
     */
    static final UUID SERVICE = UUID.fromString("713D0000-503E-4C75-BA94-3148F18D941E");
    static final UUID WRITE = UUID.fromString("713D0003-503E-4C75-BA94-3148F18D941E");
    static final UUID NOTIFY = UUID.fromString("713D0002-503E-4C75-BA94-3148F18D941E");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The seeded guest's door (DoorNr) and key (DoorKey). */
    static final int DOOR = 1001;
    /**
     * Compared in decoded form with the key bytes the played lock collects.
     */
    static final String KEY = "AAECAwQFBgcICQoLDA0ODw==";

    /**
     * The application context, through which Bluetooth, preferences and service bindings are read.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        AppRun.server();
        // OpenLockService really runs when LockManager binds it
        System.setProperty("robolectric.bindRealServices", "true");
        // The adapter is switched on so the app finds Bluetooth enabled when it starts scanning.
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        // Cleared after each test so real service binding does not carry into other test classes.
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * Today shifted by offset days, formatted dd-MM-yyyy; day(3) is the date three days from now.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }

    static void idle(long ms) {
        // Runs the main-looper tasks that fall due within ms of simulated time, letting the app's
        // delayed writes and timeouts fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The lock's CRC: CRC-16 (reflected, 0x8408) over bytes [from, to), seeded, inverted. */
    static int crc(int seed, byte[] d, int from, int to) {
        // Works bit by bit: each byte is XORed into the low bits, then eight right shifts XOR in
        // 0x8408 whenever the bit shifted out is 1, and the result is inverted and kept to 16
        // bits. The seed chains messages together, for example the key number 1001 for the version
        // packet.
        int c = seed;
        for (int i = from; i < to; i++) {
            c ^= d[i] & 0xff;
            for (int j = 0; j < 8; j++) {
                int b = c & 1;
                c >>= 1;
                if (b == 1) {
                    c ^= 0x8408;
                }
            }
        }
        return (c ^ 0xffff) & 0xffff;
    }

    /** The body with the CRC over its bytes from 1 on appended (low byte first). */
    static byte[] withCrc(int seed, byte[] body) {
        // Byte 0 stays outside the CRC. For the 11-byte version body the CRC covers indices 1 to
        // 10 and lands in bytes 11 and 12, so a value of 0x1234 is written as 0x34 then 0x12.
        byte[] out = Arrays.copyOf(body, body.length + 2);
        int c = crc(seed, body, 1, body.length);
        out[body.length] = (byte) c;
        out[body.length + 1] = (byte) (c >> 8);
        return out;
    }

    /** Waits until the app scans for locks. */
    Set<ScanCallback> scanning() {
        // Polls until the app has registered a callback with the LE scanner, then returns the set
        // so the caller can deliver a result to it.
        waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
    }

    /**
     * Plays the door lock named after its key number through the exchange BleLockConnector lays
     * out: advertisement, connection, version packet, challenge, authentication, the key in
     * packets, and the open response carrying the lock's result code. Returns the key the lock
     * received, after checking the CRC of the command it came in.
     */
    byte[] playLock(int keyId, int result) throws Exception {
        // The device's service has a writable characteristic for the app's commands and a
        // notifying one for the lock's answers.
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        // A one-element array lets the interceptor lambda hand the Gatt from the app's connect
        // call back to the test. The interceptor also offers the service for discovery and allows
        // notifications.
        BluetoothGatt[] connected = new BluetoothGatt[1];
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(g -> {
            connected[0] = g;
            ShadowBluetoothGatt shadow = Shadow.extract(g);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
        });

        // advertisement: flags, the Device Information service, the name = base64(key number, area 0)
        byte[] name = Base64.encodeToString(new byte[]{(byte) (keyId >> 8), (byte) keyId, 0}, Base64.NO_WRAP)
                .getBytes(StandardCharsets.UTF_8);
        // Each advertisement structure is a length byte covering the type byte and data, then the
        // type byte, then the data. That is why the name's length byte is name.length + 1. For key
        // 1001 the bytes 0x03, 0xE9, 0x00 encode to four base64 characters, so the record is 13
        // bytes long.
        byte[] record = new byte[9 + name.length];
        System.arraycopy(new byte[]{2, 1, 6, 3, 3, 0x0A, 0x18, (byte) (name.length + 1), 9}, 0, record, 0, 9);
        System.arraycopy(name, 0, record, 9, name.length);
        // ScanRecord.parseFromBytes is not public API, so it is called through reflection.
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, record));
        scanning().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(device, scanRecord, -50, 0L));
        // The scan result must lead the app to connect, which the interceptor records.
        assertTrue("the app connects to the lock", connected[0] != null);
        BluetoothGatt gatt = connected[0];
        ShadowBluetoothGatt lock = Shadow.extract(gatt);
        // notifyConnection reports the link as up, and 210 ms of looper time lets the app's steps
        // after connecting run before the lock speaks.
        lock.notifyConnection(device.getAddress());
        idle(210);

        // version packet, then the app's challenge
        byte[] version = withCrc(keyId, new byte[]{0, 1, 1, 0, 0, 0, 0, 0, 0, 2, 0});
        notify.setValue(version);
        lock.getGattCallback().onCharacteristicChanged(gatt, notify);
        // authCrc is the version packet's CRC over bytes 1 to 10, the same value withCrc appended.
        // It seeds both the challenge check and the final command check.
        int authCrc = crc(keyId, version, 1, version.length - 2);
        idle(20);
        // The app's challenge is its latest write. Bytes 15 and 16 hold the session value, which
        // must equal the CRC seeded with authCrc over bytes 1 to 16 with those two bytes zeroed.
        byte[] challenge = lock.getLatestWrittenBytes();
        byte[] zeroed = Arrays.copyOf(challenge, 17);
        zeroed[15] = 0;
        zeroed[16] = 0;
        int session = (challenge[15] & 0xff) | ((challenge[16] & 0xff) << 8);
        assertEquals(crc(authCrc, zeroed, 1, 17), session);

        // authentication, then the key in packets
        byte[] auth = withCrc(session, new byte[]{0, 1, 2, 0, 0, 0x5A, 0x6B, 0});
        // The authentication packet is CRC'd with the session as seed. Its CRC over everything
        // before the appended two bytes becomes the nonce, and its bytes 0x5A, 0x6B reappear in
        // the command rebuilt below.
        notify.setValue(auth);
        lock.getGattCallback().onCharacteristicChanged(gatt, notify);
        int nonce = crc(session, auth, 1, auth.length - 2);
        List<byte[]> packets = new ArrayList<>();
        // After 100 ms the first key packet has been written, and five further 10 ms steps collect
        // any later ones. A write counts as new only when the latest array is a different object
        // from the last one kept.
        idle(100);
        packets.add(lock.getLatestWrittenBytes());
        for (int i = 0; i < 5; i++) {
            idle(10);
            byte[] w = lock.getLatestWrittenBytes();
            if (w != packets.get(packets.size() - 1)) {
                packets.add(w);
            }
        }
        int length = 0;
        // Byte 0 of each packet is its index, and the rest is payload placed at index * 16. The
        // total length is the furthest end: packets 0 and 1 with 16 payload bytes each and packet
        // 2 with 4 give 2 * 16 + 4 = 36.
        for (byte[] p : packets) {
            length = Math.max(length, (p[0] & 0xff) * 16 + p.length - 1);
        }
        byte[] assembled = new byte[length];
        for (byte[] p : packets) {
            System.arraycopy(p, 1, assembled, (p[0] & 0xff) * 16, p.length - 1);
        }
        // The assembled data starts with a two-byte CRC, low byte first, followed by the key.
        byte[] key = Arrays.copyOfRange(assembled, 2, assembled.length);
        // Rebuilds what that CRC covers: a zero byte 0, the session, challenge bytes 13 and 14,
        // the authentication's 0x5A 0x6B, the nonce, then the key. Its CRC seeded with authCrc
        // over bytes 1 onward must match the leading two bytes.
        byte[] command = new byte[9 + key.length];
        command[1] = (byte) session;
        command[2] = (byte) (session >> 8);
        command[3] = challenge[13];
        command[4] = challenge[14];
        command[5] = 0x5A;
        command[6] = 0x6B;
        command[7] = (byte) nonce;
        command[8] = (byte) (nonce >> 8);
        System.arraycopy(key, 0, command, 9, key.length);
        assertEquals(crc(authCrc, command, 1, command.length), (assembled[0] & 0xff) | ((assembled[1] & 0xff) << 8));

        // the open response: byte 7 is the lock's result (0: the door opened)
        notify.setValue(new byte[]{0, 2, 87, 0, 0, 0, 0, (byte) result});
        lock.getGattCallback().onCharacteristicChanged(gatt, notify);
        // Within 300 ms of the open response the app must have closed the Gatt.
        idle(300);
        assertTrue(lock.isClosed());
        return key;
    }

    static String latestToast() {
        // Returns "" when no toast has been shown, so callers can compare or call startsWith
        // without null checks.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void checkInOpenTheDoorCheckOut() throws Exception {
        MainActivity home = AppRun.home("klant@example.com");
        JsonObject guest = serverUser("klant@example.com");
        SharedPreferences settings = app.getSharedPreferences("SETTINGS", 0);

        // the stay begins today: entered in Settings, it checks the guest in
        drawer(home, 2);
        // follow returns the screen that drawer entry 2 started.
        Activity stay = follow();
        // The stay runs from today to three days later. "1234" is passed to StartTest.code, after
        // which the app starts a new MainActivity that replaces home.
        type(stay, R.id.editText1a, day(0));
        type(stay, R.id.editText1b, day(3));
        StartTest.code(stay, "1234");
        home = (MainActivity) follow();
        // Check-in shows in three places: the checkedin preference, the server's CheckedIn flag
        // and the checkedin dialog message.
        waitFor(() -> settings.getBoolean("checkedin", false));
        assertEquals("true", guest.get("CheckedIn").getAsString());
        assertEquals(app.getString(R.string.checkedin),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the door: the lock receives the guest's key from the server and opens
        tile(home, "7415");
        // Opening the door first toasts dooropendevice, before any lock answers.
        assertEquals(app.getString(R.string.dooropendevice), latestToast());
        byte[] received = playLock(DOOR, 0);
        // The lock must receive exactly the decoded key.
        assertArrayEquals(Base64.decode(KEY, Base64.DEFAULT), received);
        idle(1000);
        // After another second of looper time the door dialog must be closed and no toast starting
        // with "Error" shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(latestToast().startsWith("Error"));
        // the lock's answer came back to LockManager, which let the service go
        assertTrue(shadowOf((Application) app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf((Application) app).getUnboundServiceConnections().size());

        // check-out, confirmed
        tile(home, "7435");
        // Check-out asks first. The positive button confirms it: home finishes, the server sets
        // CheckedOut, the checkedin preference turns false and the checkedout message appears.
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.checkout), shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final MainActivity left = home;
        waitFor(() -> left.isFinishing());
        assertEquals("true", guest.get("CheckedOut").getAsString());
        assertFalse(settings.getBoolean("checkedin", true));
        assertEquals(app.getString(R.string.checkedout),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFailedLockExchangeIsReportedAsItsResult() throws Exception {
        MainActivity home = AppRun.home("klant@example.com");

        // the lock refuses the key
        tile(home, "7415");
        // Result 1 must be reported as the toast "Error: AUTHORIZATION_FAILED", with the dialog
        // closed.
        playLock(DOOR, 1);
        waitFor(() -> "Error: AUTHORIZATION_FAILED".equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // no lock in reach: the scan gives up after ten seconds
        tile(home, "7415");
        // On the second open a scan starts but no advertisement arrives. No timeout toast appears
        // at 9.9 s, and one does 0.2 s later, so the timeout falls between 9.9 and 10.1 s.
        scanning();
        idle(9900);
        assertFalse(latestToast().equals("Error: SCAN_TIMEOUT"));
        idle(200);
        assertEquals("Error: SCAN_TIMEOUT", latestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aShortAnswerToTheChallengeIsReportedAsAnError() {
        MainActivity home = AppRun.home("klant@example.com");
        tile(home, "7415");
        // Builds the same lock as playLock up to the version packet, except that the interceptor
        // only offers the service for discovery.
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        BluetoothGatt[] connected = new BluetoothGatt[1];
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(g -> {
            connected[0] = g;
            ((ShadowBluetoothGatt) Shadow.extract(g)).addDiscoverableService(service);
        });
        // the lock's advertisement (key number 1001, area 0), connection and version packet
        byte[] name = Base64.encodeToString(new byte[]{(byte) (DOOR >> 8), (byte) DOOR, 0}, Base64.NO_WRAP).getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[9 + name.length];
        System.arraycopy(new byte[]{2, 1, 6, 3, 3, 0x0A, 0x18, (byte) (name.length + 1), 9}, 0, record, 0, 9);
        System.arraycopy(name, 0, record, 9, name.length);
        scanning().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device,
                ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                        ReflectionHelpers.ClassParameter.from(byte[].class, record)), -50, 0L));
        ShadowBluetoothGatt lock = Shadow.extract(connected[0]);
        lock.notifyConnection(device.getAddress());
        idle(210);
        notify.setValue(withCrc(DOOR, new byte[]{0, 1, 1, 0, 0, 0, 0, 0, 0, 2, 0}));
        lock.getGattCallback().onCharacteristicChanged(connected[0], notify);
        idle(20);

        // the lock answers the app's challenge with a short acknowledgement instead of a challenge
        notify.setValue(new byte[]{0, 1});
        // A two-byte answer arrives where the lock's reply to the challenge is expected. It must
        // end in "Error: DEVICE_RESPONSE_ERROR" with the dialog closed.
        lock.getGattCallback().onCharacteristicChanged(connected[0], notify);
        waitFor(() -> "Error: DEVICE_RESPONSE_ERROR".equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAKeyTheDoorDialogCloses() {
        MainActivity home = AppRun.home("klant@example.com");
        JsonObject guest = serverUser("klant@example.com");

        // checked out: the server gives no key
        guest.addProperty("CheckedOut", "true");
        // With CheckedOut "true" on the server record no key comes back, so the nodoor toast shows
        // and the dialog closes.
        tile(home, "7415");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.nodoor), latestToast());

        // unknown to the server (an error code): the dialog closes too
        StateServer.current.users.values().remove(guest);
        // The guest was just removed from the server's user map. Resetting toasts ensures the
        // second nodoor toast is a new one.
        ShadowToast.reset();
        tile(home, "7415");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.nodoor), latestToast());
        // Neither case may start a Bluetooth scan.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
