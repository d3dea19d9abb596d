// Stand-in for the skipping rope, a BLE device that cannot be had here (README "Stand-ins"): StandInRope.
package standin.rope;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the skipping rope, a BLE device, under Robolectric (its Bluetooth shadows are the
 * air between phone and rope). Switched on, it advertises its name to the phone's LE scanner and
 * takes GATT connections to its MAC: it offers its service with a notify and a write
 * characteristic, hears every frame the phone writes and answers with notifications once the phone
 * has turned them on.
 * <p>
 * Frames: 0xBE, kind (0x01 command or data, 0x03 reply to a setting), command id, payload length
 * (two bytes, high first), payload, 0x0E 0x0D. Settings are answered 0x03 0xFF with payload
 * [0x01, command id, 0x01 done / 0x00 refused]; queries with a data frame of the same command id.
 * Every answer is computed from the rope's own state: firmware version, battery, mode, countdown,
 * count target, clock and the sessions it stored.
 * <p>
 * Callbacks go through the main looper: idle it (ShadowLooper) to let the air carry them.
 */
public class StandInRope {
    static final UUID SERVICE = UUID.fromString("c2e6fab0-e966-1000-8000-bef9c223df6a");
    static final UUID NOTIFY = UUID.fromString("c2e6fab1-e966-1000-8000-bef9c223df6a");
    static final UUID WRITE = UUID.fromString("c2e6fab2-e966-1000-8000-bef9c223df6a");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** A connection attempt to a rope that is off fails like a real one, after its timeout. */
    static final long CONNECT_TIMEOUT_MS = 30_000;
    static final int GATT_ERROR = 133;

    public static final int MODE_FREE = 0, MODE_COUNTDOWN = 1, MODE_COUNT = 2;

    /** One finished skipping session, as the rope stores it. */
    public static class Session {
        public final int heartRate, mode, number, minute, second, time;

        Session(int heartRate, int mode, int number, int minute, int second, int time) {
            this.heartRate = heartRate;
            this.mode = mode;
            this.number = number;
            this.minute = minute;
            this.second = second;
            this.time = time;
        }
    }

    private final String name;
    private final String mac;
    private final int rssi;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notifyCharacteristic;

    private final String version = "V1.02";
    private int battery = 100;
    private int mode = MODE_FREE;
    private int countdownMinute = 1, countdownSecond = 0;
    private int countTarget = 100;
    private long clockBase = System.currentTimeMillis() / 1000;
    private long clockSetAt = SystemClock.uptimeMillis();
    private final List<Session> sessions = new ArrayList<>();

    private boolean on;
    private ScanResult advertisement;
    private Link link;

