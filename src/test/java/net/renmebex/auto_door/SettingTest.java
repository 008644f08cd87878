/*
 * Drives the Setting screen and the BleScanTcpAndBleOpen service it starts. Some tests only check
 * what the screen stores and shows. Others save a password or long-press the sensitivity, take the
 * service-start intent Setting recorded and run it through AppHarness.startService. They then feed
 * the service a GPS fix at the gate, a GateBoard advertisement, a connection and a reply. The
 * static Setting flags, reset by the harness before each test, carry state between screen and
 * service, and the setup tests end by checking through stoppedItself() that the service was
 * stopped.
 */
package net.renmebex.auto_door;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppHarness {
    /**
     * Text of the setupState label once gate coordinates are stored; before that the label shows
     * another text, as openShowsTheStoredSettings checks.
     */
    static final String SETUP_DONE = "\ud658\uacbd\uc124\uc815 \uc644\ub8cc\uc0c1\ud0dc";
    /**
     * Toast the service shows after the board accepts the saved password.
     */
    static final String GATE_OPENED = "\uac8c\uc774\ud2b8\uac00 \uc5f4\ub838\uc2b5\ub2c8\ub2e4.";

    private Setting open() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        idle();
        return setting;
    }

    /**
     * Resource id that the button's current drawable was created from, which tells which image the
     * button shows.
     */
    private int imageOf(Setting setting, int id) {
        return shadowOf(((ImageButton) setting.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Saves the password on the Setting screen and starts the service it asks for. */
    private ServiceController<BleScanTcpAndBleOpen> saveGatePassword(String password) {
        // Saving must record a start of the service; that recorded intent itself is run, so the
        // service gets exactly what Setting sent.
        Setting setting = open();
        ((EditText) setting.findViewById(R.id.BleName)).setText(password);
        setting.findViewById(R.id.vds_button_save).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BleScanTcpAndBleOpen.class.getName(), started.getComponent().getClassName());
        return startService(started);
    }

    /**
     * The clock moves between down and up, so callbacks delayed from ACTION_DOWN can fire: 2100 ms
     * sends the sensitivity, 1000 ms does not.
     */
    private void longPress(View view, long millis) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idleFor(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Takes the next recorded service stop, so each call consumes one; null means none was
     * recorded.
     */
    private boolean stoppedItself() {
        Intent stopped = shadowOf(app).getNextStoppedService();
        return stopped != null && stopped.getComponent().getClassName().equals(BleScanTcpAndBleOpen.class.getName());
    }

    @Test
    public void openShowsTheStoredSettings() {
        // Economy is on and sensitivity 2 is stored, but no coordinates yet, so the first screen
        // shows the not-done label.
        basic().edit().putBoolean("economy", true).putInt("door_open_sen", 2).commit();
        Setting before = open();
        assertEquals("\ud658\uacbd\uc124\uc815 \ubbf8\uc644\ub8cc\uc0c1\ud0dc", ((TextView) before.findViewById(R.id.setupState)).getText());

        storeGate();
        Setting setting = open();
        assertEquals("12.345", ((EditText) setting.findViewById(R.id.BleName)).getText().toString());
        Spinner spinner = setting.findViewById(R.id.spinner2);
        // The spinner position equals the stored door_open_sen, here 2 of its 4 entries.
        assertEquals(4, spinner.getCount());
        assertEquals(2, spinner.getSelectedItemPosition());
        assertTrue(((CheckBox) setting.findViewById(R.id.checkBox1)).isChecked());
        // bootautoscanstart is unset, so the scan switch shows its stopped image.
        assertEquals(R.drawable.switch_button_stop, imageOf(setting, R.id.ScanStateButton));
        // The label reports the API level the tests run at, 35 here.
        assertTrue(((TextView) setting.findViewById(R.id.AndVersion)).getText().toString().startsWith("Android API Level 35."));
        assertEquals(SETUP_DONE, ((TextView) setting.findViewById(R.id.setupState)).getText());
    }

    @Test
    public void choosingASensitivityStoresIt() {
        Setting setting = open();
        ((Spinner) setting.findViewById(R.id.spinner2)).setSelection(1);
        // Selecting position 1 stores 1 both in preferences and in the static
        // Setting.Ble_Door_open_sen.
        idle();
        assertEquals(1, basic().getInt("door_open_sen", 0));
        assertEquals(1, Setting.Ble_Door_open_sen);
    }

    @Test
    public void savingThePasswordSetsTheGateUp() {
        ServiceController<BleScanTcpAndBleOpen> service = saveGatePassword("12.678");
        assertEquals("12.678", basic().getString("ipaddress", ""));
        // A password with a dot, "12.678", brings up a dialog; the dotless one in the next test
        // does not.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        GateBoard board = new GateBoard(service.get(), "4200");
        board.advertise();
        // The fix is 0 m from the gate, and the service stores it as the gate position, so the
        // stored latitude equals the gate's.
        fix(0);
        assertEquals((float) GATE_LATITUDE, operation().getFloat("coordinates_y", 0), 0);
        BluetoothGatt gatt = board.connect();
        // Bytes 9-10 read "53" here, while the open button's frame, with the same "12." prefix,
        // reads "12" and the sensitivity frame reads "15". Those bytes therefore follow the
        // request, not the password.
        idleFor(400);
        assertEquals("53", new String(board.written(gatt), 9, 2));

        board.answer(gatt, GateBoard.reply("678".getBytes(), "GD", '3'));
        // Within 5 s of the answer the service shows the success toast and stops; Setting then
        // shows the done label because the coordinates were stored at the fix.
        idleFor(5000);
        assertTrue(shown(GATE_OPENED));
        assertTrue(stoppedItself());
        assertEquals(SETUP_DONE, ((TextView) open().findViewById(R.id.setupState)).getText());
    }

    @Test
    public void wrongPasswordStopsTheSetup() {
        // Without a dot there is no dialog but a toast instead, and the service still runs the
        // setup.
        ServiceController<BleScanTcpAndBleOpen> service = saveGatePassword("12345678");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shown("\uac8c\uc774\ud2b8\ub97c \uc5f4\uaca0\uc2b5\ub2c8\ub2e4"));
        GateBoard board = new GateBoard(service.get(), "4200");
        board.advertise();
        fix(0);
        BluetoothGatt gatt = board.connect();
        idleFor(400);

        // Status NG in the reply makes the service report a wrong password, stop, and clear
        // bootautoscanstart.
        board.answer(gatt, GateBoard.reply("456".getBytes(), "NG", '3'));
        idle();
        assertTrue(shown("\ube44\ubc00\ubc88\ud638\uac00 \ud2c0\ub9bd\ub2c8\ub2e4"));
        assertTrue(stoppedItself());
        assertFalse(basic().getBoolean("bootautoscanstart", true));
    }

    @Test
    public void setupGivesUpWhenTheBoardStaysSilentForFiveRounds() {
        ServiceController<BleScanTcpAndBleOpen> service = saveGatePassword("12.345");
        GateBoard board = new GateBoard(service.get(), "4200");
        board.advertise();
        fix(0);
        board.connect();
        idleFor(400);
        // In each round the board is connected again 1 s after the last connection and stays
        // silent for 400 ms; five silent rounds run in all.
        for (int round = 1; round < 5; round++) {
            idleFor(1000);
            board.connect();
            idleFor(400);
        }
        // One more second after the fifth silent round brings the give-up toast, clears
        // Location_save2 and stops the service.
        idleFor(1000);
        assertTrue(shown("\ube44\ubc00\ubc88\ud638 \ubc0f \uac8c\uc774\ud2b8 \uc55e\uc778\uc9c0"));
        assertFalse(Setting.Location_save2);
        assertTrue(stoppedItself());
    }

    @Test
    public void setupWithoutAnswerStopsAfterElevenSeconds() {
        ServiceController<BleScanTcpAndBleOpen> service = saveGatePassword("12.345");
        GateBoard board = new GateBoard(service.get(), "4200");
        // No advertisement: the fix at the gate starts a scan that never sees the board.
        fix(0);
        assertTrue(board.scanning());
        idleFor(10_000);
        // The service is still running 10 s after the fix and stopped by 15 s.
        assertNull(shadowOf(app).getNextStoppedService());
        idleFor(5_000);
        assertTrue(shown("\uc751\ub2f5\uc774 \uc5c6\uc2b5\ub2c8\ub2e4"));
        assertTrue(stoppedItself());
    }

    @Test
    public void scanSwitchStartsAndStopsTheService() {
        Setting setting = open();
        View scanSwitch = setting.findViewById(R.id.ScanStateButton);
        // The first click starts the service, stores bootautoscanstart true and swaps to the run
        // image; the second click reverses all three and stops the service.
        scanSwitch.performClick();
        idle();
        assertEquals(BleScanTcpAndBleOpen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(basic().getBoolean("bootautoscanstart", false));
        assertEquals(R.drawable.switch_button_run, imageOf(setting, R.id.ScanStateButton));
        assertTrue(shown("\uc790\ub3d9\uc778\uc2dd\uc774 \uc2e4\ud589 \ub418\uc5c8\uc2b5\ub2c8\ub2e4."));

        scanSwitch.performClick();
        idle();
        assertTrue(stoppedItself());
        assertFalse(basic().getBoolean("bootautoscanstart", true));
        assertEquals(R.drawable.switch_button_stop, imageOf(setting, R.id.ScanStateButton));
        assertTrue(shown("\uc790\ub3d9 \uc778\uc2dd\uc774 \uc885\ub8cc \ub418\uc5c8\uc2b5\ub2c8\ub2e4"));
    }

    @Test
    public void longPressSendsTheSensitivity() {
        // Gate coordinates are stored first, and the spinner is set to 2, the digit the frame
        // later carries.
        storeGate();
        Setting setting = open();
        ((Spinner) setting.findViewById(R.id.spinner2)).setSelection(2);
        idle();
        longPress(setting.findViewById(R.id.Sening_value), 2100);
        // The long press sets both operation flags and records a start of the service, which the
        // next line runs.
        assertTrue(operation().getBoolean("visible_toastmessage", false));
        assertTrue(operation().getBoolean("play_vibrator", false));
        ServiceController<BleScanTcpAndBleOpen> service = startService(shadowOf(app).getNextStartedService());

        GateBoard board = new GateBoard(service.get(), "4200");
        board.advertise();
        fix(0);
        BluetoothGatt gatt = board.connect();
        idleFor(400);
        byte[] frame = board.written(gatt);
        // In the sensitivity frame, bytes 9-10 read "15" and byte 15 holds the chosen digit '2'.
        assertEquals("15", new String(frame, 9, 2));
        assertEquals('2', frame[15]);

        board.answer(gatt, GateBoard.reply("345".getBytes(), "GD", '2'));
        // Within 5 s of the reply the service shows its completion toast and stops.
        idleFor(5000);
        assertTrue(shown("\uc5f4\ub9bc\uac10\ub3c4 \uc124\uc815\uc774 \uc644\ub8cc \ub418\uc5c8\uc2b5\ub2c8\ub2e4"));
        assertTrue(stoppedItself());
    }

    @Test
    public void shortPressSendsNothing() {
        Setting setting = open();
        // 1000 ms is too short: no service start is recorded and Sening_value_change_fl stays
        // false.
        longPress(setting.findViewById(R.id.Sening_value), 1000);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(Setting.Sening_value_change_fl);
    }

    @Test
    public void economyBoxStoresTheMode() {
        Setting setting = open();
        // Each click flips both the stored economy flag and Setting.economy_on_off.
        setting.findViewById(R.id.checkBox1).performClick();
        assertTrue(basic().getBoolean("economy", false));
        assertTrue(Setting.economy_on_off);
        setting.findViewById(R.id.checkBox1).performClick();
        assertFalse(basic().getBoolean("economy", true));
        assertFalse(Setting.economy_on_off);
    }

    @Test
    public void privacyPolicyOpensTheBrowser() {
        Setting setting = open();
        setting.findViewById(R.id.per_inform).performClick();
        // The privacy button finishes the screen and opens an http page with ACTION_VIEW.
        assertTrue(setting.isFinishing());
        Intent browser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http", browser.getData().getScheme());
    }

    @Test
    public void cancelFinishesTheScreen() {
        Setting setting = open();
        ImageButton cancel = setting.findViewById(R.id.vds_button_cancle);
        // ACTION_DOWN alone swaps in the pressed cancel image; the click then finishes the screen.
        cancel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(R.drawable.s_13_cancel_over, imageOf(setting, R.id.vds_button_cancle));
        cancel.performClick();
        assertTrue(setting.isFinishing());
    }
}
