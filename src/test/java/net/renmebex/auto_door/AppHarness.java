package net.renmebex.auto_door;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stored settings, GPS fixes, the clock and the toasts shown. */
abstract class AppHarness {
    static final double GATE_LATITUDE = 37.5;
    static final double GATE_LONGITUDE = 127.0;
    /** Degrees of latitude in one metre, near enough for the distance bands. */
    static final double METRE = 1 / 111_000.0;

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // The app reads System.currentTimeMillis(), which follows the test clock: start it at a
        // wall-clock time, as on a phone, not at Robolectric's boot time of 100 ms.
        SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
        Setting.Location_save = false;
        Setting.Location_save2 = false;
        Setting.bleScanerRun = false;
        Setting.bleScanStop = false;
        Setting.Sening_value_change_fl = false;
        Setting.economy_on_off = false;
        BleScanTcpAndBleOpen.ble_scan_auto = false;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        basic().edit().putString("ipaddress", "12.345").commit();
    }

    android.content.SharedPreferences basic() {
        return app.getSharedPreferences("basic_config_data", Context.MODE_PRIVATE);
    }

    android.content.SharedPreferences operation() {
        return app.getSharedPreferences("operation_config_data", Context.MODE_PRIVATE);
    }

    void storeGate() {
        operation().edit().putFloat("coordinates_x", (float) GATE_LONGITUDE)
                .putFloat("coordinates_y", (float) GATE_LATITUDE).commit();
    }

    /** Starts the service from the intent an activity asked for, as Android would. */
    ServiceController<BleScanTcpAndBleOpen> startService(Intent intent) {
        ServiceController<BleScanTcpAndBleOpen> service =
                Robolectric.buildService(BleScanTcpAndBleOpen.class, intent).create().startCommand(0, 1);
        idle();
        return service;
    }

    ServiceController<BleScanTcpAndBleOpen> startService() {
        return startService(new Intent(app, BleScanTcpAndBleOpen.class));
    }

    /** A GPS fix the given number of metres north of the gate, 3 s after the last one. */
    void fix(double metresFromGate) {
        idleFor(3000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(GATE_LATITUDE + metresFromGate * METRE);
        location.setLongitude(GATE_LONGITUDE);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** Fixes beyond ExitRange (300 m), moving 200 m between fixes. */
    void farFixes(int count) {
        for (int i = 0; i < count; i++) fix(i % 2 == 0 ? 500 : 700);
    }

    int locationListeners() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        return shadowOf(manager).getLocationUpdateListeners().size();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the app's styled toasts shown so far. */
    List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (toast.getView() instanceof TextView) texts.add(((TextView) toast.getView()).getText().toString());
        }
        return texts;
    }

    boolean shown(String part) {
        for (String text : toasts()) {
            if (text.contains(part)) return true;
        }
        return false;
    }
}
