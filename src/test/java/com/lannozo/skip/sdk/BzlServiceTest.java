/*
 * Drives BzlService, as SkipManager binds it, against StandInRope on Robolectric's paused main
 * looper. There, idleFor advances virtual time, so scans, jump sessions and reconnects finish at
 * once and in a fixed order. setUp readies the phone through RopePhone and switches a rope on. It
 * sees the first service request return null, idles so the bind completes, then registers
 * connector. connector, the scan listener and the command callbacks append to the per-test lists
 * connectEvents, found and responses, and the tests assert on their printed form. In responses, 1
 * marks an accepted command and 2 a failed one.
 */
package com.lannozo.skip.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lannozo.skip.sdk.bean.ChangeModeNoticeData;
import com.lannozo.skip.sdk.bean.CountdownBean;
import com.lannozo.skip.sdk.bean.CountdownNumberBean;
import com.lannozo.skip.sdk.bean.DeviceBatteryBean;
import com.lannozo.skip.sdk.bean.HistoryDataBean;
import com.lannozo.skip.sdk.bean.MeasureData;
import com.lannozo.skip.sdk.bean.SearchResultBean;
import com.lannozo.skip.sdk.listener.BasicListener;
import com.lannozo.skip.sdk.listener.ConnectorListener;
import com.lannozo.skip.sdk.listener.SearchListener;
import com.obvera.commonutils.utils.SkipManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.rope.StandInRope;

/**
 * The rope SDK through BzlService as SkipManager binds it, against the stand-in rope.
 */
@RunWith(RobolectricTestRunner.class)
public class BzlServiceTest {
    /**
     * The address StandInRope advertises; scanAndConnect connects only to a device that reports
     * it.
     */
    private static final String MAC = "C4:7F:51:0A:00:01";

    private StandInRope rope;
    private BzlService service;
    private final List<String> connectEvents = new ArrayList<>();
    private final List<SearchResultBean> found = new ArrayList<>();
    private final List<Integer> responses = new ArrayList<>();

