package com.lannozo.skip.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;

import com.obvera.commonutils.utils.SkipManager;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: readies the Robolectric phone for the rope SDK, before a test places a rope
 * (standin.rope.StandInRope) and opens a screen.
 */
public final class RopePhone {
    private RopePhone() {
    }

    /**
     * Forgets the SDK state an earlier test left in statics (Robolectric gives each test a new
     * application but keeps the app's statics), grants the permissions BzlService checks, turns
     * Bluetooth on, and lets bindService hand out a new BzlService (Robolectric binds no service by
     * itself). SkipManager then binds it on its first call, answering once the main looper idles.
     */
    public static void ready(Application app) {
        ReflectionHelpers.setStaticField(BzlOperateManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SkipManager.class, "bzlService", null);
        ReflectionHelpers.setStaticField(SkipManager.class, "isBinding", false);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent intent = new Intent(app, BzlService.class);
        BzlService service = Robolectric.setupService(BzlService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BzlService.class), service.onBind(intent));
    }
}
