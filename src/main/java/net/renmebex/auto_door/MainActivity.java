/*
 * Sends a 20-byte command frame from makeCommand to a BLE device found by scanning, and also by
 * TCP to an I/O board. The open button starts a scan filtered on a service UUID built from the
 * stored ble_uuid. The first result is connected, its services discovered, notifications enabled
 * on one characteristic, and the frame written to it. The 14-byte notification that answers
 * decides the feedback and a saved door value; then the link is closed and wCheckBleScan re-armed.
 * The TCP methods send frames from writer threads, parse replies in reader threads and pass them
 * through ShareDataHandler into the operation preferences.
 */
package net.renmebex.auto_door;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BLE state lives in bluetoothMember and TCP exchange state in ShareDataHandler. Both are instance
 * fields that outlive a single exchange, so each flow starts from whatever the previous one left
 * there, such as the last frames stored by the send methods or the last accepted reply.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set to the application context in onCreate and null before that.
     */
    public Context AppContext = null;

    /**
     * Slice of the stored address taken by the GATT command step just before each write and passed
     * to makeCommand as the frame's serial field; it is overwritten on every write.
     */
    private byte[] serial_byte;

    //Tcp, Modbus
    private boolean wInitInputStreamReadThreadWhileExit = true;
    private boolean wMainInputStreamReadThreadWhileExit = true;

    /**
     * One shared holder for the last open frame, the last state-read frame and the last accepted
     * reply. The send methods fill the first two before their writer threads start, and the reader
     * threads compare reply serial bytes against them before filling the third.
     */
    private ShareHandlerOpenCommandReturnInputStream ShareDataHandler = new ShareHandlerOpenCommandReturnInputStream();

    /**
     * Counter behind makeSerialNumber. It starts at 0 and, after the first call, cycles through 1
     * to 900, as traced in that method.
     */
    public int SerialNumberCount = 0;

    /**
     * Two-byte command codes that makeCommand copies into positions 9 and 10 of a frame. The BLE
     * command step and manualTCPOpen send wOpenCommand, and both TCP methods send
     * wReadStateCommand for the state read.
     */
    private final byte[] wOpenCommand = {0x31, 0x32};
    private final byte[] wReadStateCommand = {0x31, 0x35};
    private final byte[] wReadStateCommandNoSet = {0x35, 0x31};

    final String PermissionYes = "10";
    final String PermissionNo = "20";

    /**
     * Keys for the certification-server reply: the top-level array and the two fields read from
     * each of its elements. TAG_JSON is also the substring that tells a found result apart from
     * the other replies in getCheckValueMysqlDbPhoneNumber.
     */
    private static final String TAG_JSON = "founddata";
    private static final String TAG_PHONENUMBER = "phonenumber";
    private static final String TAG_USERPERMISSION = "userpermission";

    /**
     * Request code passed with the platform permission request in RequreSystemPermisson.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 100;
    private static final int GPS_ENABLE_REQUEST_CODE = 2001;

    /**
     * The three parts joined form the 128-bit service UUID, with the middle four hex digits taken
     * from the stored ble_uuid. For example, "FFFF" gives 0000FFFF-0000-1000-8000-00805F9B34FB,
     * the standard Bluetooth base-UUID form of a 16-bit id. wServiceUUID02 is overwritten at every
     * scan start, and the GATT command step reuses it, so both steps must see the same value.
     */
    public final String wServiceUUID01 = "0000";
    public String wServiceUUID02 = "FFFF";
    public final String wServiceUUID03 = "-0000-1000-8000-00805F9B34FB";

    /**
     * Characteristic on that service that gets notifications enabled and receives the command
     * frame.
     */
    public final String wCharacteristicUUIDTX = "0000FFE1-0000-1000-8000-00805F9B34FB";

    /**
     * Holds the adapter, scanner, GATT handle and scan filters. Every GATT callback that stores a
     * handle overwrites it, and each close path sets it back to null.
     */
    BluetoothMember bluetoothMember = new BluetoothMember();

    private ScanSettings wBleScanSettings = null;

    /**
     * Base delay in milliseconds. SyncDelay uses it after a connect and after a write, and five
     * times it (2500 ms) is the scan timeout.
     */
    private final int BleSyncDelayTime500 = 500;

    /**
     * Request code for the system dialog that asks to turn Bluetooth on.
     */
    private final int ACTION_ENABLE_BT = 101;


    /**
     * Gate that lets only the first scan result after a scan start lead to a connection.
     * onScanResult clears it. Every scan start, a disconnect, and the end of notification handling
     * set it again.
     */
    private boolean wCheckBleScan = true;
    /**
     * Set when a scan starts; the 2500 ms timeout reads it to decide whether to report failure.
     */
    private boolean mScanning = false;
    /**
     * Bound to the thread that constructs the activity, so the scan timeout and the pre-5.0
     * delayed connect run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Pause after starting each writer thread. The writer threads are never joined, so this pause
     * is what keeps the open frame ahead of the state-read frame on the same stream.
     */
    final int wCommandSendDelayTime = 400;

    // Closes any open GATT connection and restarts the BLE scan
    private Handler PollingTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Drops any further queued what-0 messages so that several triggers in a row collapse
            // into one reconnect cycle.
            removeMessages(0);

            if(bluetoothMember.wGatt != null) {
                bluetoothMember.wGatt.close();
                disconnect();
                bluetoothMember.wGatt = null;
            }
            wCheckBleScan = true;
            // The gate is re-armed before the scan starts so the first result of the new scan can
            // connect.
            BleScanLeDevice(true);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //Activity started.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        AppContext = getApplicationContext();

        // Permissions are asked for through TedPermission first; only when it reports a grant does
        // RequreSystemPermisson issue the platform request as well. The ArrayList denial overload
        // shows a short toast with the refused permission names appended.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

                RequreSystemPermisson();
            }

            public void onPermissionDenied(ArrayList<String> deniedPermissionList) {
                Toast.makeText(MainActivity.this, "\uad8c\ud55c \uac70\ubd80\n" + deniedPermissionList.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {

            }

        };

        // From Android 10, background location is a separate permission, so it is added to the
        // list; the rationale and denial texts are the same in both branches.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            TedPermission.with(MainActivity.this)
                    .setPermissionListener(permissionListener)
                    .setRationaleMessage("\uc774 \uc571\uc740 \uc571\uc774 \uc885\ub8cc\ub418\uc5c8\uac70\ub098 \uc0ac\uc6a9 \uc911\uc774 \uc544\ub2d0 \ub54c\ub3c4 \uc704\uce58 \ub370\uc774\ud130\ub97c \uc218\uc9d1\ud558\uc5ec \uc8fc\ucc28\uc7a5 \uc790\ub3d9\uc73c\ub85c \ub4e4\uc5b4\uac00\uae30 \uae30\ub2a5\uc744 \uc0ac\uc6a9 \uc124\uc815\ud569\ub2c8\ub2e4.  \uc0ac\uc6a9\uc790\uac00 \uc704\uce58\uc815\ubcf4\uc640 \uc804\ud654\ubc88\ud638\ub97c \ud5c8\uc6a9\ud558\ubbc0\ub85c\uc368 \uc0ac\uc6a9\uac00\ub2a5\ud55c \ud504\ub85c\uadf8\ub7a8 \uc785\ub2c8\ub2e4. \ud504\ub85c\uadf8\ub7a8\uc758 \ubc31\uadf8\ub77c\uc6b4\ub4dc\uc5d0\uc11c \uc704\uce58\uc5d0 \uc5d1\uc138\uc2a4\ud574\uc11c \ub3d9\uc791\ud558\uac8c \ub429\ub2c8\ub2e4")
                    .setDeniedMessage("\ud604\uc7ac \uad8c\ud55c\uc744 \uac70\ubd80\ud55c \uc0c1\ud0dc \uc785\ub2c8\ub2e4...\n\ud558\uc9c0\ub9cc [\uc124\uc815] > [\uad8c\ud55c] \uc5d0\uc11c \uad8c\ud55c\uc744 \ud5c8\uc6a9\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.")
                    .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    .check();
        } else {

            TedPermission.with(MainActivity.this)
                    .setPermissionListener(permissionListener)
                    .setRationaleMessage("\uc774 \uc571\uc740 \uc571\uc774 \uc885\ub8cc\ub418\uc5c8\uac70\ub098 \uc0ac\uc6a9 \uc911\uc774 \uc544\ub2d0 \ub54c\ub3c4 \uc704\uce58 \ub370\uc774\ud130\ub97c \uc218\uc9d1\ud558\uc5ec \uc8fc\ucc28\uc7a5 \uc790\ub3d9\uc73c\ub85c \ub4e4\uc5b4\uac00\uae30 \uae30\ub2a5\uc744 \uc0ac\uc6a9 \uc124\uc815\ud569\ub2c8\ub2e4.  \uc0ac\uc6a9\uc790\uac00 \uc704\uce58\uc815\ubcf4\uc640 \uc804\ud654\ubc88\ud638\ub97c \ud5c8\uc6a9\ud558\ubbc0\ub85c\uc368 \uc0ac\uc6a9\uac00\ub2a5\ud55c \ud504\ub85c\uadf8\ub7a8 \uc785\ub2c8\ub2e4. \ud504\ub85c\uadf8\ub7a8\uc758 \ubc31\uadf8\ub77c\uc6b4\ub4dc\uc5d0\uc11c \uc704\uce58\uc5d0 \uc5d1\uc138\uc2a4\ud574\uc11c \ub3d9\uc791\ud558\uac8c \ub429\ub2c8\ub2e4")
                    .setDeniedMessage("\ud604\uc7ac \uad8c\ud55c\uc744 \uac70\ubd80\ud55c \uc0c1\ud0dc \uc785\ub2c8\ub2e4...\n\ud558\uc9c0\ub9cc [\uc124\uc815] > [\uad8c\ud55c] \uc5d0\uc11c \uad8c\ud55c\uc744 \ud5c8\uc6a9\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.")
                    .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION)
                    .check();
        }

        final ImageButton settingButton = findViewById(R.id.settingmenu);
        final ImageButton OpenButton = findViewById(R.id.vds_open_button);
        final ImageButton powerButton = findViewById(R.id.vds_power_on_off);

        BluetoothManager BtManager = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
        bluetoothMember.wBluetoothAdapter = BtManager.getAdapter();
        // If the adapter is off, the system enable dialog is started with request code 101, and
        // onCreate continues without waiting for the answer.
        if(!bluetoothMember.wBluetoothAdapter.isEnabled()) {

            Intent enableIotent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIotent, ACTION_ENABLE_BT);
        }

        BasicConfigData basicConfigData =  readBasicConfigData();
        OperationConfigData operationConfigData = readOperationConfigData();

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Setting.class);
                startActivity(intent);
            }
        });

        OpenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    vibratorNotification(NOTI_BUTTON_CLICK);
                    gateOpenProcess();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Shows the pressed image on down and restores it on up. Returning false leaves the event
        // unconsumed, so the click listener above still receives the tap. ACTION_UP falls through
        // to default, which only breaks.
        OpenButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        OpenButton.setImageResource(R.drawable.m_06_openbutton_over);
                        break;

                    case MotionEvent.ACTION_UP:
                        OpenButton.setImageResource(R.drawable.m_06_openbutton);

                    default:
                        break;
                }
                return false;
            }
        });

        // Gives the short click pulse and then closes the activity.
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibratorNotification(NOTI_BUTTON_CLICK);
                finish();
            }
        });
    }

    /**
     * Issues the platform request with code 100. The three-permission list, including background
     * location, is used only on Android 10 and later while READ_PHONE_STATE is still missing.
     * Otherwise, including on Android 10 once phone state is granted, the two-permission list is
     * requested.
     */
    private void RequreSystemPermisson() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * Refreshes the adapter reference from the system service and starts a filtered scan.
     * Everything after that is driven by the scan and GATT callbacks.
     */
    private void gateOpenProcess()  throws IOException, InterruptedException {

        BasicConfigData basicConfigData =  readBasicConfigData();
        OperationConfigData operationConfigData = readOperationConfigData();

        BluetoothManager BtManager = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
        bluetoothMember.wBluetoothAdapter = BtManager.getAdapter();

        BleScanLeDevice(true);
    }

    /**
     * Runs the TCP exchange synchronously on the calling thread. It makes a 500 ms probe
     * connection, pauses 300 ms, opens a real connection with a 3 s timeout, and sends the open
     * frame and a state-read frame with a 400 ms pause after each. It then joins the reader and
     * closes the socket. No network, a failed probe or a failed connection each fall back to a BLE
     * scan.
     */
    private void manualTCPOpen(String wipaddress, int wportnum) {

        SocketPingTest wPingTest;
        openSocketAtIoBoard wSocketAtIoBoard;
        CloseTcpSocketAtIoBoard wCloseTcpSocketAtIoBoard;

        if(checkNetworkState() == true) {

            wPingTest = new SocketPingTest(wipaddress, wportnum);
            try {
                wPingTest.start();
                wPingTest.join();
                // Adds 300 ms after the probe socket has been closed and before the real
                // connection is attempted.
                Thread.sleep(300);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(wPingTest.wPingSocketOpenSucess == true) {

                wSocketAtIoBoard = new openSocketAtIoBoard(wipaddress, wportnum);
                try {
                    wSocketAtIoBoard.start();
                    wSocketAtIoBoard.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(wSocketAtIoBoard.cSocketSucess == true) {

                    // The reader starts before either frame is sent. It stops after the first
                    // 19-length reply or at end of stream, and the join below waits for that, so a
                    // board that never sends such a reply keeps this method waiting.
                    ReadOpenCommandReturnValueToIoBoardThread wReadOpenCommandReturnValueToIoBoard = new ReadOpenCommandReturnValueToIoBoardThread(wSocketAtIoBoard.cDataInputStream);
                    wReadOpenCommandReturnValueToIoBoard.start();
                    try {
                        // The two makeSerialNumber calls give the frames consecutive serials, for
                        // example 005 for the open frame and 006 for the state read. The reader
                        // stores a 20-byte reply only when its bytes 6 to 8 equal the serial of
                        // the state-read frame.
                        sendOpenCommandToIoBoard(wSocketAtIoBoard.cDataOutputStream, wOpenCommand, makeSerialNumber());
                        readInitStateCommandToIoBoard(wSocketAtIoBoard.cDataOutputStream, wReadStateCommand, makeSerialNumber());
                        wReadOpenCommandReturnValueToIoBoard.join();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Stores whatever the reply slot holds. That is an earlier exchange's reply,
                    // or, if no reply was ever accepted, the initial 20 zero bytes. Zeros decode
                    // to permission server off, mode off, polling 0, limit 100 and exit 300.
                    writeOperationConfigData(ShareDataHandler.GetStateReturnValueShareData());

                    if (wSocketAtIoBoard.cTcpOpenSocket != null) {

                        try {
                            // Closing also clears wInitInputStreamReadThreadWhileExit, the loop
                            // flag of the other reader class. The reader used above keeps its own
                            // local flag instead.
                            wCloseTcpSocketAtIoBoard = new CloseTcpSocketAtIoBoard(wSocketAtIoBoard.cTcpOpenSocket, wSocketAtIoBoard.cDataInputStream, wSocketAtIoBoard.cDataOutputStream);
                            wCloseTcpSocketAtIoBoard.start();
                            wCloseTcpSocketAtIoBoard.join();
                            wSocketAtIoBoard.cTcpOpenSocket = null;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }else {
                    BleScanLeDevice(true);
                }

            } else {
                BleScanLeDevice(true);
            }

        }else {
            BleScanLeDevice(true);
        }
    }

    /**
     * Follows the same probe, connect and close sequence as manualTCPOpen but sends only a
     * state-read frame, using the reader that loops on the shared flag. Unlike manualTCPOpen, a
     * failure here does not fall back to a BLE scan; the method just returns.
     */
    private void manualBleConfigSave(String wipaddress, int wportnum) {

        SocketPingTest wPingTest;
        openSocketAtIoBoard wSocketAtIoBoard;
        CloseTcpSocketAtIoBoard wCloseTcpSocketAtIoBoard;

        if(checkNetworkState() == true) {

            wPingTest = new SocketPingTest(wipaddress, wportnum);
            try {
                wPingTest.start();
                wPingTest.join();
                Thread.sleep(300);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(wPingTest.wPingSocketOpenSucess == true) {

                wSocketAtIoBoard = new openSocketAtIoBoard(wipaddress, wportnum);
                try {
                    wSocketAtIoBoard.start();
                    wSocketAtIoBoard.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(wSocketAtIoBoard.cSocketSucess == true) {

                    try {
                        // The reader sets the shared loop flag to true when it starts, so a flag
                        // left false by an earlier close does not end it at once. It then exits
                        // after the first 19-length reply or at end of stream.
                        readInitStateValueToIoBoardThread wReadInitStateValueToIoBoard = new readInitStateValueToIoBoardThread(wSocketAtIoBoard.cDataInputStream);
                        wReadInitStateValueToIoBoard.start();
                        readInitStateCommandToIoBoard(wSocketAtIoBoard.cDataOutputStream, wReadStateCommand, makeSerialNumber());
                        wReadInitStateValueToIoBoard.join();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ShareDataHandler.GetStateReturnValueShareData();
                    // Decodes the stored reply as manualTCPOpen does: bytes 10, 11, 14, 16 and 17
                    // become permission server, mode, polling interval, limit range and exit
                    // range.
                    writeOperationConfigData(ShareDataHandler.GetStateReturnValueShareData());

                    if (wSocketAtIoBoard.cTcpOpenSocket != null) {

                        wCloseTcpSocketAtIoBoard = new CloseTcpSocketAtIoBoard(wSocketAtIoBoard.cTcpOpenSocket, wSocketAtIoBoard.cDataInputStream, wSocketAtIoBoard.cDataOutputStream);

                        try {
                            wCloseTcpSocketAtIoBoard.start();
                            wCloseTcpSocketAtIoBoard.join();
                            wSocketAtIoBoard.cTcpOpenSocket = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    }

    // Returns whether an active network connection is available
    public boolean checkNetworkState() {

        // Stays false when no network is active, which sends the TCP methods straight to their
        // fallbacks.
        boolean result=false;
        NetworkInfo netInfo = getNetworkInfo();

        if (netInfo != null) {
            result = netInfo.isConnected();
        }
        return result;
    }

    /**
     * Returns null when no network is active; checkNetworkState covers that case.
     */
    private NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Prefers the line-1 number and falls back to the SIM serial. It leaves an empty string if
     * both are null or the lookup throws, as it does without phone-state permission. Every "+82"
     * in the value is replaced, not only a leading one, so "+8211+82" becomes "0110". The result
     * is then passed through PhoneNumberUtils.formatNumber.
     */
    public String getMyPhoneNumber() {

        String Phone_number="";

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if(telephonyManager.getLine1Number() != null) {

                Phone_number = telephonyManager.getLine1Number();

            }  else if(telephonyManager.getSimSerialNumber() != null) {

                Phone_number = telephonyManager.getSimSerialNumber();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        if(Phone_number.startsWith("+82")) {
            Phone_number = Phone_number.replace("+82", "0");
        }

        return PhoneNumberUtils.formatNumber(Phone_number);
    }


    /**
     * Builds the frame and records it as the state-read frame before any byte is sent, so the
     * reader can match the reply serial against it. It then writes the frame from a separate
     * thread and sleeps 400 ms on the caller. The Message and Bundle only carry the array: the
     * setter reads it directly, and nothing is posted to the handler's queue.
     */
    public void readInitStateCommandToIoBoard(DataOutputStream OutPutStream, byte[] wCommand, byte[] wSerial) throws IOException, InterruptedException {

        byte[] wOpenCommand = makeCommand(wCommand,wSerial);

        ReadInitStateReadAtIoBoardThread wReadInitStateReadAtIoBoard;


        Message ADMessageOpenCommand = ShareDataHandler.obtainMessage();
        Bundle ADbOpenCommand = new Bundle();
        ADbOpenCommand.putByteArray("StateReadCommandStructureData",wOpenCommand);
        ADMessageOpenCommand.setData(ADbOpenCommand);
        ShareDataHandler.SetStateReadCommandShareData(ADMessageOpenCommand);


        wReadInitStateReadAtIoBoard = new ReadInitStateReadAtIoBoardThread(OutPutStream, wOpenCommand);
        wReadInitStateReadAtIoBoard.start();
        Thread.sleep(wCommandSendDelayTime);
    }


    /**
     * Mirror of readInitStateCommandToIoBoard that records the frame in the open-command slot and
     * writes it from its own writer thread, again followed by a 400 ms pause.
     */
    public void sendOpenCommandToIoBoard(DataOutputStream OutPutStream, byte[] wCommand, byte[] wSerial) throws IOException, InterruptedException {

        byte[] wOpenCommand = makeCommand(wCommand,wSerial);

        sendOpenCommandWritetoIoBoardThread wSendOpenCommandWritetoIoBoard;

        Message ADMessageOpenCommand = ShareDataHandler.obtainMessage();
        Bundle ADbOpenCommand = new Bundle();
        ADbOpenCommand.putByteArray("OpenCommandStructureData",wOpenCommand);
        ADMessageOpenCommand.setData(ADbOpenCommand);
        ShareDataHandler.SetOpenCommandShareData(ADMessageOpenCommand);


        wSendOpenCommandWritetoIoBoard = new sendOpenCommandWritetoIoBoardThread(OutPutStream, wOpenCommand);
        wSendOpenCommandWritetoIoBoard.start();
        Thread.sleep(wCommandSendDelayTime);
    }


    /**
     * Returns the counter as three ASCII digits and advances it. The first call gives "000", and
     * later calls give 001 up to 900. The call that returns "900" resets the counter to 1, so
     * "000" never comes back. A negative counter matches no branch, and getBytes on the null
     * string then throws.
     */
    private byte[] makeSerialNumber() throws IOException {

        String wSerialNumber =null;

        if(SerialNumberCount == 0) {

            wSerialNumber = String.format("%03d", SerialNumberCount);
            SerialNumberCount++;

        } else if(SerialNumberCount >0 && SerialNumberCount < 900) {

            wSerialNumber = String.format("%03d", SerialNumberCount);
            SerialNumberCount++;

        } else if(SerialNumberCount >= 900) {

            wSerialNumber = String.format("%03d", SerialNumberCount);
            SerialNumberCount = 1;

        }

        return wSerialNumber.getBytes("US-ASCII");
    }

    // Builds the 20-byte frame: STX, header, serial, command, ETX and checksum
    private byte[] makeCommand(byte[] wCommand, byte[] wSerial) throws IOException {


        BasicConfigData basicConfigData = readBasicConfigData();

        StringBuffer ReadBuffer = new StringBuffer();

         // The literal parts are 6 and 11 characters and the address slice is 3, so the frame is
         // exactly 20 bytes in US-ASCII. The stored address needs at least 6 characters, or
         // substring throws. Index 0 and the slice at 6 to 8 are overwritten just below, so only
         // wSerial reaches those positions.
         ReadBuffer.append(" 19B01").append(basicConfigData.ipAddress.substring(3, 6)).append("00GATE UP  ");
         byte[] device = ReadBuffer.toString().getBytes("US-ASCII");

         device[0] = 0x02;
         device[6] = wSerial[0];
         device[7] = wSerial[1];
         device[8] = wSerial[2];

         device[9] = wCommand[0];
         device[10] = wCommand[1];

         device[18] = 0x03;
         // The checksum is the XOR of bytes 0 to 18, plus 70, truncated to a byte. For example, an
         // XOR of 0x3C gives 60 + 70 = 130, which the cast turns into (byte)0x82. A result equal
         // to 0x02 or 0x03 is swapped for 0x39 or 0x66, so the last byte never equals the start
         // marker at index 0 or the end marker at index 18.
         int checkSum = device[0];
         for(int loop=1; loop<19; loop++) {
            checkSum = checkSum ^ device[loop];
         }
         checkSum = checkSum + 70;
         byte ByteChecksum = (byte)(checkSum);

         if(ByteChecksum == 0x02) {
             device[19] = 0x39;
         } else if(ByteChecksum == 0x03) {
             device[19] = 0x66;
         } else {
             device[19] = ByteChecksum;
        }

        return device;
    }


    /**
     * Variant frame built from a fixed template: three config bytes at 6 to 8, two command bytes
     * at 9 to 10 and a six-byte serial at 11 to 16, then the same end marker and checksum as the
     * other overload. wCongig needs 3 bytes, wCommand 2 and wSerial 6, or arraycopy throws, so the
     * 3-byte output of makeSerialNumber does not fit this overload.
     */
    private byte[] makeCommand(byte[] wCommand, byte[] wCongig, byte[] wSerial) throws IOException {

        byte[] device = " 19B0100000GATE UP  ".getBytes("US-ASCII");

        device[0] = 0x02;
        System.arraycopy(wCongig,0,device,6,3);

        System.arraycopy(wCommand,0,device,9,2);
        System.arraycopy(wSerial,0,device,11,6);

        device[18] = 0x03;
        int checkSum = device[0];
        for(int loop=1; loop<19; loop++) {
            checkSum = checkSum ^ device[loop];
        }
        checkSum = checkSum + 70;
        byte ByteChecksum = (byte)(checkSum);

        if(ByteChecksum == 0x02) {
            device[19] = 0x39;
        } else if(ByteChecksum == 0x03) {
            device[19] = 0x66;
        } else {
            device[19] = ByteChecksum;
        }

        return device;
    }


    /**
     * With true, it starts a scan and, from Android 5.0, arms a 2500 ms timeout; with false, it
     * stops the scan. From 5.0 on, the scan is filtered to the service UUID and runs in
     * low-latency mode. Before 5.0, the legacy unfiltered scan hands every result to
     * mLeScanCallback.
     */
    private void BleScanLeDevice(final boolean enable) {
        if (enable) {

            BasicConfigData basicConfigData =  readBasicConfigData();
            OperationConfigData operationConfigData = readOperationConfigData();

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                bluetoothMember.wBluetoothAdapter.startLeScan(mLeScanCallback);

            } else {

                // Runs 2500 ms after the scan starts. If mScanning is still true, it stops the
                // scan, gives the long failure pulse and shows the error toast from the main
                // thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                if (mScanning) {

                    if (bluetoothMember.wLEScanner != null)
                        bluetoothMember.wLEScanner.stopScan(mScanCallback);
                    vibratorNotification(NOTI_FAILE);
                    ToastMessageError("\uc790\ub3d9\ubb38\uacfc \uc5f0\uacb0 \ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4. \uc790\ub3d9\ubb38\uc774 \uc55e\uc5d0 \uc788\ub294\ub370\ub3c4 \uacc4\uc18d \uc5f0\uacb0\uc774 \ub418\uc9c0 \uc54a\uc73c\uba74 \ud734\ub300\ud3f0\uc744 \uaebc\ub2e4 \uc7ac\uc2e4\ud589 \uc8fc\uc2ed\uc2dc\uc694", false);
                }

                    }
                }, BleSyncDelayTime500*5);

                // Low-latency mode scans at the highest duty cycle, trading battery for the
                // quickest first result.
                wBleScanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                bluetoothMember.wBleScanFilters = new ArrayList<ScanFilter>();

                // The four hex digits are read from preferences at every scan start, so a changed
                // ble_uuid takes effect from the next scan. Non-hex characters make
                // ParcelUuid.fromString throw.
                wServiceUUID02 = operationConfigData.BleUUID;

                ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(wServiceUUID01 + wServiceUUID02 + wServiceUUID03)).build();
                bluetoothMember.wBleScanFilters.add(scanFilter);

                // Both flags are set before the scanner is fetched, so the first result and the
                // timeout see the new scan's state.
                mScanning = true;
                wCheckBleScan = true;

                bluetoothMember.wLEScanner = bluetoothMember.wBluetoothAdapter.getBluetoothLeScanner();
                // Bluetooth is off: no scanner, and the check above reports that no gate was found.
                if (bluetoothMember.wLEScanner == null) return;
                bluetoothMember.wLEScanner.startScan(bluetoothMember.wBleScanFilters, wBleScanSettings, mScanCallback);
                // Asks the controller to deliver any batched results to the callback right away
                // instead of waiting.
                bluetoothMember.wLEScanner.flushPendingScanResults(mScanCallback);
            }
        } else {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                bluetoothMember.wBluetoothAdapter.stopLeScan(mLeScanCallback);

            } else {
                mHandler.removeMessages(0);

                bluetoothMember.wLEScanner.stopScan(mScanCallback);
            }
        }
    }


    /**
     * Connects to the first device reported after a scan start. wCheckBleScan is cleared before
     * the scan is stopped and the connect starts, so results still queued behind this one are
     * ignored. Batch results and scan failures are not acted on.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            BluetoothDevice btDevice = result.getDevice();

            try {
                if(wCheckBleScan == true) {
                    wCheckBleScan = false;
                    BleScanLeDevice(false);

                    // connectToDevice blocks this callback's thread for 500 ms after starting the
                    // connection.
                    connectToDevice(btDevice);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult sr : results) {
            }

        }

        @Override
        public void onScanFailed(int errorCode) {

        }
    };


    /**
     * Legacy callback for the pre-5.0 scan. Every reported device schedules its own connect 2500
     * ms later with no wCheckBleScan check, and the scan is not stopped here.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            connectToDevice(device);
                            SyncDelay(BleSyncDelayTime500);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }, 2500);

        }
    };


    /**
     * Starts a direct GATT connection with autoConnect false and stores the handle; from Android
     * 6.0 the LE transport is requested explicitly. Results arrive in gattCallback, and the 500 ms
     * SyncDelay afterwards only blocks the calling thread.
     */
    public void connectToDevice(BluetoothDevice device) throws UnsupportedEncodingException, InterruptedException {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            bluetoothMember.wGatt = null;
            bluetoothMember.wGatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            SyncDelay(BleSyncDelayTime500);

        } else {

            bluetoothMember.wGatt = null;
            bluetoothMember.wGatt = device.connectGatt(this, false, gattCallback);
            SyncDelay(BleSyncDelayTime500, "con2");
        }
    }

    /**
     * Asks the current link to disconnect without closing the handle. It does nothing when either
     * the adapter or the handle is null.
     */
    public void disconnect() {

        if (bluetoothMember.wBluetoothAdapter != null && bluetoothMember.wGatt != null) {
            bluetoothMember.wGatt.disconnect();
        }
    }

    /**
     * The state, discovery and notification callbacks first store the gatt they receive in
     * bluetoothMember. Their UI feedback goes through ToastMessageHandler because these callbacks
     * do not run on the main thread.
     */
    private final BluetoothGattCallback gattCallback =new BluetoothGattCallback() {


        // Enables notifications and writes the open command after service discovery
        private Handler CommandTimer = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Locks on the handler itself. SyncDelay inside waits on the activity's monitor
                // instead, so the two locks do not interact.
                synchronized (this) {

                    // Drops any other queued triggers, so service-discovery callbacks that arrive
                    // close together send only one command.
                    this.removeMessages(0);

                    // Uses the same UUID the scan filter was built from, so it relies on
                    // wServiceUUID02 not changing between the scan start and this step.
                    BluetoothGattCharacteristic cha = bluetoothMember.wGatt.getService(UUID.fromString(wServiceUUID01 + wServiceUUID02 + wServiceUUID03)).getCharacteristic(UUID.fromString(wCharacteristicUUIDTX));
                    bluetoothMember.wGatt.setCharacteristicNotification(cha, true);

                    readBasicConfigData();
                    // Characters 3 to 5 of the stored address become the frame's serial field; a
                    // stored "abc.def" gives ".de". A value shorter than six characters makes
                    // substring throw, the catch below absorbs it, and no command is written.
                    SharedPreferences  wSharedPreferences = getSharedPreferences("basic_config_data", Context.MODE_PRIVATE);
                    String ipaddress = wSharedPreferences.getString("ipaddress", "");

                    try {
                        serial_byte = ipaddress.substring(3, 6).getBytes();
                        cha.setValue(makeCommand(wOpenCommand,serial_byte));
                        // The write is not awaited. The answer comes back as a notification in
                        // onCharacteristicChanged, which is why notifications were enabled first.
                        bluetoothMember.wGatt.writeCharacteristic(cha);
                        SyncDelay(BleSyncDelayTime500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };


        // Only newState decides what happens; the status argument is not read.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            bluetoothMember.wGatt = gatt;

            switch (newState) {

                // On disconnect the handle is closed and the gate re-armed, but no new scan is
                // started from here.
                case BluetoothProfile.STATE_DISCONNECTED:

                    if(bluetoothMember.wGatt != null) {
                        bluetoothMember.wGatt.close();
                        disconnect();
                        bluetoothMember.wGatt = null;
                    }
                    wCheckBleScan = true;

                    break;

                // discoverServices leads to onServicesDiscovered. If the call throws, the link is
                // closed and dropped without re-arming the gate.
                case BluetoothProfile.STATE_CONNECTED:

                    try {
                        bluetoothMember.wGatt.discoverServices();
                    } catch (Exception e) {

                        if(bluetoothMember.wGatt != null) {
                            bluetoothMember.wGatt.close();
                            disconnect();
                            bluetoothMember.wGatt = null;
                        }
                        e.printStackTrace();
                    }

                    break;

                // Any other state, such as connecting or disconnecting, also closes and drops the
                // link.
                default:
                    if(bluetoothMember.wGatt != null) {
                        bluetoothMember.wGatt.close();
                        disconnect();
                        bluetoothMember.wGatt = null;
                    }
                break;
            }

        }

        // Delays the command step by 600 ms through CommandTimer, which runs on the thread that
        // created this callback object. The discovery status is not checked.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            bluetoothMember.wGatt = gatt;

            CommandTimer.sendEmptyMessageDelayed(0, 600);
        }



        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);}

        // Every notification ends the exchange. Both branches disconnect, close and drop the link
        // and re-arm the gate, so the next scan can connect again.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            readBasicConfigData();

            bluetoothMember.wGatt = gatt;

            byte[] recvData = new byte[3];
            byte[] notification = characteristic.getValue();

            // Only a 14-byte notification is examined; any other length closes the link with no
            // feedback.
            if(notification.length != 14){

                if(bluetoothMember.wGatt != null) {

                    bluetoothMember.wGatt.disconnect();
                    bluetoothMember.wGatt.close();
                    bluetoothMember.wGatt = null;
                }

                wCheckBleScan = true;

            } else  {

                System.arraycopy(notification,6,recvData,0,3);

                // Success is judged from bytes 9 and 10 alone. Byte 5 then picks the stored value:
                // 0x31 gives 1, 0x32 gives 2 and anything else 3. The success vibration includes a
                // 300 ms SyncDelay on this callback thread.
                if(notification[9] == 0x47 && notification[10] == 0x44) { // door opened

                    ToastMessageInfo(" 열렸습니다.", false);
                    vibratorNotification(NOTI_SUCESS);

                    int DoorOpenSenValue = 3;

                    if(notification[5] == 0x31) {

                        DoorOpenSenValue = 1;

                    } else if(notification[5] == 0x32) {

                        DoorOpenSenValue = 2;
                    }

                    // The value is written both to basic_config_data under door_open_sen and to
                    // the static Setting.Ble_Door_open_sen.
                    writeBasicConfigData_door_open_sen(DoorOpenSenValue);

                    Setting.Ble_Door_open_sen = DoorOpenSenValue;

                }

                if(bluetoothMember.wGatt != null) {

                    bluetoothMember.wGatt.disconnect();
                    bluetoothMember.wGatt.close();
                    bluetoothMember.wGatt = null;

                }
                wCheckBleScan = true;
            }
        }
    };

    /**
     * Codes for vibratorNotification: 1 gives two short pulses, 2 gives one 350 ms pulse, and 3
     * gives one 110 ms pulse.
     */
    public final int NOTI_SUCESS = 1;

    public final int NOTI_FAILE = 2;

    public final int NOTI_BUTTON_CLICK = 3;


    /**
     * Posts the table name and phone number to the server and blocks on get() until the task
     * finishes, within the task's 5 s connect and read timeouts. Slot 0 is the phone number and
     * slot 1 the permission. "notfound_db" or "notfound_data" give {"notfound_data", null}, and a
     * reply containing "404" or "<html>" gives {"notfound_server", null}. Anything else, including
     * the task's "servernotfound", leaves both slots null.
     */
    protected String[] getCheckValueMysqlDbPhoneNumber(String TableName, String phoneNumber) {

        String mJsonString;

        GetMysqlDbData MysqlDbData = new GetMysqlDbData();
        String CHECK_NumberPermission[] = new String[2];

        try {
            mJsonString = MysqlDbData.execute("https://gate-server.example/blue_certification/blue_android_checkperm.php", TableName, phoneNumber).get();

        } catch (InterruptedException e) {
            e.printStackTrace();

            mJsonString = "";

        } catch (ExecutionException e) {
            e.printStackTrace();
            mJsonString = "";
        }

        // The founddata test comes first. "notfound_data" does not contain "founddata" because of
        // its underscore, so those replies reach the second branch.
        if(mJsonString.contains(TAG_JSON) == true) {

            try {

                JSONObject jsonObject = new JSONObject(mJsonString);
                JSONArray jsonArray = jsonObject.getJSONArray(TAG_JSON);

                // Each element overwrites the previous one, so only the last entry is returned,
                // and an empty array leaves both slots null.
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject item = jsonArray.getJSONObject(i);

                    CHECK_NumberPermission[0] = item.getString(TAG_PHONENUMBER);
                    CHECK_NumberPermission[1] = item.getString(TAG_USERPERMISSION);
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }

        }  else if(mJsonString.contains("notfound_db") == true || mJsonString.contains("notfound_data") == true) {

            CHECK_NumberPermission[0] = "notfound_data";
            CHECK_NumberPermission[1] = null;
        } else {

            if(mJsonString.contains("404") == true || mJsonString.contains("<html>") == true) {

                CHECK_NumberPermission[0] = "notfound_server";
                CHECK_NumberPermission[1] = null;

            }
        }

        return CHECK_NumberPermission;
    }


    /**
     * ipCheckSucess is true only when the stored address has a '.' after its first character.
     * "a.b" passes, while ".ab" and "ab" do not, and the indexOf test alone already rules out the
     * empty default. bootAutoScanstart defaults to false.
     */
    public BasicConfigData readBasicConfigData() {

        SharedPreferences wSharedPreferences = getSharedPreferences("basic_config_data", Context.MODE_PRIVATE);
        BasicConfigData wBasicConfigData = new BasicConfigData();

        String ipaddress = wSharedPreferences.getString("ipaddress", "");

        if(ipaddress != "" &&  ipaddress.indexOf(".") > 0) {

            wBasicConfigData.ipCheckSucess = true;
        } else {
            wBasicConfigData.ipCheckSucess = false;
        }
        wBasicConfigData.ipAddress = wSharedPreferences.getString("ipaddress", "");
        wBasicConfigData.bootAutoScanstart = wSharedPreferences.getBoolean("bootautoscanstart", false);

        return wBasicConfigData;
    }

    /**
     * commit writes synchronously and its boolean result is ignored. The next overloads update
     * only the address or only the flag.
     */
    public void writeBasicConfigData(String ipaddress, boolean tcpcheckbutton) {

        SharedPreferences wSharedPreferences = getSharedPreferences("basic_config_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor wSharedPreferencesEdiot = wSharedPreferences.edit();

        wSharedPreferencesEdiot.putString("ipaddress", ipaddress);
        wSharedPreferencesEdiot.putBoolean("bootautoscanstart", tcpcheckbutton);
        wSharedPreferencesEdiot.commit();
    }

    public void writeBasicConfigData(String ipaddress) {

        SharedPreferences wSharedPreferences = getSharedPreferences("basic_config_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor wSharedPreferencesEdiot = wSharedPreferences.edit();

        wSharedPreferencesEdiot.putString("ipaddress", ipaddress);
        wSharedPreferencesEdiot.commit();
    }

    public void writeBasicConfigData(boolean tcpcheckbutton) {

        SharedPreferences wSharedPreferences = getSharedPreferences("basic_config_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor wSharedPreferencesEdiot = wSharedPreferences.edit();
        wSharedPreferencesEdiot.putBoolean("bootautoscanstart", tcpcheckbutton);
        wSharedPreferencesEdiot.commit();
    }

    /**
     * Resets both basic settings, after which readBasicConfigData reports ipCheckSucess false.
     */
    public void writeBasicConfigData() {

        SharedPreferences wSharedPreferences = getSharedPreferences("basic_config_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor wSharedPreferencesEdiot = wSharedPreferences.edit();
        wSharedPreferencesEdiot.putString("ipaddress", "");
        wSharedPreferencesEdiot.putBoolean("bootautoscanstart", false);
        wSharedPreferencesEdiot.commit();
    }

    /**
     * Stores the 1, 2 or 3 chosen in onCharacteristicChanged under door_open_sen;
     * readBasicConfigData does not load this key.
     */
    public void writeBasicConfigData_door_open_sen(int door_open_sen) {

        SharedPreferences wSharedPreferences = getSharedPreferences("basic_config_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor wSharedPreferencesEdiot = wSharedPreferences.edit();
        wSharedPreferencesEdiot.putInt("door_open_sen", door_open_sen);
        wSharedPreferencesEdiot.commit();
    }

    /**
     * Defaults when nothing is stored are: permission server off, mode off, polling 120, limit
     * 100, exit 300, coordinates 0 and ble_uuid "4200". The reset in writeOperationConfigData()
     * and the holder's own default use "FFFF" instead, so the scan filter differs between a fresh
     * install and a reset.
     */
    public OperationConfigData  readOperationConfigData() {

        SharedPreferences wSharedPreferences = getSharedPreferences("operation_config_data", Context.MODE_PRIVATE);
        OperationConfigData wOperationConfigData = new OperationConfigData();

        wOperationConfigData.doUseCertificationServer = wSharedPreferences.getBoolean("use_permission_server", false);
        wOperationConfigData.GateOpenOperationMode = wSharedPreferences.getBoolean("gate_open_operation_mode", false);
        wOperationConfigData.PollingInterval = wSharedPreferences.getInt("polling_Interval", 120);
        wOperationConfigData.LimitRange = wSharedPreferences.getInt("limit_range", 100);
        wOperationConfigData.ExitRange = wSharedPreferences.getInt("exit_range", 300);

        // The 0L default is widened to the float 0.0f, and the float read is then widened to
        // double in the holder.
        wOperationConfigData.CoordinatesX = wSharedPreferences.getFloat("coordinates_x", 0L);
        wOperationConfigData.CoordinatesY = wSharedPreferences.getFloat("coordinates_y", 0L);

        wOperationConfigData.BleUUID = wSharedPreferences.getString("ble_uuid", "4200");


        return wOperationConfigData;
    }

    /**
     * Writes every field of the holder; the coordinates are narrowed from double to float before
     * storing.
     */
    public void writeOperationConfigData(OperationConfigData wOperationConfigData) {

        SharedPreferences wSharedPreferences = getSharedPreferences("operation_config_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor wSharedPreferencesEdiot = wSharedPreferences.edit();

        wSharedPreferencesEdiot.putBoolean("use_permission_server", wOperationConfigData.doUseCertificationServer);
        wSharedPreferencesEdiot.putBoolean("gate_open_operation_mode", wOperationConfigData.GateOpenOperationMode);
        wSharedPreferencesEdiot.putInt("polling_Interval", wOperationConfigData.PollingInterval);
        wSharedPreferencesEdiot.putInt("limit_range", wOperationConfigData.LimitRange);
        wSharedPreferencesEdiot.putInt("exit_range", wOperationConfigData.ExitRange);

        wSharedPreferencesEdiot.putFloat("coordinates_x", (float) (wOperationConfigData.CoordinatesX));
        wSharedPreferencesEdiot.putFloat("coordinates_y", (float) (wOperationConfigData.CoordinatesY));

        wSharedPreferencesEdiot.putString("ble_uuid", wOperationConfigData.BleUUID);
        wSharedPreferencesEdiot.commit();
    }

    /**
     * Resets every operation setting to fixed values, with ble_uuid "FFFF".
     */
    public void writeOperationConfigData() {

        SharedPreferences wSharedPreferences = getSharedPreferences("operation_config_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor wSharedPreferencesEdiot = wSharedPreferences.edit();

        wSharedPreferencesEdiot.putBoolean("use_permission_server", false);
        wSharedPreferencesEdiot.putBoolean("gate_open_operation_mode", false);
        wSharedPreferencesEdiot.putInt("polling_Interval", 120);
        wSharedPreferencesEdiot.putInt("limit_range", 100);
        wSharedPreferencesEdiot.putInt("exit_range", 300);

        wSharedPreferencesEdiot.putFloat("coordinates_x", 0f);
        wSharedPreferencesEdiot.putFloat("coordinates_y", 0f);

        wSharedPreferencesEdiot.putString("ble_uuid", "FFFF");
        wSharedPreferencesEdiot.commit();
    }


    /**
     * Decodes a board reply through the valueChange mappings: byte 10 is permission server, 11
     * mode, 14 polling interval, 16 limit range and 17 exit range, so the array needs at least 18
     * bytes. The string array supplies x, y and ble_uuid in that order. A coordinate that does not
     * parse makes parseFloat throw before anything is committed.
     */
    public void writeOperationConfigData(byte[] ModbusCurrentStateData, String[] GpsCoordinatesData) {

        SharedPreferences wSharedPreferences = getSharedPreferences("operation_config_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor wSharedPreferencesEdiot = wSharedPreferences.edit();

        wSharedPreferencesEdiot.putBoolean("use_permission_server", valueChangeUsePermissionServer(ModbusCurrentStateData[10]));
        wSharedPreferencesEdiot.putBoolean("gate_open_operation_mode", valueChangeGateOpenOperationMode(ModbusCurrentStateData[11]));
        wSharedPreferencesEdiot.putInt("polling_Interval", valueChangePollintInterval(ModbusCurrentStateData[14]));

        wSharedPreferencesEdiot.putInt("limit_range", valueChangeLimitRange(ModbusCurrentStateData[16]));
        wSharedPreferencesEdiot.putInt("exit_range", valueChangeExitRange(ModbusCurrentStateData[17]));

        wSharedPreferencesEdiot.putFloat("coordinates_x", Float.parseFloat(GpsCoordinatesData[0]));
        wSharedPreferencesEdiot.putFloat("coordinates_y", Float.parseFloat(GpsCoordinatesData[1]));

        wSharedPreferencesEdiot.putString("ble_uuid",       GpsCoordinatesData[2]);
        wSharedPreferencesEdiot.commit();
    }

    /**
     * Same decoding without the coordinates or ble_uuid, which keep their stored values. A reply
     * with byte 14 = 0x31 and byte 16 = 0x33 stores polling 120000 and limit 80.
     */
    public void writeOperationConfigData(byte[] ModbusCurrentStateData) {

        SharedPreferences wSharedPreferences = getSharedPreferences("operation_config_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor wSharedPreferencesEdiot = wSharedPreferences.edit();

        wSharedPreferencesEdiot.putBoolean("use_permission_server", valueChangeUsePermissionServer(ModbusCurrentStateData[10]));
        wSharedPreferencesEdiot.putBoolean("gate_open_operation_mode", valueChangeGateOpenOperationMode(ModbusCurrentStateData[11]));
        wSharedPreferencesEdiot.putInt("polling_Interval", valueChangePollintInterval(ModbusCurrentStateData[14]));

        wSharedPreferencesEdiot.putInt("limit_range", valueChangeLimitRange(ModbusCurrentStateData[16]));
        wSharedPreferencesEdiot.putInt("exit_range", valueChangeExitRange(ModbusCurrentStateData[17]));
        wSharedPreferencesEdiot.commit();
    }


    /**
     * Returns true only for 0x53; every other byte, including 0, gives false.
     */
    boolean valueChangeUsePermissionServer(byte inputValue) {

        boolean wUsePermissionServer = false;

        if( inputValue == 0x53) {

            wUsePermissionServer = true;

        } else {

            wUsePermissionServer = false;
        }

        return wUsePermissionServer;
    }

    /**
     * 0x31 gives true; 0x30 and every unlisted byte give false.
     */
    boolean valueChangeGateOpenOperationMode(byte inputValue) {

        boolean wGateOpenOperationMode = false;

        switch(inputValue) {

            case 0x30:
                wGateOpenOperationMode = false;
                break;

            case 0x31:
                wGateOpenOperationMode = true;
                break;

        }

        return wGateOpenOperationMode;
    }

    /**
     * 0x3A to 0x40 give 5000, 10000, 15000, 20000, 30000, 40000 and 50000. 0x30 gives 60000, then
     * 0x31 to 0x39 rise by 120000 per step, from 120000 to 1080000. Any other byte gives 0.
     */
    int valueChangePollintInterval(byte inputValue) {

        int wPollintInterval = 0;

        switch(inputValue) {

            case 0x3A:
                wPollintInterval = 5000;
                break;

            case 0x3B:
                wPollintInterval = 10000;
                break;

            case 0x3C:
                wPollintInterval = 15000;
                break;

            case 0x3D:
                wPollintInterval = 20000;
                break;

            case 0x3E:
                wPollintInterval = 30000;
                break;

            case 0x3F:
                wPollintInterval = 40000;
                break;

            case 0x40:
                wPollintInterval = 50000;
                break;
            case 0x30:
                wPollintInterval = 60000;
                break;

            case 0x31:
                wPollintInterval = 120000;
                break;

            case 0x32:
                wPollintInterval = 240000;
                break;

            case 0x33:
                wPollintInterval = 360000;
                break;

            case 0x34:
                wPollintInterval = 480000;
                break;

            case 0x35:
                wPollintInterval = 600000;
                break;

            case 0x36:
                wPollintInterval = 720000;
                break;

            case 0x37:
                wPollintInterval = 840000;
                break;

            case 0x38:
                wPollintInterval = 960000;
                break;

            case 0x39:
                wPollintInterval = 1080000;
                break;

        }

        return wPollintInterval;
    }


    /**
     * For 0x30 to 0x3B the result is 50 + 10 × (byte − 0x30), so 0x33 gives 80 and 0x3B gives 160.
     * 0x35 is not listed, but the default 100 equals what the formula gives, and bytes outside the
     * range also give 100.
     */
    int valueChangeLimitRange(byte inputValue) {

        int wLimitRange = 100;

        switch (inputValue) {

            case 0x3A:
                wLimitRange = 150;
                break;

            case 0x3B:
                wLimitRange = 160;
                break;

            case 0x30:
                wLimitRange = 50;
                break;

            case 0x31:
                wLimitRange = 60;
                break;

            case 0x32:
                wLimitRange = 70;
                break;

            case 0x33:
                wLimitRange = 80;
                break;

            case 0x34:
                wLimitRange = 90;
                break;

            case 0x36:
                wLimitRange = 110;
                break;

            case 0x37:
                wLimitRange = 120;
                break;

            case 0x38:
                wLimitRange = 130;
                break;

            case 0x39:
                wLimitRange = 140;
                break;
        }

        return wLimitRange;
    }


    /**
     * For 0x41 to 0x57 the result is 160 + 20 × (byte − 0x41), so 0x4C gives 160 + 20 × 11 = 380.
     * 0x48 is not listed, but the default 300 equals what the formula gives, and bytes outside the
     * range also give 300.
     */
    int valueChangeExitRange(byte inputValue) {

        int wExitRange = 300;

        switch (inputValue) {

            case 0x41:
                wExitRange = 160;
                break;

            case 0x42:
                wExitRange = 180;
                break;

            case 0x43:
                wExitRange = 200;
                break;

            case 0x44:
                wExitRange = 220;
                break;

            case 0x45:
                wExitRange = 240;
                break;

            case 0x46:
                wExitRange = 260;
                break;

            case 0x47:
                wExitRange = 280;
                break;

            case 0x49:
                wExitRange = 320;
                break;

            case 0x4A:
                wExitRange = 340;
                break;

            case 0x4B:
                wExitRange = 360;
                break;

            case 0x4C:
                wExitRange = 380;
                break;

            case 0x4D:
                wExitRange = 400;
                break;

            case 0x4E:
                wExitRange = 420;
                break;

            case 0x4F:
                wExitRange = 440;
                break;

            case 0x50:
                wExitRange = 460;
                break;

            case 0x51:
                wExitRange = 480;
                break;

            case 0x52:
                wExitRange = 500;
                break;

            case 0x53:
                wExitRange = 520;
                break;

            case 0x54:
                wExitRange = 540;
                break;

            case 0x55:
                wExitRange = 560;
                break;

            case 0x56:
                wExitRange = 580;
                break;

            case 0x57:
                wExitRange = 600;
                break;
        }

        return wExitRange;
    }


    /**
     * Blocks the calling thread for up to milis milliseconds using the activity's monitor. A
     * notify on the activity would end it early, and an interrupt is printed and swallowed. It is
     * called from UI, scan and GATT callbacks alike, so it stalls whichever thread runs them.
     */
    void SyncDelay(int milis) {

        synchronized (this) {

            try {
                wait(milis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Behaves exactly like SyncDelay(int); the string argument is not read.
     */
    void SyncDelay(int milis, String test) {

        synchronized (this) {

            try {
                wait(milis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins byteToBinaryString for each byte in order, so two bytes give 16 characters.
     */
    public String byteArrayToBinaryString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; ++i) {
            sb.append(byteToBinaryString(b[i]));
        }
        return sb.toString();
    }

    /**
     * Writes the most significant bit first, so 0x05 gives "00000101". The shift sign-extends, but
     * only bits 0 to 7 are tested, so (byte)-1 gives "11111111".
     */
    public String byteToBinaryString(byte n) {
        StringBuilder sb = new StringBuilder("00000000");
        for (int bit = 0; bit < 8; bit++) {
            if (((n >> bit) & 1) > 0) {
                sb.setCharAt(7 - bit, '1');
            }
        }
        return sb.toString();
    }

    /**
     * The success pattern calls SyncDelay for 300 ms between its two 100 ms pulses, so it blocks
     * the caller; an unknown code does nothing.
     */
    public void vibratorNotification(int wInteger) {

        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);

        switch (wInteger) {

            case NOTI_SUCESS:
                vibrator.vibrate(100);
                SyncDelay(300);
                vibrator.vibrate(100);
                break;

            case NOTI_FAILE:
                vibrator.vibrate(350);
                break;

            case NOTI_BUTTON_CLICK:
                vibrator.vibrate(110);
                break;
        }

    }


    // Posts toasts to the handler created on the main thread so worker threads can show them
    Handler ToastMessageHandler = new Handler();

    /**
     * Builds a custom toast view from the fixed bracketed title plus the message, styled with the
     * span constants at the end of the class. The info variants use the info background and the
     * error variants the error background, and the flag picks long or short duration.
     */
    public void ToastMessageInfo(final String stringMessage, final boolean isDisplayIntervalLong) {
        // The view and spans are built inside the runnable, so no UI object is created on the
        // caller's thread.
        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {

            TextView text_msg = new TextView(getApplicationContext());

            // The prefix is 23 characters long. The bracketed title takes positions 0 to 18, and
            // newline, two spaces and newline take 19 to 22, so position 23, _SubtitleStart, is
            // where the message starts. Changing the title text means changing those constants
            // too.
            String message ="【 Barocon Blue 알림 】\n  \n" + stringMessage;

            SpannableString spannableString = new SpannableString(message);
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _TitleTextSizeStart, _TitleTextSizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), _TitleTextSizeStart, _TitleTextSizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.1f), _TitleTextSizeStart, _TitleTextSizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _LineFeedStart, _LineFeedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), _LineFeedStart, _LineFeedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), _LineFeedStart, _LineFeedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _SubtitleStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), _SubtitleStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1f), _SubtitleStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            text_msg.setText(spannableString);

            text_msg.setBackgroundResource(R.drawable.toastbackgroundinfo);
            text_msg.setPadding(70,35,70,35);
            text_msg.setTextColor(Color.WHITE);
            text_msg.setTextSize(_TextSize);

            if(isDisplayIntervalLong == true) {

                Toast ToastMessage = Toast.makeText(getApplicationContext(), " ", Toast.LENGTH_LONG);
                ToastMessage.setView(text_msg);
                ToastMessage.show();
            }else {

                Toast ToastMessage = Toast.makeText(getApplicationContext(), " ", Toast.LENGTH_SHORT);
                ToastMessage.setView(text_msg);
                ToastMessage.show();
            }
            }
        });
    }

    /**
     * The second message follows the first after a newline and shares the message span, which runs
     * to the end of the text.
     */
    public void ToastMessageInfo(final String stringMessage1, final String stringMessage2, final boolean isDisplayIntervalLong) {

        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {

                TextView text_msg = new TextView(getApplicationContext());

                String message ="【 Barocon Blue 알림 】\n  \n" + stringMessage1 + "\n" + stringMessage2;

                SpannableString spannableString = new SpannableString(message);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _TitleTextSizeStart, _TitleTextSizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _TitleTextSizeStart, _TitleTextSizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.1f), _TitleTextSizeStart, _TitleTextSizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _LineFeedStart, _LineFeedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _LineFeedStart, _LineFeedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.7f), _LineFeedStart, _LineFeedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _SubtitleStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _SubtitleStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1f), _SubtitleStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                text_msg.setText(spannableString);

                text_msg.setBackgroundResource(R.drawable.toastbackgroundinfo);
                text_msg.setPadding(70,35,70,35);
                text_msg.setTextColor(Color.WHITE);
                text_msg.setTextSize(_TextSize);

                if(isDisplayIntervalLong == true) {

                    Toast ToastMessage = Toast.makeText(getApplicationContext(), " ", Toast.LENGTH_LONG);
                    ToastMessage.setView(text_msg);
                    ToastMessage.show();
                } else {

                    Toast ToastMessage = Toast.makeText(getApplicationContext(), " ", Toast.LENGTH_SHORT);
                    ToastMessage.setView(text_msg);
                    ToastMessage.show();
                }


            }
        });
    }


    /**
     * Same layout as ToastMessageInfo but with the error background.
     */
    public void ToastMessageError(final String stringMessage, final boolean isDisplayIntervalLong) {

        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {

            TextView text_msg = new TextView(getApplicationContext());

            String message ="【 Barocon Blue 알림 】\n  \n" + stringMessage;

            SpannableString spannableString = new SpannableString(message);
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _TitleTextSizeStart, _TitleTextSizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), _TitleTextSizeStart, _TitleTextSizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.1f), _TitleTextSizeStart, _TitleTextSizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _LineFeedStart, _LineFeedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), _LineFeedStart, _LineFeedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), _LineFeedStart, _LineFeedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _SubtitleStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), _SubtitleStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1f), _SubtitleStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            text_msg.setText(spannableString);

            text_msg.setBackgroundResource(R.drawable.toastbackgrounderror);
            text_msg.setPadding(70,35,70,35);
            text_msg.setTextColor(Color.WHITE);
            text_msg.setTextSize(_TextSize);

            if(isDisplayIntervalLong == true) {

                Toast ToastMessage = Toast.makeText(getApplicationContext(), " ", Toast.LENGTH_LONG);
                ToastMessage.setView(text_msg);
                ToastMessage.show();
            }else {

                Toast ToastMessage = Toast.makeText(getApplicationContext(), " ", Toast.LENGTH_SHORT);
                ToastMessage.setView(text_msg);
                ToastMessage.show();
            }
            }
        });
    }

    public void ToastMessageError(final String stringMessage1, final String stringMessage2, final boolean isDisplayIntervalLong) {

        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {

                TextView text_msg = new TextView(getApplicationContext());

                String message ="【 Barocon Blue 알림 】\n  \n" + stringMessage1 + "\n" + stringMessage2;

                SpannableString spannableString = new SpannableString(message);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _TitleTextSizeStart, _TitleTextSizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _TitleTextSizeStart, _TitleTextSizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.1f), _TitleTextSizeStart, _TitleTextSizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _LineFeedStart, _LineFeedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _LineFeedStart, _LineFeedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // This variant shrinks the spacer lines to 0.5 instead of the 0.7 used by the
                // other three.
                spannableString.setSpan(new RelativeSizeSpan(0.5f), _LineFeedStart, _LineFeedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _SubtitleStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _SubtitleStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1f), _SubtitleStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                text_msg.setText(spannableString);

                text_msg.setBackgroundResource(R.drawable.toastbackgrounderror);
                text_msg.setPadding(70,35,70,35);
                text_msg.setTextColor(Color.WHITE);
                text_msg.setTextSize(_TextSize);

                if(isDisplayIntervalLong == true) {
                    Toast ToastMessage = Toast.makeText(getApplicationContext(), " ", Toast.LENGTH_LONG);
                    ToastMessage.setView(text_msg);
                    ToastMessage.show();
                } else {
                    Toast ToastMessage = Toast.makeText(getApplicationContext(), " ", Toast.LENGTH_SHORT);
                    ToastMessage.setView(text_msg);
                    ToastMessage.show();
                }
            }
        });
    }


    /**
     * Character offsets into the toast text. The title span 1 to 18 leaves out the opening bracket
     * at 0 and the closing bracket at 18, the spacer span covers 19 to 22, and the message starts
     * at 23. _TextSize is in scaled pixels, the default unit of TextView.setTextSize.
     */
    private final int _TitleTextSizeStart = 1;
    private final int _TitleTextSizeEnd = 18;

    private final int _LineFeedStart = 19;
    private final int _LineFeedEnd = 23;

    private final int _SubtitleStart = 23;

    private final int _TextSize = 16;




    /**
     * Prints each byte to standard output as its index and signed decimal value, so 0x82 prints as
     * -126.
     */
    public void __Debug(String tag, byte[] buf){

        System.out.printf("\r\n%s : ", tag);
        for(int i = 0; i<buf.length; i++){
            System.out.printf("%02d-[%d] ", i, buf[i]);
        }
        System.out.printf("\r\n");
    }

    public void __Debug(String tag, int buf){

        System.out.printf("\r\n----------------[%s] : [%d] ----------------\r\n", tag, buf);
    }

    public void printf(String tag, boolean buf){

        if(buf == true) {
            System.out.printf("\r\n----------------[%s] : [true] ----------------\r\n", tag);
        }
        if(buf == false) {
            System.out.printf("\r\n----------------[%s] : [false] ----------------\r\n", tag);
        }
    }


    /**
     * %x on a byte prints its unsigned two's-complement form, so (byte)0x82 shows 82.
     */
    public void printf(String tag, byte buf){

        System.out.printf("\r\n----------------[%s] : [%x] ----------------\r\n", tag, buf);
    }

    public void printf(String tag, long buf){

        System.out.printf("\r\n----------------[%s] : [%d] ----------------\r\n", tag, buf);
    }

    public void printf(String tag){

        System.out.printf("\r\n----------------[%s] ----------------\r\n", tag);
    }

    public void printf(String tag , String buf){

        System.out.printf("\r\n----------------[%s] : [%s] ----------------\r\n", tag, buf);
    }

    /**
     * Log.e does no formatting, so the "%d" and "%x" text is logged literally. The byte[] overload
     * logs the array's default toString rather than its contents.
     */
    public void __DebugRed(String tag, String buf){

        Log.e(tag, "RED %d" + buf );
    }

    public void __DebugRed(String tag, byte[] buf){

        Log.e(tag, "RED %x" + buf );
    }

    public void __DebugRed(String buf){

        Log.e("", "RED %d" + buf);
    }


    // Holds the command and reply frames shared between the I/O board threads and the activity
    class ShareHandlerOpenCommandReturnInputStream extends Handler {

        /**
         * Each slot starts as 20 zero bytes, so a getter called before its setter returns zeros
         * rather than null. A setter replaces the slot with the array the Bundle holds under its
         * key, or with null if the key is absent.
         */
        byte[] StateReadCommand = new byte[20];
        public void SetStateReadCommandShareData(Message msg) {

            Bundle bundle = msg.getData();
            StateReadCommand = bundle.getByteArray("StateReadCommandStructureData");

        }
        public byte[] GetStateReadCommandShareData() {return StateReadCommand;}

        byte[] OpenCommand = new byte[20];
        public void SetOpenCommandShareData(Message msg) {

            Bundle bundle = msg.getData();
            OpenCommand = bundle.getByteArray("OpenCommandStructureData");

        }
        public byte[] GetOpenCommandShareData() {return OpenCommand;}

        byte[] StateReturnValue = new byte[20];
        public void SetStateReturnValueShareData(Message msg) {

            Bundle bundle = msg.getData();
            StateReturnValue = bundle.getByteArray("TcpIoBoardCurrentStateReturnData");

        }
        public byte[] GetStateReturnValueShareData() {return StateReturnValue;}

    }


    /**
     * Runs the HTTP POST on the AsyncTask background thread. Its params are the server URL, table
     * name and phone number, in that order. The pre- and post-execute hooks only call through,
     * because the caller reads the result with get().
     */
    private class GetMysqlDbData extends AsyncTask<String, Void, String> {

        String errorString = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String connectServer = params[0];
            String tableName = params[1];
            String phoneNumber = params[2];

            try {

                URL url = new URL(connectServer);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");

                // The form body is built by plain concatenation, so the values are sent without
                // URL encoding.
                StringBuffer buffer = new StringBuffer();
                buffer.append("tablename").append("=").append(tableName).append("&");
                buffer.append("phonenumber").append("=").append(phoneNumber);

                httpURLConnection.setReadTimeout(5 * 1000);
                httpURLConnection.setConnectTimeout(5 * 1000);
                OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF8");
                PrintWriter writer2 = new PrintWriter(writer);
                writer2.write(buffer.toString());
                writer2.flush();

                // A non-200 status reads the error stream instead, so an error page comes back as
                // text for the caller to classify.
                InputStream inputStream = httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();

                String charset = "UTF-8";
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String bufferedStrChunk = null;
                // Lines are joined with no separator, and the result is trimmed.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    stringBuilder.append(bufferedStrChunk);
                }

                String serverResponse = stringBuilder.toString().trim();
                bufferedReader.close();

                return serverResponse;

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception on the way, including a null error stream, returns
                // "servernotfound".
                return "servernotfound";            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Snapshot of basic_config_data filled by readBasicConfigData; later preference writes do not
     * change an instance already read.
     */
    class BasicConfigData {

        String ipAddress;
        boolean  bootAutoScanstart;
        boolean ipCheckSucess;
    }

    /**
     * Snapshot of operation_config_data. The field defaults here matter only when an instance is
     * built without reading preferences.
     */
    class OperationConfigData {

        boolean doUseCertificationServer = false;
        boolean GateOpenOperationMode = false;
        int PollingInterval = 120;

        int LimitRange = 100;
        int ExitRange = 300;

        double CoordinatesX = 0L;
        double CoordinatesY = 0L;

        String BleUUID = "FFFF";
    }

    /**
     * Holder for the BLE objects. The outer class reads and writes its private fields directly,
     * which Java allows for inner classes.
     */
    class BluetoothMember extends Handler {
        private BluetoothAdapter wBluetoothAdapter = null;
        private BluetoothLeScanner wLEScanner = null;
        private BluetoothGatt wGatt = null;
        private List<ScanFilter> wBleScanFilters = null;
    }

    /**
     * Connects a fresh socket with a 3 s timeout on its own thread and, on success, wraps both
     * streams. Callers join it and then read cSocketSucess and the stream fields. The 4001 default
     * is always replaced by the constructor argument.
     */
    class openSocketAtIoBoard extends Thread {

        public String cIpaddress;
        public int cPortnum = 4001;

        public Socket cTcpOpenSocket;
        public DataOutputStream cDataOutputStream;
        public DataInputStream cDataInputStream;

        public boolean cSocketSucess = false;

        openSocketAtIoBoard(String wipaddress, int wportnum) {

            cIpaddress = wipaddress;
            cPortnum = wportnum;

            cTcpOpenSocket = new Socket();
        }

        public void run() {

            if(cTcpOpenSocket != null) {

                InetSocketAddress ipep = new InetSocketAddress(cIpaddress, cPortnum);

                try {
                    cTcpOpenSocket.connect(ipep,3000);
                    cSocketSucess = true;
                } catch (UnknownHostException e) {
                    cSocketSucess = false;
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    cSocketSucess = false;
                    e.printStackTrace();
                } catch (IOException e) {
                    cSocketSucess = false;
                    e.printStackTrace();
                }

                if(cSocketSucess == true) {
                    try {
                        cDataOutputStream =new DataOutputStream(cTcpOpenSocket.getOutputStream());
                        cDataInputStream = new DataInputStream(cTcpOpenSocket.getInputStream());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Closes output, input and socket on its own thread. Closing the socket makes a read blocked
     * on it throw, which ends whichever reader is still waiting.
     */
    class CloseTcpSocketAtIoBoard extends Thread {

        Socket cSocket;
        DataOutputStream cDataOutputStream;
        DataInputStream cDataInputStream;

        CloseTcpSocketAtIoBoard(Socket wSocket, DataInputStream wDataInputStream,DataOutputStream wDataOutputStream) {

            cDataInputStream = wDataInputStream;
            cDataOutputStream = wDataOutputStream;
            cSocket = wSocket;
        }

        public void run() {

            try {

                // Cleared first, so the init reader leaves its loop once its current read returns
                // or fails.
                wInitInputStreamReadThreadWhileExit = false;

                if (cSocket != null) {
                    cDataOutputStream.close();
                    cDataInputStream.close();
                    cDataOutputStream = null;
                    cDataInputStream = null;
                }

                cSocket.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reachability probe that connects with a 500 ms timeout and closes again.
     * wPingSocketOpenSucess reports whether the connect worked. wPingSocketCloseSucess is set only
     * when the close after a successful connect works.
     */
    class SocketPingTest extends Thread  {

        public Socket wPingTestSocket = new Socket();

        public String wipaddress;
        public int wportnum;

        public boolean wPingSocketOpenSucess = false;
        public boolean wPingSocketCloseSucess = false;

        SocketPingTest( String ipaddress, int portnum) {

            wipaddress = ipaddress;
            wportnum = portnum;
        }

        public void run() {

            wPingSocketOpenSucess = false;

            // A new socket is made on every run, replacing the one from the field initializer.
            wPingTestSocket = new Socket();

            if(wPingTestSocket != null) {

                InetSocketAddress ipep = new InetSocketAddress(wipaddress, wportnum);
                try {
                    wPingTestSocket.connect(ipep,500);
                    wPingSocketOpenSucess = true;
                } catch (UnknownHostException e) {
                    wPingSocketOpenSucess = false;

                    if(wPingTestSocket != null){
                        try {
                            wPingTestSocket.close();
                            wPingTestSocket = null;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    wPingTestSocket = null;

                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    wPingSocketOpenSucess = false;

                    if(wPingTestSocket != null){
                        try {
                            wPingTestSocket.close();
                            wPingTestSocket = null;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    wPingTestSocket = null;

                    e.printStackTrace();
                } catch (IOException e) {
                    wPingSocketOpenSucess = false;

                    if(wPingTestSocket != null) {
                        try {
                            wPingTestSocket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    wPingTestSocket = null;

                    e.printStackTrace();
                }

                try {

                    // Reached with a live socket only after a successful connect, because each
                    // failure path has already closed the socket and set it to null.
                    if(wPingTestSocket != null) {

                        wPingTestSocket.close();
                        wPingSocketCloseSucess = true;
                    }

                } catch (IOException e) {
                    wPingSocketCloseSucess = false;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Frame reader for the state-read exchange. A frame starts with 0x02 and two ASCII digit bytes
     * giving rspLen; for example, 0x31 0x39 give (1 × 10) + 9 = 19. Following bytes above 0x01
     * fill in_data from index 3, and 0x03 closes the frame. rspLen 13 yields 14 bytes and rspLen
     * 19 yields 20: header at 0 to 2, then payload, the end marker at rspLen − 1 and one extra
     * byte read as checksum at rspLen.
     */
    class readInitStateValueToIoBoardThread extends  Thread {

        DataInputStream cDataInputStream;

        public readInitStateValueToIoBoardThread(DataInputStream wDataInputStream) {

          cDataInputStream = wDataInputStream;
    }

        public void run() {

            try {

                int[] in_header = new int[3];
                int[] in_data = new int[20];
                byte[] wModbusStateReturnValue = new byte[14];
                byte[] mOpenCommandReturnValue = new byte[20];

                int rspLen =0;

                boolean wModbusStateCheck = false;
                boolean mOpenCommandCheck = false;

                int index=3;

                boolean doorOpen = false;

                // Set to true at the start so a flag left false by an earlier close does not end
                // this run. CloseTcpSocketAtIoBoard or a received 19-length frame clears it.
                wInitInputStreamReadThreadWhileExit = true;

                while(wInitInputStreamReadThreadWhileExit) {

                    // STX 수신 체크
                    int data_in = cDataInputStream.read();

                    // STX, ID(2byte)받기
                    switch(data_in) {
                        case 0x02:

                            in_header[0] = data_in;

                            //ID(2byte) 받기
                            in_header[1] =  cDataInputStream.read();
                            in_header[2] =  cDataInputStream.read();

                            rspLen = (((in_header[1] - 0x30) *10) + in_header[2] - 0x30);

                            // A new start marker resets the write position and both frame flags,
                            // which drops any half-read frame. in_data is not cleared, so a
                            // shorter frame can carry bytes left over from an earlier one.
                            index = 3;
                            mOpenCommandCheck = false;
                            wModbusStateCheck = false;

                            break;

                        case -1:
                            // End of stream: the board closed the connection.
                            wInitInputStreamReadThreadWhileExit = false;
                            break;

                        // A frame whose length is neither 13 nor 19 is dropped at its end marker.
                        // Bytes 0x00 and 0x01 never enter in_data and do not advance the index,
                        // and a 0x02 or 0x03 inside a payload is taken as a marker.
                        case 0x03:

                            if(rspLen == 13) {

                                wModbusStateReturnValue[0] = (byte) in_header[0];
                                wModbusStateReturnValue[1] = (byte) in_header[1];
                                wModbusStateReturnValue[2] = (byte) in_header[2];

                                for (int i = 3; i < rspLen; i++) {

                                    wModbusStateReturnValue[i] = (byte) in_data[i];
                                }

                                wModbusStateReturnValue[rspLen - 1] = (byte) data_in;
                                wModbusStateReturnValue[rspLen] = (byte) cDataInputStream.read();

                                index = 3;
                                wModbusStateCheck = true;
                            }

                            if(rspLen == 19) {

                                mOpenCommandReturnValue[0] = (byte) in_header[0];
                                mOpenCommandReturnValue[1] = (byte) in_header[1];
                                mOpenCommandReturnValue[2] = (byte) in_header[2];

                                for (int i = 3; i < rspLen; i++) {

                                    mOpenCommandReturnValue[i] = (byte) in_data[i];
                                }

                                mOpenCommandReturnValue[rspLen - 1] = (byte) data_in;
                                mOpenCommandReturnValue[rspLen] = (byte) cDataInputStream.read();

                                index = 3;
                                mOpenCommandCheck = true;
                            }

                            break;

                        default:
                            // The bounds check keeps index below 20, so extra payload bytes are
                            // dropped.
                            if(data_in > 0x01 && index < in_data.length) {

                                in_data[index] = data_in;
                                index++;
                            }
                            break;
                    }

                    // A 13-length frame sets doorOpen from bytes 9 and 10, and the value carries
                    // over to later frames on the same connection.
                    if(wModbusStateCheck == true) {

                        byte[] mModbusStateReadCommandData = ShareDataHandler.GetStateReadCommandShareData();

                        if(wModbusStateReturnValue[9] == 0x47 && wModbusStateReturnValue[10] == 0x44) { // DoorOpenState

                            doorOpen = true;

                        } else {
                            doorOpen = false;
                        }

                        if(wModbusStateReturnValue[6] == mModbusStateReadCommandData[6] && wModbusStateReturnValue[7] == mModbusStateReadCommandData[7]) {
                            if(wModbusStateReturnValue[8] == mModbusStateReadCommandData[8]) {

                            }
                        }

                        if(wModbusStateReturnValue[3] == 0x42 || wModbusStateReturnValue[3] == 0x4D) {

                            byte[] mModbusOpenCommandData = ShareDataHandler.GetOpenCommandShareData();

                            if(wModbusStateReturnValue[6] == mModbusOpenCommandData[6] && wModbusStateReturnValue[7] == mModbusOpenCommandData[7]) {
                                if(wModbusStateReturnValue[8] == mModbusOpenCommandData[8]) {

                                }
                            }
                        }
                    }

                    // The first 19-length frame ends the loop whether or not it matches. It is
                    // stored for the caller only when its bytes 6 to 8 equal the serial of the
                    // stored state-read frame and an earlier 13-length frame set doorOpen.
                    if(mOpenCommandCheck == true) {

                        byte[] mModbusStateReadCommandData = ShareDataHandler.GetStateReadCommandShareData();
                        mOpenCommandCheck = false;

                        if(mOpenCommandReturnValue[6] == mModbusStateReadCommandData[6] && mOpenCommandReturnValue[7] == mModbusStateReadCommandData[7] && mOpenCommandReturnValue[8] == mModbusStateReadCommandData[8]) {

                            if(doorOpen == true) {

                                Message ADMessageOpenCommand = ShareDataHandler.obtainMessage();
                                Bundle ADbOpenCommand = new Bundle();
                                ADbOpenCommand.putByteArray("TcpIoBoardCurrentStateReturnData", mOpenCommandReturnValue);
                                ADMessageOpenCommand.setData(ADbOpenCommand);
                                ShareDataHandler.SetStateReturnValueShareData(ADMessageOpenCommand);
                            }
                        }

                        wInitInputStreamReadThreadWhileExit = false;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Writes one 20-byte frame and flushes on its own thread; the command must hold at least 20
     * bytes. Write errors are only printed, so the caller cannot tell whether the frame went out.
     */
    class ReadInitStateReadAtIoBoardThread extends  Thread {

        byte[] ReadInitCommandTemp = new byte[20];
        DataOutputStream cOutputStream;

        ReadInitStateReadAtIoBoardThread(DataOutputStream  wOutputStream, byte[] command) {
            ReadInitCommandTemp = command;
            cOutputStream = wOutputStream;
        }

        public void run() {

            try {
                cOutputStream.write(ReadInitCommandTemp,0,20);
                cOutputStream.flush();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Reads the I/O board replies to the open and state-read commands
    class ReadOpenCommandReturnValueToIoBoardThread extends Thread {

        DataInputStream wDataInputStream;

        ReadOpenCommandReturnValueToIoBoardThread(DataInputStream dataInputStream) {
            wDataInputStream = dataInputStream;
        }

        /**
         * Uses the same framing as readInitStateValueToIoBoardThread, but its loop flag is local,
         * so CloseTcpSocketAtIoBoard's flag change does not reach it. It ends on a 19-length
         * frame, at end of stream, or on an I/O error.
         */
        public void run() {

            try {

                int[] in_header = new int[3];
                int[] in_data = new int[20];
                byte[] wModbusStateReturnValue = new byte[14];
                byte[] mOpenCommandReturnValue = new byte[20];

                int rspLen =0;

                boolean wModbusStateCheck = false;
                boolean mOpenCommandCheck = false;

                boolean wThreadExitContinue = true;

                int index=3;

                boolean doorOpen = false;

                while(wThreadExitContinue) {

                    // STX 수신 체크
                    int data_in = wDataInputStream.read();

                    // STX, ID(2byte)받기
                    switch(data_in) {
                        case 0x02:

                            in_header[0] = data_in;

                            //ID(2byte) 받기
                            in_header[1] =  wDataInputStream.read();
                            in_header[2] =  wDataInputStream.read();

                            rspLen = (((in_header[1] - 0x30) *10) + in_header[2] - 0x30);

                            index = 3;
                            mOpenCommandCheck = false;
                            wModbusStateCheck = false;

                            break;

                        case -1:
                            // End of stream: the board closed the connection.
                            wThreadExitContinue = false;
                            break;

                        case 0x03:

                            if(rspLen == 13) {

                                wModbusStateReturnValue[0] = (byte) in_header[0];
                                wModbusStateReturnValue[1] = (byte) in_header[1];
                                wModbusStateReturnValue[2] = (byte) in_header[2];

                                for (int i = 3; i < rspLen; i++) {

                                    wModbusStateReturnValue[i] = (byte) in_data[i];
                                }

                                wModbusStateReturnValue[rspLen - 1] = (byte) data_in;
                                wModbusStateReturnValue[rspLen] = (byte) wDataInputStream.read();

                                index = 3;
                                wModbusStateCheck = true;
                            }

                            if(rspLen == 19) {

                                mOpenCommandReturnValue[0] = (byte) in_header[0];
                                mOpenCommandReturnValue[1] = (byte) in_header[1];
                                mOpenCommandReturnValue[2] = (byte) in_header[2];

                                for (int i = 3; i < rspLen; i++) {

                                    mOpenCommandReturnValue[i] = (byte) in_data[i];
                                }

                                mOpenCommandReturnValue[rspLen - 1] = (byte) data_in;
                                mOpenCommandReturnValue[rspLen] = (byte) wDataInputStream.read();

                                index = 3;
                                mOpenCommandCheck = true;
                            }
                            break;

                        default:
                            if(data_in > 0x01 && index < in_data.length) {

                                in_data[index] = data_in;
                                index++;
                            }
                            break;
                    }

                    if(wModbusStateCheck == true) {

                        byte[] mModbusStateReadCommandData = ShareDataHandler.GetStateReadCommandShareData();

                        if(wModbusStateReturnValue[9] == 0x47 && wModbusStateReturnValue[10] == 0x44) { // DoorOpenState

                            doorOpen = true;

                        } else {
                            doorOpen = false;
                        }

                        if(wModbusStateReturnValue[6] == mModbusStateReadCommandData[6] && wModbusStateReturnValue[7] == mModbusStateReadCommandData[7]) {
                            if(wModbusStateReturnValue[8] == mModbusStateReadCommandData[8]) {

                            }
                        }

                        if(wModbusStateReturnValue[3] == 0x42 || wModbusStateReturnValue[3] == 0x4D) {

                            byte[] mModbusOpenCommandData = ShareDataHandler.GetOpenCommandShareData();

                            if(wModbusStateReturnValue[6] == mModbusOpenCommandData[6] && wModbusStateReturnValue[7] == mModbusOpenCommandData[7]) {
                                if(wModbusStateReturnValue[8] == mModbusOpenCommandData[8]) {

                                }
                            }
                        }
                    }

                    if(mOpenCommandCheck == true) {

                        byte[] mModbusStateReadCommandData = ShareDataHandler.GetStateReadCommandShareData();
                        mOpenCommandCheck = false;

                        if(mOpenCommandReturnValue[6] == mModbusStateReadCommandData[6] && mOpenCommandReturnValue[7] == mModbusStateReadCommandData[7] && mOpenCommandReturnValue[8] == mModbusStateReadCommandData[8]) {
                            if(doorOpen == true) {


                                // Once the serial matches and doorOpen is set, byte 12 equal to
                                // 0x0A or 0x0C triggers the success vibration and toast. The reply
                                // is stored whether or not byte 12 matches.
                                if(mOpenCommandReturnValue[12] == 0x0A || mOpenCommandReturnValue[12] == 0x0C) {
                                    vibratorNotification(NOTI_SUCESS);
                                    ToastMessageInfo("자동문이 열렸습니다.", false);

                                }

                                Message ADMessageOpenCommand = ShareDataHandler.obtainMessage();
                                Bundle ADbOpenCommand = new Bundle();
                                ADbOpenCommand.putByteArray("TcpIoBoardCurrentStateReturnData", mOpenCommandReturnValue);
                                ADMessageOpenCommand.setData(ADbOpenCommand);
                                ShareDataHandler.SetStateReturnValueShareData(ADMessageOpenCommand);
                            }
                        }

                        // The loop ends after the first 19-length frame even when its serial did
                        // not match, so a reply to an earlier frame also stops this reader.
                        wThreadExitContinue = false;
                    }
                }

            } catch (IOException e) {
                // Any read error, including one from a socket closed underneath it, restarts the
                // BLE scan from this worker thread.
                BleScanLeDevice(true);
                e.printStackTrace();
            }
        }
    }

    /**
     * Counterpart of ReadInitStateReadAtIoBoardThread for the open frame: one 20-byte write and
     * flush, with errors only printed.
     */
    class sendOpenCommandWritetoIoBoardThread extends Thread {

        byte[] OpenCommandTemp = new byte[20];
        DataOutputStream cDataOutputStream;

        sendOpenCommandWritetoIoBoardThread(DataOutputStream  wOutputStream, byte[] command) {
            OpenCommandTemp = command;
            cDataOutputStream = wOutputStream;
        }

        public void run() {

            try {
                cDataOutputStream.write(OpenCommandTemp,0,20);
                cDataOutputStream.flush();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
