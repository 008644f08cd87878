/*
 * Drives MainActivity under Robolectric, with the harness's fresh settings and stored password
 * "12.345". Tests check the permission requests made at start, where each button leads, and the
 * open-button path. That path runs from a BLE scan through the connection and the written 20-byte
 * frame to the board's reply. GateBoard plays the board, and the main looper is advanced by hand.
 * The waits after connect (600 ms) and after a click (2.5 s, 3 s) therefore decide which of the
 * app's delayed steps have run when an assertion looks.
 */
package net.renmebex.auto_door;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHarness {

    /**
     * setup() runs create, start and resume; idling the main looper then runs the tasks those
     * posted, so the start-up requests are recorded before a test looks.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startWithPermissionsGrantedRequestsSystemPermissionsAndBluetooth() {
        // With all three granted, the last recorded permission request comes from
        // RequreSystemPermisson(), not from the missing-permission path tested next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MainActivity activity = launch();

        assertNotNull(activity.findViewById(R.id.settingmenu));
        assertNotNull(activity.findViewById(R.id.vds_open_button));
        assertNotNull(activity.findViewById(R.id.vds_power_on_off));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadow.getNextStartedActivityForResult().intent.getAction());
        // RequreSystemPermisson() asks with its own request code.
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);
    }

    @Test
    public void startWithPermissionMissingReportsItDenied() {
        // Background location is left ungranted, so the check asks for exactly that one
        // permission, as the next assertion shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launch();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, request.requestedPermissions);
        // -1 is PackageManager.PERMISSION_DENIED; the result is fed back by hand so that the
        // denial branch runs.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\ud604\uc7ac \uad8c\ud55c"));
        // The last recorded request still has the code first asked with, so no request with
        // another code has been made since.
        assertEquals(request.requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void settingsButtonOpensSetting() {
        MainActivity activity = launch();
        activity.findViewById(R.id.settingmenu).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Setting.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void powerButtonFinishes() {
        MainActivity activity = launch();
        activity.findViewById(R.id.vds_power_on_off).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openButtonOpensTheGate() {
        MainActivity activity = launch();
        GateBoard board = new GateBoard(activity, "4200");
        ImageButton open = activity.findViewById(R.id.vds_open_button);

        // A raw ACTION_DOWN, not a click, is what swaps the button to its pressed image.
        open.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(R.drawable.m_06_openbutton_over, shadowOf(open.getDrawable()).getCreatedFromResId());
        open.performClick();
        // The click starts a BLE scan; once the board advertises, the app stops scanning and opens
        // a GATT, which connect() then accepts.
        assertTrue(board.scanning());
        board.advertise();
        assertFalse(board.scanning());
        BluetoothGatt gatt = board.connect();
        // 600 ms lets the app discover the service and write its frame to FFE1 before the frame is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        byte[] frame = board.written(gatt);
        // With the harness password "12.345", bytes 6-8 carry "345", the part after the dot, and
        // bytes 9-10 read "12".
        assertEquals(20, frame.length);
        assertEquals("12", new String(frame, 9, 2));
        assertEquals("345", new String(frame, 6, 3));

        // The reply's sensitivity digit '2' ends up stored as door_open_sen 2.
        board.answer(gatt, GateBoard.reply("345".getBytes(), "GD", '2'));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown("\uc5f4\ub838\uc2b5\ub2c8\ub2e4."));
        assertEquals(2, basic().getInt("door_open_sen", 0));

        // Three more seconds pass the 2.5 s in which the no-board test below sees this same toast,
        // so its absence shows that an answer stops that failure path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shown("\uc790\ub3d9\ubb38\uacfc \uc5f0\uacb0 \ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4."));
    }

    /** Presses the open button with the given stored password; returns the frame written. */
    private byte[] openFrame(MainActivity activity, GateBoard board, String password) {
        // Each call reuses one board: connect() accepts the newest GATT, and the reply lets the
        // app finish before the next press.
        basic().edit().putString("ipaddress", password).commit();
        activity.findViewById(R.id.vds_open_button).performClick();
        board.advertise();
        BluetoothGatt gatt = board.connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        byte[] frame = board.written(gatt);
        board.answer(gatt, GateBoard.reply("000".getBytes(), "GD", '3'));
        return frame;
    }

    @Test
    public void frameCarriesStxEtxAndTheChecksumWithItsSubstitutes() {
        MainActivity activity = launch();
        GateBoard board = new GateBoard(activity, "4200");
        byte[] frame = openFrame(activity, board, "12.345");
        // STX is at byte 0 and ETX at byte 18; byte 19 is the XOR of bytes 0-18 plus 0x46, cut to
        // a byte.
        assertEquals(2, frame[0]);
        assertEquals(3, frame[18]);
        int xor = 0;
        for (int i = 0; i < 19; i++) xor ^= frame[i];
        assertEquals((byte) (xor + 0x46), frame[19]);
        // These serials make XOR + 0x46 come out as STX or ETX, which the checksum must not be.
        assertEquals(0x39, openFrame(activity, board, "12.04\u00e0")[19]);
        assertEquals(0x66, openFrame(activity, board, "12.05\u00e0")[19]);
    }

    @Test
    public void openButtonWithoutAPasswordWritesNothing() {
        // With no stored password the app still scans and connects but writes nothing, so the
        // latest written bytes stay null.
        basic().edit().remove("ipaddress").commit();
        MainActivity activity = launch();
        GateBoard board = new GateBoard(activity, "4200");
        activity.findViewById(R.id.vds_open_button).performClick();
        board.advertise();
        BluetoothGatt gatt = board.connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(board.written(gatt));
    }

    @Test
    public void openButtonWithoutBoardShowsTheError() {
        MainActivity activity = launch();
        GateBoard board = new GateBoard(activity, "4200");
        activity.findViewById(R.id.vds_open_button).performClick();
        // Nothing advertises: within 2.5 s the app has stopped its scan and shown the toast that
        // the open test checks is absent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        assertFalse(board.scanning());
        assertTrue(shown("\uc790\ub3d9\ubb38\uacfc \uc5f0\uacb0 \ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4."));
    }
}