    private final ConnectorListener connector = new ConnectorListener() {
        @Override
        public void onConnect() {
            // Reading the MAC inside onConnect checks that the service already reports the
            // connected device by the time the listener fires.
            connectEvents.add("connect " + service.getConnectedBleMac());
        }

        @Override
        public void onDisconnect() {
            connectEvents.add("disconnect");
        }

        @Override
        public void onConnectFailed(int code) {
            connectEvents.add("failed " + code);
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        RopePhone.ready(app);
        rope = new StandInRope("SKIP-A1", MAC, -58);
        rope.switchOn();
        // The first call only starts binding, so no service comes back yet; the idleFor(0) that
        // follows lets the bind answer arrive on the main looper.
        assertNull(SkipManager.INSTANCE.getBzlService(app));
        idleFor(0);
        service = SkipManager.INSTANCE.getBzlService(app);
        service.addConnectListener(connector);
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock by the given seconds and runs every task due by then;
        // zero runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Scans as DeviceFragment does, connecting when the rope's MAC shows up. */
    private void scanAndConnect() {
        service.startScanBleDevice(new SearchListener() {
            @Override
            public void onDeviceFounded(SearchResultBean device) {
                found.add(device);
                // Any other device is only recorded. The scan keeps running after the connect, and
                // its end is reported later through onSearchStopped.
                if (MAC.equals(device.getAddress())) service.connectDevice(device.getAddress());
            }

            @Override
            public void onSearchStopped() {
                connectEvents.add("search stopped");
            }
        }, 10000, 1);
        // Idling once lets discovery, the connect and the onConnect callback all complete before
        // the caller asserts.
        idleFor(0);
    }

    @Test
    public void scanFindsTheRopeAndConnectReportsConnected() {
        scanAndConnect();

        assertEquals(1, found.size());
        assertEquals("SKIP-A1", found.get(0).getName());
        assertEquals(-58, found.get(0).getRssi());
        assertEquals("[connect " + MAC + "]", connectEvents.toString());
        assertTrue(service.getBleConnectState());
        assertEquals("SKIP-A1", service.getConnectedBleName());
        assertTrue(rope.isConnected());
        // Ten more seconds take the scan past its end, so the stop event follows the connect.
        idleFor(10);
        assertEquals("[connect " + MAC + ", search stopped]", connectEvents.toString());
    }

    @Test
    public void jumpSessionLiveDataAndHistoryArriveAsTheRopeComputedThem() {
        scanAndConnect();
        List<MeasureData> live = new ArrayList<>();
        service.setBasicListener(new BasicListener() {
            @Override
            public void onMeasureData(MeasureData measureData) {
                live.add(measureData);
            }

            @Override
            public void onChangeMode(ChangeModeNoticeData changeModeNoticeData) {
            }

            @Override
            public void onReset() {
            }
        });
        // The target of 50 and countdown mode are set before any jumping, and each answers 1 once
        // the looper idles.
        service.setCountdownNumberInfo(50, responses::add);
        service.setMode(YakConstantEnum.DEVICE_MODE_COUNT_DOWN, responses::add);
        idleFor(0);
        assertEquals("[1, 1]", responses.toString());

        // A start time whose low byte is 0x00: parseHistoryData must keep such records too.
        rope.setClock(0x65A1B200L);
        // Count mode with target 50: 80 jumps over 40 s reach it after 25 s, and the session ends.
        StandInRope.Session counted = rope.jump(80, 40, 132);
        // At 80 jumps in 40 s the rope makes 2 per second, so 50 is reached at 25 s; 25 live
        // samples mean one sample per second until then.
        idleFor(40);
        assertEquals(50, counted.number);
        assertEquals(25, live.size());
        // The last sample matches the stored session, so the count stops at the target rather than
        // reaching 80.
        MeasureData last = live.get(24);
        assertEquals(YakConstantEnum.DEVICE_MODE_COUNT_DOWN, last.getMode());
        assertEquals(132, last.getHeart());
        assertEquals(counted.number, last.getNumber());
        assertEquals(counted.minute, last.getMinute());
        assertEquals(counted.second, last.getSecond());

        service.setMode(YakConstantEnum.DEVICE_MODE_FREE, responses::add);
        idleFor(0);
        // Free mode has no target, so all 150 jumps count, and 75 s is stored as 1 minute 15
        // seconds.
        StandInRope.Session free = rope.jump(150, 75, 121);
        idleFor(75);

        List<HistoryDataBean> history = new ArrayList<>();
        // The callback receives the whole list at once. Records come back in session order, so
        // index i matches the rope's i-th stored session field by field.
        service.readHistoryData(history::addAll);
        idleFor(0);
        List<StandInRope.Session> stored = rope.getSessions();
        assertEquals(2, history.size());
        for (int i = 0; i < 2; i++) {
            StandInRope.Session s = stored.get(i);
            HistoryDataBean h = history.get(i);
            assertEquals(s.heartRate, h.getHeartRate());
            assertEquals(s.mode, h.getMode());
            assertEquals(s.number, h.getNumber());
            assertEquals(s.minute, h.getMinute());
            assertEquals(s.second, h.getSecond());
            assertEquals(s.time, h.getTime());
        }
        assertEquals(0x65A1B200, history.get(0).getTime());
        assertEquals(150, free.number);
        assertEquals(1, history.get(1).getMinute());
        assertEquals(15, history.get(1).getSecond());
    }

    @Test
    public void batteryAndCountdownSettingsRoundTrip() {
        scanAndConnect();
        rope.setBattery(63);
        List<Integer> battery = new ArrayList<>();
        // The battery read and both countdown writes are queued before one idle; the reads below
        // are issued only after the writes are acknowledged.
        service.getDeviceBatteryInfo(bean -> battery.add(bean.getBattery()));
        service.setCountdownInfo((byte) 2, (byte) 30, responses::add);
        service.setCountdownNumberInfo(300, responses::add);
        idleFor(0);
        List<String> settings = new ArrayList<>();
        service.getCountdownInfo(bean -> settings.add(bean.getCountdownMinute() + ":" + bean.getCountdownSecond()));
        service.getCountdownNumberInfo(bean -> settings.add("target " + bean.getCountdownNumber()));
        idleFor(0);

        assertEquals("[63]", battery.toString());
        assertEquals("[1, 1]", responses.toString());
        // Reading back gives 2:30 and a target of 300, the same values the rope holds.
        assertEquals("[2:30, target 300]", settings.toString());
        assertEquals(2, rope.getCountdownMinute());
        assertEquals(300, rope.getCountTarget());

        // A countdown the rope refuses (75 s) is reported as failed and leaves the setting.
        service.setCountdownInfo((byte) 0, (byte) 75, responses::add);
        service.getCountdownInfo(bean -> settings.add(bean.getCountdownMinute() + ":" + bean.getCountdownSecond()));
        idleFor(0);
        // The third code, 2, is the refused write, and the read after it still shows 2:30.
        assertEquals("[1, 1, 2]", responses.toString());
        assertEquals("[2:30, target 300, 2:30]", settings.toString());
    }

    @Test
    public void lostLinkIsReportedAndAutoReconnectRestoresItButNotAfterTheAppDisconnects() {
        scanAndConnect();
        // Auto-reconnect is armed for the rope's MAC before the link is broken.
        service.startAutoReconnect(MAC);

        rope.switchOff();
        // One second is enough for the lost link to reach onDisconnect; the service then reports
        // no connection and no MAC.
        idleFor(1);
        assertEquals("[connect " + MAC + ", disconnect]", connectEvents.toString());
        assertFalse(service.getBleConnectState());
        assertNull(service.getConnectedBleMac());
        rope.switchOn();
        // Within five seconds of the rope coming back, auto-reconnect connects again without any
        // new scan from the test.
        idleFor(5);
        assertEquals("[connect " + MAC + ", disconnect, connect " + MAC + "]", connectEvents.toString());
        assertTrue(rope.isConnected());

        service.disConnectDevice();
        // After the app's own disconnect, a full minute passes with no further connect, so
        // auto-reconnect stays off. The search stopped entry comes from the scan begun in
        // scanAndConnect, the only listener that records it.
        idleFor(60);
        assertEquals("[connect " + MAC + ", disconnect, connect " + MAC + ", disconnect, search stopped]",
                connectEvents.toString());
        assertFalse(rope.isConnected());
        // Commands without a connection fail at once.
        service.setMode(YakConstantEnum.DEVICE_MODE_FREE, responses::add);
        // No idle comes before this check, so the failure code is delivered during the call
        // itself.
        assertEquals("[2]", responses.toString());
    }
}