    public StandInRope(String name, String mac, int rssi) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    /**
     * Switches the rope on: it advertises (to scans running now and to later ones) and accepts
     * connections. The phone's Bluetooth must be on. Robolectric's scanner keeps an advertisement
     * once given, so later scans still find a rope that was switched off.
     */
    public void switchOn() {
        on = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::onConnectionAttempt);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) throw new IllegalStateException("the phone's Bluetooth is off");
        ShadowBluetoothLeScanner shadowScanner = shadowOf(scanner);
        if (advertisement == null) {
            advertisement = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()), rssi,
                    SystemClock.elapsedRealtimeNanos());
            shadowScanner.addScanResult(advertisement);
        }
        for (ScanCallback callback : shadowScanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
    }

    /** Switches the rope off: the link drops, and connection attempts fail after their timeout. */
    public void switchOff() {
        on = false;
        if (link != null) {
            Link lost = link;
            link = null;
            shadowOf(lost.gatt).notifyDisconnection(mac);
        }
    }

    /** Flags, complete local name, 128-bit service UUID: the rope's advertisement. */
    private byte[] advertisingData() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer data = ByteBuffer.allocate(3 + 2 + nameBytes.length + 18).order(ByteOrder.LITTLE_ENDIAN);
        data.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        data.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        data.put((byte) 17).put((byte) 0x07)
                .putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        return data.array();
    }

    private void onConnectionAttempt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattCallback phone = shadowGatt.getGattCallback();
        if (!on) {
            air.postDelayed(() -> phone.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED),
                    CONNECT_TIMEOUT_MS);
            return;
        }
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        link = new Link(gatt, phone);
        shadowGatt.setGattCallback(link);
        air.post(() -> shadowGatt.notifyConnection(mac));
    }

    /**
     * The rope's end of one connection: passes the phone's GATT events on to the phone's callback and
     * hears what the phone writes.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback phone;
        boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback phone) {
            this.gatt = gatt;
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) link = null;
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CLIENT_CONFIG.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            phone.onCharacteristicWrite(g, characteristic, status);
            if (WRITE.equals(characteristic.getUuid())) hear(characteristic.getValue().clone());
        }

        void send(byte[] frame) {
            if (link != this || !notifying || shadowOf(gatt).isClosed()) return;
            notifyCharacteristic.setValue(frame);
            phone.onCharacteristicChanged(gatt, notifyCharacteristic, frame.clone());
        }
    }

    /** Sends a notification after delayMs, if the phone is still listening then. */
    private void notifyPhone(long delayMs, byte[] frame) {
        air.postDelayed(() -> {
            if (link != null) link.send(frame);
        }, delayMs);
    }

    static byte[] frame(int kind, int command, int... payload) {
        byte[] frame = new byte[payload.length + 7];
        frame[0] = (byte) 0xBE;
        frame[1] = (byte) kind;
        frame[2] = (byte) command;
        frame[3] = (byte) (payload.length >> 8);
        frame[4] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) frame[5 + i] = (byte) payload[i];
        frame[frame.length - 2] = 0x0E;
        frame[frame.length - 1] = 0x0D;
        return frame;
    }

    private void answer(int command, boolean done) {
        notifyPhone(0, frame(0x03, 0xFF, 0x01, command, done ? 0x01 : 0x00));
    }

    private void hear(byte[] f) {
        int length = f.length < 7 ? -1 : ((f[3] & 0xff) << 8) | (f[4] & 0xff);
        if (length < 0 || f.length != length + 7 || f[0] != (byte) 0xBE || f[1] != 0x01
                || f[f.length - 2] != 0x0E || f[f.length - 1] != 0x0D) {
            return; // not a frame for the rope
        }
        int command = f[2] & 0xff;
        switch (command) {
            case 0x01: // firmware version, five ASCII bytes
                byte[] v = version.getBytes(StandardCharsets.US_ASCII);
                notifyPhone(0, frame(0x01, 0x01, v[0], v[1], v[2], v[3], v[4]));
                break;
            case 0x02:
                notifyPhone(0, frame(0x01, 0x02, battery));
                break;
            case 0x04: // count target
                if (length == 0) {
                    notifyPhone(0, frame(0x01, 0x04, countTarget >> 8, countTarget));
                } else {
                    int target = ((f[5] & 0xff) << 8) | (f[6] & 0xff);
                    if (target > 0) countTarget = target;
                    answer(command, target > 0);
                }
                break;
            case 0x05: // countdown
                if (length == 0) {
                    notifyPhone(0, frame(0x01, 0x05, countdownMinute, countdownSecond));
                } else {
                    int minute = f[5] & 0xff, second = f[6] & 0xff;
                    boolean valid = second < 60 && minute * 60 + second > 0;
                    if (valid) {
                        countdownMinute = minute;
                        countdownSecond = second;
                    }
                    answer(command, valid);
                }
                break;
            case 0x06: // mode
                boolean known = length == 1 && f[5] >= MODE_FREE && f[5] <= MODE_COUNT;
                if (known) mode = f[5];
                answer(command, known);
                break;
            case 0x07: // reset the device: factory settings
                factorySettings();
                answer(command, true);
                break;
            case 0x08: // history: one packet per stored session, then an empty end frame
                for (int i = 0; i < sessions.size(); i++) {
                    Session s = sessions.get(i);
                    notifyPhone(0, frame(0x01, 0x08, i, s.heartRate, s.mode, s.number >> 8, s.number,
                            s.minute, s.second, s.time >> 24, s.time >> 16, s.time >> 8, s.time));
                }
                notifyPhone(0, frame(0x01, 0x08));
                break;
            case 0x09: // reset data: 0 the sessions, 1 the sessions and the settings
                boolean knownType = length == 1 && (f[5] == 0 || f[5] == 1);
                if (knownType) {
                    sessions.clear();
                    if (f[5] == 1) factorySettings();
                }
                answer(command, knownType);
                break;
            case 0x10: // clock: 4 flag bytes, year (2), month, day, weekday, hour, minute, second
                if (length == 12) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(((f[9] & 0xff) << 8) | (f[10] & 0xff), f[11] - 1, f[12], f[14], f[15], f[16]);
                    setClock(calendar.getTimeInMillis() / 1000);
                }
                answer(command, length == 12);
                break;
            default:
                answer(command, false);
        }
    }

    private void factorySettings() {
        mode = MODE_FREE;
        countdownMinute = 1;
        countdownSecond = 0;
        countTarget = 100;
    }

    /**
     * The child skips `jumps` times, evenly over `seconds` seconds, at the given heart rate. Each
     * second the rope sends its live frame (mode, heart rate, count, elapsed minute and second). In
     * countdown mode the session ends when the countdown is up, in count mode when the count reaches
     * the target; jumps past that are not counted. The finished session is stored, with the rope's
     * clock at its start, when its last second has passed. Returns that session.
     */
    public Session jump(int jumps, int seconds, int heartRate) {
        int start = (int) clock();
        int countdown = countdownMinute * 60 + countdownSecond;
        int elapsed = 0, count = 0;
        while (elapsed < seconds
                && !(mode == MODE_COUNTDOWN && elapsed >= countdown)
                && !(mode == MODE_COUNT && count >= countTarget)) {
            elapsed++;
            count = (int) ((long) jumps * elapsed / seconds);
            if (mode == MODE_COUNT) count = Math.min(count, countTarget);
            notifyPhone(elapsed * 1000L, frame(0x01, 0x03, mode, heartRate, count >> 8, count, elapsed / 60, elapsed % 60));
        }
        Session session = new Session(heartRate, mode, count, elapsed / 60, elapsed % 60, start);
        air.postDelayed(() -> sessions.add(session), elapsed * 1000L);
        return session;
    }

    /** The rope's clock in epoch seconds; it runs with the phone's SystemClock. */
    private long clock() {
        return clockBase + (SystemClock.uptimeMillis() - clockSetAt) / 1000;
    }

    /** Sets the rope's clock, as a sync-time frame does. */
    public void setClock(long epochSeconds) {
        clockBase = epochSeconds;
        clockSetAt = SystemClock.uptimeMillis();
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    public int getCountdownMinute() {
        return countdownMinute;
    }

    public int getCountTarget() {
        return countTarget;
    }

    public List<Session> getSessions() {
        return Collections.unmodifiableList(sessions);
    }

    public boolean isConnected() {
        return link != null;
    }
}
