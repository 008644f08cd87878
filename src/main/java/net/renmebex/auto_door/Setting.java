/*
 * Builds a settings screen that stores the entered address text, the door-open sensitivity, a
 * power-saving flag and a scan on/off flag in two SharedPreferences files, and starts or stops a
 * background scanning service after setting shared static flags. It also carries a TCP exchange
 * with an I/O board. One worker thread opens a socket into shared fields, a reader thread parses
 * STX, length and ETX frames, and a writer thread sends a 20-byte checksummed command. A Handler
 * subclass holds the command and reply arrays that these threads share. A blocking HTTP POST run
 * through AsyncTask fetches site coordinates as JSON, and mapping helpers turn reply bytes into
 * stored operation settings. Toasts are posted through a handler created with the activity, so
 * worker threads can show them too.
 */
package net.renmebex.auto_door;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends AppCompatActivity {
    /**
     * Log tag used only for the HTTP response code in GetMysqlDbData.
     */
    private static final String wTAG = "phptestmainactivity";
    private byte[] serial_byte;
    private byte[] _BleSerialNumber001;
    Handler ToastMessageHandler = new Handler();
    private TextView tv_result;
    private Spinner spinner2;
    /**
     * The server reply is accepted only if its characters at positions 2 to 13 equal this
     * 12-character key. The same key then names the JSON array that is parsed.
     */
    private static final String wTAG_JSON="locationdata";
    /**
     * Keys read from each JSON array item; they fill slots 0, 1 and 2 of the array that
     * getGPSCoordinatesFromServer returns.
     */
    private static final String wTAG_GPS_X1 = "gps_x1";
    private static final String wTAG_GPS_Y1 = "gps_y1";
    private static final String wTAG_UUID = "site_uuid";
    /**
     * Two ASCII command characters; makeCommand copies them into frame positions 9 and 10.
     */
    private final byte wOpenCommand[] = {'1','2'};
    private final byte wReadStateCommand[] = {'1','5'};
    private final byte wReadStateCommandNoSet[] = {'5','1'};
    private final byte wBLEApproachOpenCommand[] = {'5','3'};
    private final int _TitleTextSizeStart = 1;          // 첫번째 글자 타이틀 시작 위치
    private final int _TitleTextSizeEnd = 18;           // 타이틀 글자 시작부터 끝 위치
    private final int _LineFeedStart = 19;              // 개행문자 시작 위치
    private final int _LineFeedEnd = 23;                // 개행문자 끝위치
    private final int _SubtitleStart = 23;              // 개역문자 끝위치에서 본문 글자크기 시작 위치
    private final int _TextSize = 16;
    /**
     * Static, so the value outlives this activity instance. It is loaded from preferences in
     * onCreate and updated by the spinner listener; its default of 3 matches the
     * readBasicConfigData fallback.
     */
    static int Ble_Door_open_sen = 3;
    /**
     * Gates the stream closing in CloseTcpSocketAtIoBoard; the socket itself is closed either way.
     */
    private boolean wNetworkState = false;
    /**
     * Streams and socket shared by the socket threads. openSocketAtIoBoard replaces all three on
     * each run, and the reader and writer threads use whatever is current.
     */
    private DataOutputStream wDataOutputStream = null;
    private DataInputStream wDataInputStream = null;
    private Socket wTcpOpenSocket = new Socket();
    /**
     * Static flags shared across the process that survive activity recreation. The button handlers
     * set them before each start or stop of the scan service.
     */
    static public boolean Location_save = false;
    static public boolean Location_save2 = false;
    static public boolean bleScanerRun = false;
    static public boolean bleScanStop = false;
    static public boolean Sening_value_change_fl = false;
    static public boolean economy_on_off = false;
    ArrayList<String> arrayList;
    ArrayAdapter<String> arrayAdapter;
    /**
     * Shared between the calling thread, the writer thread and the reader thread: holds the sent
     * command, which the reader uses for serial matching, and the accepted reply.
     */
    private ShareHandlerOpenCommandReturnInputStream ShareDataHandler = new ShareHandlerOpenCommandReturnInputStream();



    /**
     * Time of the last ACTION_DOWN, shared by both long-press listeners; each listener overwrites
     * it on press.
     */
    public long then = 0;
    /**
     * Codes understood by vibratorNotification; any other code vibrates nothing.
     */
    public final int NOTI_SUCESS = 1;
    public final int NOTI_FAILE = 2;
    public final int NOTI_BUTTON_CLICK = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs on the UI thread, so every preference commit and blocking wait started from these
        // listeners also runs there.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setting);

        Button per_inform = findViewById(R.id.per_inform);

        CheckBox economy = findViewById(R.id.checkBox1);

        // Read once; later writes made by the listeners do not refresh this object, so code below
        // sees the values as they stood at creation.
        BasicConfigData _BasicConfigData = readBasicConfigData();

        // Four labels, so spinner positions 0 to 3 equal the stored sensitivity value directly.
        arrayList = new ArrayList<>();
        arrayList.add("열림감도0");
        arrayList.add("열림감도1");
        arrayList.add("열림감도2");
        arrayList.add("열림감도3");


        arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item,arrayList);


        spinner2 = findViewById(R.id.spinner2);
        spinner2.setAdapter(arrayAdapter);
        // The stored value must be 0 to 3, the only positions the listener writes; any other value
        // would be an invalid spinner position.
        spinner2.setSelection(_BasicConfigData.Door_open_sen); //처음 시작 상태 지정
        Ble_Door_open_sen = _BasicConfigData.Door_open_sen;

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Persists first and then updates the static copy, so preferences and
                // Ble_Door_open_sen agree. The spinner may also call this once for its initial
                // selection after layout, which rewrites the same value.
                writeBasicConfigData_door_open_sen(position);
                Ble_Door_open_sen = position;
            }

            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });


        final Context mContext = getApplicationContext();
        final EditText IpAddressEditText = findViewById(R.id.BleName);

        ImageButton saveButton = findViewById(R.id.vds_button_save);

        ImageButton ScanStateButton = findViewById(R.id.ScanStateButton);


        ImageButton autoSettingButton = findViewById(R.id.vds_button_autosetting);

        TextView BLEDoorConnect = findViewById(R.id.setupState);

        ImageButton cancleButton = findViewById(R.id.vds_button_cancle);

        ImageButton hiddenButton = findViewById(R.id.hiddenButton);

        TextView andversion = findViewById(R.id.AndVersion);


        Button Sening_value = findViewById(R.id.Sening_value);


        RadioGroup Rb = findViewById(R.id.moveradioGroup);


        // Both branches show the stored text, so the field is filled whether or not the check
        // passed.
        if(_BasicConfigData.ipCheckSucess){
            IpAddressEditText.setText(_BasicConfigData.ipAddress);
        }else{
            IpAddressEditText.setText(_BasicConfigData.ipAddress);
        }



        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        // Sets the flag when any running service's short class name contains "BleScan". Nothing
        // here sets it back to false, so a true value left in the static field from earlier stays.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(1000)) {
            if (service.service.getShortClassName().contains("BleScan"))
                Setting.bleScanerRun = true;
        }
        if(bleScanerRun) {
            ScanStateButton.setImageResource(R.drawable.switch_button_run);
        }
        else {
            ScanStateButton.setImageResource(R.drawable.switch_button_stop);
        }
        // Uses the double overload of printf, because CoordinatesX is a double.
        printf("read",readOperationConfigData().CoordinatesX);

        if(readOperationConfigData().CoordinatesY != 0 ){
            // Requires the stored ble_uuid to have at least 4 characters. Double.toString always
            // yields at least 3 characters, such as "0.0". Example: SDK 30, UUID "FFFF" and Y 0.0
            // give "Android API Level 30.FF0.".
            andversion.setText("Android API Level "+Integer.toString(Build.VERSION.SDK_INT)+"."+readOperationConfigData().BleUUID.substring(2,4)+Double.toString(readOperationConfigData().CoordinatesY).substring(0,2));
            // Only this status label depends on whether Y is nonzero; the version text is built
            // the same way in both branches.
            BLEDoorConnect.setText("환경설정 완료상태");
        }else{
            andversion.setText("Android API Level "+Integer.toString(Build.VERSION.SDK_INT)+"."+readOperationConfigData().BleUUID.substring(2,4)+Double.toString(readOperationConfigData().CoordinatesY).substring(0,2));
            BLEDoorConnect.setText("환경설정 미완료상태");
        }

        // Mirrors the stored power-saving flag into the checkbox and into the static
        // economy_on_off, so both agree from the start.
        if(_BasicConfigData.economy == true){
            ((CheckBox)findViewById(R.id.checkBox1)).setChecked(true);
            economy_on_off = true;

        }else{
            ((CheckBox)findViewById(R.id.checkBox1)).setChecked(false);
            economy_on_off = false;

        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyBoardDown(IpAddressEditText.getWindowToken());
                IpAddressEditText.clearFocus();

                String strIpAddress = IpAddressEditText.getText().toString();

                // Passes only when a '.' occurs after the first character. For example, "1.2"
                // passes, while ".5" and "abc" take the else branch.
                if(strIpAddress != "" && strIpAddress.indexOf(".") > 0){
                    // NOTI_SUCESS waits 300 ms between its two pulses on this UI thread.
                    vibratorNotification(NOTI_SUCESS);

                    ToastMessageInfo("비밀번호가 저장 되었습니다.",false);

                    // Saved before the service is started.
                    writeBasicConfigData(strIpAddress);
                    Location_save = true;


                    Intent bleScanTcpAndBleOpen = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                    vibratorNotification(NOTI_BUTTON_CLICK);

                    // The three flags are set in the same order, before the start call, in every
                    // path that starts the service in this class.
                    bleScanStop = true;
                    bleScanerRun = true;
                    BleScanTcpAndBleOpen.ble_scan_auto = true;

                    // Stores bootautoscanstart as true alongside the flags.
                    writeBasicConfigData(true);


                    // From API 26, starting a service while the app may be in the background
                    // requires startForegroundService, and the service must then enter the
                    // foreground promptly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(bleScanTcpAndBleOpen);
                    }
                    else {
                        startService(bleScanTcpAndBleOpen);
                    }

                    // The dialog is shown after the service has already been started. "No" does
                    // nothing, and "Yes" reselects the current sensitivity and shows a completion
                    // toast.
                    AlertDialog.Builder ad = new AlertDialog.Builder(Setting.this);
                    ad.setTitle("Warning!");
                    ad.setMessage("정말로 삭제하시겠습니까?");
                    ad.setNegativeButton("아니오",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }


                            });

                    ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            Intent bleScanTcpAndBleOpen = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                            // Reselects the spinner position held in Ble_Door_open_sen, the static
                            // copy that the spinner listener keeps in step with preferences.
                            spinner2.setSelection(Ble_Door_open_sen);
                            ToastMessageInfo("설정이 완료 되었습니다 ",false);

                        }

                    });

                    ad.show();


                }else{
                    // The invalid-input path still saves the text and starts the service; it
                    // differs only in the longer vibration and the toast text.
                    vibratorNotification(NOTI_FAILE);
                    ToastMessageInfo("비밀번호가 저장 되었습니다. 게이트를 열겠습니다.30초 정도 기다려 주십시요",false);

                    writeBasicConfigData(strIpAddress);
                    Location_save = true;


                    Intent bleScanTcpAndBleOpen = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                    vibratorNotification(NOTI_BUTTON_CLICK);


                    bleScanStop = true;
                    bleScanerRun = true;
                    BleScanTcpAndBleOpen.ble_scan_auto = true;

                    writeBasicConfigData(true);



                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(bleScanTcpAndBleOpen);
                    }
                    else {
                        startService(bleScanTcpAndBleOpen);
                    }
                }

            }

        });

        ScanStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent bleScanTcpAndBleOpen = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                keyBoardDown(IpAddressEditText.getWindowToken());
                IpAddressEditText.clearFocus();


                // Decides from the static bleScanerRun flag rather than querying the service, so
                // the button follows whatever value onCreate or an earlier tap left there.
                if(bleScanerRun == false)
                {
                    vibratorNotification(NOTI_BUTTON_CLICK);

                    bleScanStop = true;
                    bleScanerRun = true;
                    BleScanTcpAndBleOpen.ble_scan_auto = true;
                    writeBasicConfigData(true);


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(bleScanTcpAndBleOpen);
                    }
                    else {
                        startService(bleScanTcpAndBleOpen);
                    }
                    ScanStateButton.setImageResource(R.drawable.switch_button_run);

                    ToastMessageInfo("자동인식이 실행 되었습니다.",false);
                } else {
                    vibratorNotification(NOTI_BUTTON_CLICK);

                    // The flags are cleared and false is persisted before stopService, mirroring
                    // the start path in reverse.
                    bleScanerRun = false ;
                    bleScanStop = false;
                    BleScanTcpAndBleOpen.ble_scan_auto = false;
                    writeBasicConfigData(false);



                    stopService(bleScanTcpAndBleOpen);
                    ScanStateButton.setImageResource(R.drawable.switch_button_stop);

                    ToastMessageError("자동 인식이 종료 되었습니다",false);


                }
            }
        });

        autoSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Sening_value.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false on ACTION_DOWN lets the button's own touch handling continue, so
                // the later ACTION_UP still arrives here.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    then = System.currentTimeMillis();
                }else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    // 2초 이상 길게 누른 경우에만 동작
                    if((System.currentTimeMillis() - then) > 2000){
                        ToastMessageInfo("감도값 전송 시작",false);
                        // Sets both visible_toastmessage and play_vibrator to true in
                        // operation_config_data.
                        writeOperationConfigData(true,true);
                        // Static flag raised before the service is started, together with the
                        // usual scan flags.
                        Sening_value_change_fl = true;
                        Intent bleScanTcpAndBleOpen = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                        vibratorNotification(NOTI_BUTTON_CLICK);

                        bleScanStop = true;
                        bleScanerRun = true;
                        BleScanTcpAndBleOpen.ble_scan_auto = true;

                        writeBasicConfigData(true);


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(bleScanTcpAndBleOpen);
                        }
                        else {
                            startService(bleScanTcpAndBleOpen);
                        }
                        // Consumes only the qualifying release. Short presses fall through to
                        // false, so normal click handling stays intact.
                        return true;
                    }
                }
                return false;
            }
        });



        hiddenButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    // Shares the `then` field with the listener above; a press on either button
                    // resets it.
                    then = System.currentTimeMillis();
                }else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if((System.currentTimeMillis() - then) > 2000){
                        // Reads the operation settings on a long press of more than 2000 ms;
                        // nothing is written here.
                        OperationConfigData doOperationConfigData = readOperationConfigData();
                        boolean toastMessageVisible = doOperationConfigData.ToastMessageVisible;

                        return true;
                    }
                }
                return false;
            }
        });



        per_inform.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Sends the task to the back and finishes before starting the viewer, so returning
                // from the viewer does not land on this screen.
                moveTaskToBack(true);//앱 태스크를 백그라운드로 넘김
                finish();//앱 종료

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/member/policy"));
                startActivity(intent);

            }


        });



        economy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                CheckBox economy = (CheckBox)v;
                // The checkbox has already toggled when onClick runs, so isChecked() reports the
                // new state. That state is persisted and copied into economy_on_off.
                if(economy.isChecked()){
                    ToastMessageError("절정상태를 선택 하셨습니다",false);
                    writeBasicConfigData_economy(true);
                    economy_on_off = true;
                }else{
                    ToastMessageError("절정상태를 해제 하였습니다",false);
                    writeBasicConfigData_economy(false);
                    economy_on_off = false;
                }
            }
        });

        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click vibrates and then closes the screen; the touch listener below only swaps
                // images.
                vibratorNotification(NOTI_BUTTON_CLICK);
                finish();
            }
        });

        cancleButton.setOnTouchListener(new View.OnTouchListener() {        //터치 이벤트 처리
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Looks the button up again instead of using the captured variable; this is the
                // same view.
                ImageButton bt = findViewById(R.id.vds_button_cancle);
                // The pressed image is shown on every touch event, including moves, and the normal
                // image returns only on ACTION_UP.
                bt.setImageResource(R.drawable.s_13_cancel_over);

                if(event.getAction()==MotionEvent.ACTION_UP) {
                    bt.setImageResource(R.drawable.s_13_cancel);
                }

                // Returns false so the click listener above still fires.
                return false;
            }
        });


    }


    /**
     * Opens the board socket, sends a state-read frame with serial "000", waits for the reader
     * thread to finish, then closes the socket. It blocks its caller for the whole exchange.
     */
    private byte[] getOperationSettingValueFromTcpIoBoard(String _ipaddr,int _portNum)
    {
        // Twenty zero bytes, returned unchanged when the connection fails.
        byte[] tempStateValue = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        openSocketAtIoBoard doOpenSocket = new openSocketAtIoBoard(_ipaddr,_portNum);
        readOpenCommandReturnValueToIoBoardThread doReadOpenCommandReturnValueToIoBoard = new readOpenCommandReturnValueToIoBoardThread();
        CloseTcpSocketAtIoBoard doCloseSocket = new CloseTcpSocketAtIoBoard();

        try {
            doOpenSocket.start();
            // join both waits for the connect attempt (up to 3000 ms) and makes wSocketSucess and
            // the stream fields written by that thread visible here.
            doOpenSocket.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        if(doOpenSocket.wSocketSucess)
        {
            // The reader is started before the command is sent, so a quick reply is not lost.
            doReadOpenCommandReturnValueToIoBoard.start();
            try {
                readInitStateCommandToIoBoard(wReadStateCommand,makeSerialNumber(0));
                // Blocks until the reader sees a length-19 frame or its stream fails or ends. The socket
                // has no read timeout set.
                doReadOpenCommandReturnValueToIoBoard.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Holds a reply only if the reader accepted a length-19 frame. Otherwise this is still
            // the array set earlier, 20 zeros on first use.
            tempStateValue =  ShareDataHandler.GetStateReturnValueShareData();
            printf("읽은 값",tempStateValue);


            if(wTcpOpenSocket!=null) {
                try {
                    doCloseSocket.start();
                    doCloseSocket.join();
                    // Clears the shared field after closing, so the next openSocketAtIoBoard run
                    // starts from a fresh socket.
                    wTcpOpenSocket =null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            // Any connect failure, not only a missing internet connection, lands here.
            ToastMessageInfo("자동설정은 인터넷 연결\n 상태에서만 가능합니다. \n인터넷 연결후 \n재시도하여 주시기바랍니다. " ,false);
        }


        return tempStateValue;
    }


    /**
     * True only when an active network exists and reports connected; null yields false.
     */
    public boolean checkNetworkState() {
        NetworkInfo activeNetwork = getNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        return isConnected;
    }

    /**
     * Computes exactly the same result as checkNetworkState, from the phone's active network.
     */
    public boolean Ble_board_link() {
        NetworkInfo activeNetwork = getNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        return isConnected;
    }




    private NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // May be null when no network is active; both callers test for that.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork;
    }

    /**
     * Stores the frame in ShareDataHandler before sending it, because the reader thread compares
     * reply bytes 6 to 8 against this stored copy. The writer thread is not joined; the 400 ms
     * sleep on the calling thread stands in for that wait.
     */
    public void readInitStateCommandToIoBoard(byte[] ReadCommand,byte[] SerialNumber2) throws IOException, InterruptedException
    {

        byte[] tempTolBuffer = makeCommand(ReadCommand,SerialNumber2);
        Message tempReadCommand = ShareDataHandler.obtainMessage();
        Bundle StateReadCommand = new Bundle();
        StateReadCommand.putByteArray("StateReadCommandStructureData",tempTolBuffer);
        tempReadCommand.setData(StateReadCommand);
        ShareDataHandler.SetStateReadCommandShareData(tempReadCommand);
        readInitStateReadAtIoBoardThread doreadInitStateReadAtIoBoardThread = new readInitStateReadAtIoBoardThread();
        doreadInitStateReadAtIoBoardThread._readInitStateReadAtIoBoardThread(tempTolBuffer);
        doreadInitStateReadAtIoBoardThread.start();


        Thread.sleep(400);
    }

    /**
     * Zero-pads to three digits and encodes them as ASCII. For example, 0 gives "000" (0x30 0x30
     * 0x30) and 7 gives "007". A value of 1000 or more yields four or more bytes, and makeCommand
     * copies only the first three.
     */
    private byte[] makeSerialNumber(int _SerialNumberIntegerVersion) throws IOException {
        String _SerialNumberStringVersion = String.format("%03d",_SerialNumberIntegerVersion);
        byte[] _SerialNumber = _SerialNumberStringVersion.getBytes("US-ASCII");

        return _SerialNumber;
    }

    /**
     * Produces a 20-byte frame: STX at 0, the template's "19B01" at 1 to 5, serial at 6 to 8,
     * command at 9 to 10, the template's "GATE UP" at 11 to 17, ETX at 18 and a check byte at 19.
     * serialNumber needs at least 3 bytes and the command at least 2.
     */
    private byte[] makeCommand(byte[] _setvalueCommand,byte[] _serialNumber) throws IOException {
        byte[] _TempCmd = " 19B0100000GATE UP  ".getBytes("US-ASCII");
        byte _checkSum = 0;
        _TempCmd[0] = 0x02;
        _TempCmd[6] = _serialNumber[0];
        _TempCmd[7] = _serialNumber[1];
        _TempCmd[8] = _serialNumber[2];
        _TempCmd[9] = _setvalueCommand[0];
        _TempCmd[10] = _setvalueCommand[1];
        _TempCmd[18] = 0x03;

        // XOR 체크섬 + 0x46, STX/ETX 값과 겹치면 대체값 사용
        _checkSum = _TempCmd[0];
        // XORs bytes 0 to 18. Worked example for serial "000" and command "15": the XOR comes out
        // as 0x4C, and adding 0x46 gives 0x92, which is stored as is.
        for(int i=1;i<19;i++)
        {
            _checkSum = (byte) (_checkSum ^ _TempCmd[i]);
        }
        // The addition wraps within a byte, because the result is cast back to byte.
        _checkSum = (byte)(_checkSum+0x46);
        // After the substitution, byte 19 never equals 0x02 or 0x03.
        if(_checkSum == 0x02)
        {
            _TempCmd[19] = 0x39;
        }else if(_checkSum == 0x03)
        {
            _TempCmd[19] = 0x66;
        }else
        {
            _TempCmd[19] = _checkSum;
        }

        return _TempCmd;
    }

    /**
     * Builds the frame from a template that embeds the stored "ipaddress" string. Its length is 17
     * plus that string's length, so the stored string needs at least 3 characters or writing index
     * 19 throws. _BleSerialNumber must supply at least 7 bytes.
     */
    private byte[] makeCommand(byte[] _setvalueCommand,byte[] _serialNumber,byte[] _BleSerialNumber) throws IOException {

        SharedPreferences readBleIPaddress = getSharedPreferences("basic_config_data", Activity.MODE_PRIVATE);
        String Blenameaddr_true= readBleIPaddress.getString("ipaddress","");

        // Characters outside US-ASCII in the stored string are encoded as replacement bytes,
        // keeping one byte per character so the positions below still line up.
        byte[] _TempCmd = (" 19B01"+ Blenameaddr_true +"00GATE UP  ").getBytes("US-ASCII");
        byte _checkSum = 0;
        _TempCmd[0] = 0x02;       // STX
        System.arraycopy(_serialNumber,0,_TempCmd,6,3);
        System.arraycopy(_setvalueCommand,0,_TempCmd,9,2);
        // Overwrites positions 11 to 17 with the seven supplied bytes. Any bytes past index 19 in
        // a longer frame keep the stored text, and the writer thread sends only the first 20
        // bytes.
        System.arraycopy(_BleSerialNumber,0,_TempCmd,11,7);
        _TempCmd[18] = 0x03;       // ETX

        // Same checksum as the two-argument makeCommand, over bytes 0 to 18.
        _checkSum = _TempCmd[0];
        for(int i=1;i<19;i++)
        {
            _checkSum = (byte) (_checkSum ^ _TempCmd[i]);
        }
        _checkSum = (byte)(_checkSum+0x46);
        if(_checkSum == 0x02)
        {
            _TempCmd[19] = 0x39;
        }else if(_checkSum == 0x03)
        {
            _TempCmd[19] = 0x66;
        }else
        {
            _TempCmd[19] = _checkSum;
        }


        return _TempCmd;
    }



    /**
     * Blocks the calling thread on get() until the POST finishes; with the 5-second connect and
     * read timeouts, a call from the UI thread can freeze the screen for several seconds.
     */
    protected String[] getGPSCoordinatesFromServer(String MySitename, String Hostname)
    {
        GetMysqlDbData taskStatus = new GetMysqlDbData();
        String tempResult = "";
        // Defaults that are returned if parsing fails partway; slot 2 keeps "0000" even on the
        // not-found path.
        String[] myJsonData = {"error","error","0000"};

        try {
            printf(MySitename,Hostname);
            tempResult = taskStatus.execute("http://site-info.example/blue_certification/blue_all_get_site_info.php",MySitename,Hostname).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }


        printf(tempResult);
        // The length test runs before substring, so a reply shorter than 14 characters is rejected
        // without throwing. An accepted reply looks like {"locationdata":[...]}, with the key at
        // positions 2 to 13.
        if(tempResult == null || tempResult.equals("sitenotfound") || tempResult.length() < 14 || tempResult.substring(2,14).equals(wTAG_JSON) == false)
        {
            myJsonData[0] = "servernotfound";
            // Slot 1 becomes null here; callers must check slot 0 before parsing the slots as
            // numbers.
            myJsonData[1] = null;
        }else
        {
            if(tempResult.substring(2,14).equals(wTAG_JSON)) {
                try {
                    JSONObject responseJson = new JSONObject(tempResult);
                    JSONArray arr = responseJson.getJSONArray(wTAG_JSON);
                    // Every array item overwrites the three slots, so the last item wins; an empty
                    // array leaves the defaults.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.getJSONObject(i);

                        myJsonData[0] = item.getString(wTAG_GPS_X1);
                        myJsonData[1] = item.getString(wTAG_GPS_Y1);
                        myJsonData[2] = item.getString(wTAG_UUID);


                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

        return myJsonData;
    }

    /**
     * Its result is collected only through get() in getGPSCoordinatesFromServer; onPreExecute and
     * onPostExecute add nothing beyond the superclass.
     */
    private class GetMysqlDbData extends AsyncTask<String,Void, String> {
        String errorString = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The parameter order must match the execute() call: URL, site name, host name.
            String uri = params[0];  // 요청할 서버 주소
            String MySitename = params[1]; //site 이름
            String Hostname = params[2]; //파라미터 이름

            try {
                URL url = new URL(uri);
                HttpURLConnection con = (HttpURLConnection)url.openConnection();

                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");

                con.setRequestProperty("content-type", "application/x-www-form-urlencoded");

                StringBuffer buffer = new StringBuffer();
                // The values are appended as given, without URL-encoding. For example, site "A"
                // and host "B" send sitename=A&hostname=B.
                buffer.append("sitename").append("=").append(MySitename).append("&").append("hostname").append("=").append(Hostname);

                // The timeouts are set before getOutputStream, which opens the connection, so they
                // apply to the connect step as well.
                con.setReadTimeout(5000);
                con.setConnectTimeout(5000);
                OutputStreamWriter outStream = new OutputStreamWriter(con.getOutputStream(),"UTF8");
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(buffer.toString());
                writer.flush();

                int responseStatusCode = con.getResponseCode();
                Log.d(wTAG, "response code - " + responseStatusCode);

                InputStream inputStream;
                // For a non-200 status the error stream is read instead, so the server's body is
                // still returned as text.
                if(responseStatusCode == HttpURLConnection.HTTP_OK) {
                    inputStream = con.getInputStream();
                }
                else{
                    inputStream = con.getErrorStream();
                }

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder sb = new StringBuilder();
                String line = null;

                // readLine strips line breaks, so a multi-line body is joined into one line before
                // trimming.
                while((line = bufferedReader.readLine()) != null){
                    sb.append(line);
                }

                bufferedReader.close();
                return sb.toString().trim();


            } catch (Exception e) {

                e.printStackTrace();
                // Any failure, including a null error stream, returns the same marker that the
                // caller already treats as not found.
                return "servernotfound";

            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }


    }


    /**
     * Fallbacks are an empty address, false for both flags and a sensitivity of 3, the last
     * spinner position.
     */
    public BasicConfigData readBasicConfigData()
    {

        SharedPreferences prefs=getSharedPreferences("basic_config_data",Activity.MODE_PRIVATE);
        BasicConfigData doBasicConfigData = new BasicConfigData();
        String tempBleIPAddress = prefs.getString("ipaddress","");
        // Same test as the save button, so the check flag agrees with the one the button applies
        // to the text.
        if(tempBleIPAddress != "" && tempBleIPAddress.indexOf(".") > 0)
        {

            doBasicConfigData.ipCheckSucess = true;
        }else {

            doBasicConfigData.ipCheckSucess = false;
        }

        doBasicConfigData.ipAddress = prefs.getString("ipaddress","");
        doBasicConfigData.bootAutoScanstart = prefs.getBoolean("bootautoscanstart",false);
        doBasicConfigData.economy = prefs.getBoolean("economy",false); // <----- 절전상태
        doBasicConfigData.Door_open_sen = prefs.getInt("door_open_sen",3);

        return doBasicConfigData;
    }


    /**
     * Each writer commits synchronously on the calling thread and changes only the keys it names;
     * other keys keep their stored values.
     */
    public void writeBasicConfigData(String _BleIPaddress,boolean ble_scan_enable)
    {
        SharedPreferences prefs=getSharedPreferences("basic_config_data",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ipaddress",_BleIPaddress);
        editor.putBoolean("bootautoscanstart",ble_scan_enable);

        editor.commit();
    }


    public void writeBasicConfigData(String _BleIPaddress)
    {
        SharedPreferences prefs=getSharedPreferences("basic_config_data",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ipaddress",_BleIPaddress);


        editor.commit();
    }

    public void writeBasicConfigData(boolean ble_scan_enable)
    {
        SharedPreferences prefs=getSharedPreferences("basic_config_data",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("bootautoscanstart",ble_scan_enable);


        editor.commit();
    }

    public void writeBasicConfigData_economy(boolean economy)
    {
        SharedPreferences prefs=getSharedPreferences("basic_config_data",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("economy",economy);


        editor.commit();
    }



    public void writeBasicConfigData_door_open_sen(int door_open_sen)
    {
        SharedPreferences prefs=getSharedPreferences("basic_config_data",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("door_open_sen",door_open_sen);


        editor.commit();
    }


    /**
     * Clears the address and the scan flag; sensitivity and power saving are left as they are.
     */
    public void writeBasicConfigData()
    {
        SharedPreferences prefs=getSharedPreferences("basic_config_data",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ipaddress","");
        editor.putBoolean("bootautoscanstart",false);

        editor.commit();
    }

    /**
     * The fallbacks here equal the field initialisers in OperationConfigData, so an empty file
     * yields the same values as a new object.
     */
    public OperationConfigData readOperationConfigData()
    {

        SharedPreferences prefs=getSharedPreferences("operation_config_data",Activity.MODE_PRIVATE);
        OperationConfigData doOperationConfigData = new OperationConfigData();

        doOperationConfigData.doUseCertificationServer = prefs.getBoolean("use_permission_server",false);
        doOperationConfigData.GateOpenOperationMode = prefs.getBoolean("gate_open_operation_mode",false);
        doOperationConfigData.PollingInterval = prefs.getInt("polling_Interval",120);
        doOperationConfigData.LimitRange = prefs.getInt("limit_range",100);
        doOperationConfigData.ExitRange = prefs.getInt("exit_range",300);
        // Stored as float and widened to double, so only about seven significant digits survive a
        // write and read round trip.
        doOperationConfigData.CoordinatesX = prefs.getFloat("coordinates_x",0);
        doOperationConfigData.CoordinatesY = prefs.getFloat("coordinates_y",0);
        doOperationConfigData.BleUUID = prefs.getString("ble_uuid","FFFF");
        doOperationConfigData.ToastMessageVisible = prefs.getBoolean("visible_toastmessage",false);
        doOperationConfigData.VibratorPlay = prefs.getBoolean("play_vibrator",false);


        return doOperationConfigData;
    }

    /**
     * Writes everything except visible_toastmessage and play_vibrator, which keep their stored
     * values.
     */
    public void writeOperationConfigData(OperationConfigData _OperationConfigData)
    {
        SharedPreferences prefs=getSharedPreferences("operation_config_data",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("use_permission_server",_OperationConfigData.doUseCertificationServer);
        editor.putBoolean("gate_open_operation_mode",_OperationConfigData.GateOpenOperationMode);
        editor.putInt("polling_Interval",_OperationConfigData.PollingInterval);
        editor.putInt("limit_range",_OperationConfigData.LimitRange);
        editor.putInt("exit_range",_OperationConfigData.ExitRange);
        // The narrowing cast to float drops precision beyond about seven significant digits.
        editor.putFloat("coordinates_x",(float)_OperationConfigData.CoordinatesX);
        editor.putFloat("coordinates_y",(float)_OperationConfigData.CoordinatesY);
        editor.putString("ble_uuid",_OperationConfigData.BleUUID);


        editor.commit();
    }

    /**
     * Resets the values that the OperationConfigData overload writes. It stores ble_uuid as
     * "4200", while the read fallback for a missing key is "FFFF".
     */
    public void writeOperationConfigData()
    {
        SharedPreferences prefs=getSharedPreferences("operation_config_data",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("use_permission_server",false);
        editor.putBoolean("gate_open_operation_mode",false);
        editor.putInt("polling_Interval",120);
        editor.putInt("limit_range",100);
        editor.putInt("exit_range",300);
        editor.putFloat("coordinates_x",0);
        editor.putFloat("coordinates_y",0);
        editor.putString("ble_uuid","4200");
        editor.commit();
    }

    /**
     * Expects the board reply in the 20-byte state layout and reads bytes 10, 11, 14, 16 and 17.
     * Slots 0 and 1 of the JSON array must be numeric text: "servernotfound" makes parseFloat
     * throw NumberFormatException, and null makes it throw NullPointerException.
     */
    public void writeOperationConfigData(byte[] _OperationSettingStateValueFromIoBoard, String[] _JsonGpsData)
    {
        SharedPreferences prefs=getSharedPreferences("operation_config_data",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("use_permission_server",valueChangeUsePermissionServer(_OperationSettingStateValueFromIoBoard[10]));
        editor.putBoolean("gate_open_operation_mode",valueChangeGateOpenOperationMode(_OperationSettingStateValueFromIoBoard[11]));
        editor.putInt("polling_Interval",valueChangePollintInterval(_OperationSettingStateValueFromIoBoard[14]));
        editor.putInt("limit_range",valueChangeLimitRange(_OperationSettingStateValueFromIoBoard[16]));
        editor.putInt("exit_range",valueChangeExitRange(_OperationSettingStateValueFromIoBoard[17]));
        editor.putFloat("coordinates_x",Float.parseFloat(_JsonGpsData[0]));
        editor.putFloat("coordinates_y",Float.parseFloat(_JsonGpsData[1]));
        editor.putString("ble_uuid",_JsonGpsData[2]);
        editor.putBoolean("exit_rang_boot",true);
        editor.putBoolean("visible_toastmessage",false);
        editor.putBoolean("play_vibrator",false);

        editor.commit();
    }




    /**
     * Changes only these two display keys in operation_config_data.
     */
    public void writeOperationConfigData(boolean _visible,boolean _Vibrato_play)
    {
        SharedPreferences prefs=getSharedPreferences("operation_config_data",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("visible_toastmessage",_visible);
        editor.putBoolean("play_vibrator",_Vibrato_play);

        editor.commit();
    }

    /**
     * Posting to ToastMessageHandler, created with the activity, runs the toast code on the thread
     * that owns it, which lets the reader thread call this method. The span constants assume the
     * fixed header: index 0 is the opening bracket, 1 to 17 is the title text, 18 is the closing
     * bracket, 19 to 22 is the newline, two spaces and newline, and 23 is the first character of
     * the message.
     */
    public void ToastMessageInfo(String _StringMessage,boolean _ToastShowLongInterval) {
        final String m_StringMessage = _StringMessage;
        final boolean m_ToastShowLongInterval = _ToastShowLongInterval;
        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                Context mContext = getApplicationContext();
                TextView textView = new TextView(mContext);
                String Message = "【 Barocon Blue 알림 】\n" + "  \n" + m_StringMessage;
                SpannableString spannableString = new SpannableString(Message);
                // The title span ends at 18, so the closing bracket itself is left unstyled.
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE) , _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.1f), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE) , _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.7f), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Index 23 is always within the string, because the header alone is 23 characters.
                // An empty message gives an empty body span.
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE) , _SubtitleStart, Message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , _SubtitleStart, Message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1f), _SubtitleStart, Message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(spannableString);
                textView.setBackgroundResource(R.drawable.toastbackgroundinfo);
                textView.setPadding(70,35,70,35);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(_TextSize);
                Toast myToast = null;
                // true selects Toast.LENGTH_LONG and false selects LENGTH_SHORT. The " " text is
                // replaced by the custom view.
                if(m_ToastShowLongInterval == true) {
                    myToast = Toast.makeText(getApplicationContext()," ",Toast.LENGTH_LONG);
                }else {
                    myToast = Toast.makeText(getApplicationContext()," ",Toast.LENGTH_SHORT);
                }
                myToast.setView(textView);
                myToast.show();
            }
        });
    }


    /**
     * The second message follows a newline, and the body span from index 23 covers both messages.
     */
    public void ToastMessageInfo(String _StringMessage,String _StringMessage2,boolean _ToastShowLongInterval) {
        final String m_StringMessage = _StringMessage;
        final String n_StringMessage = _StringMessage2;
        final boolean m_ToastShowLongInterval = _ToastShowLongInterval;
        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                Context mContext = getApplicationContext();
                TextView textView = new TextView(mContext);
                String Message = "【 Barocon Blue 알림 】\n" + "  \n" + m_StringMessage + "\n" + n_StringMessage;
                SpannableString spannableString = new SpannableString(Message);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE) , _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.1f), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE) , _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.7f), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE) , _SubtitleStart, Message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , _SubtitleStart, Message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1f), _SubtitleStart, Message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(spannableString);
                textView.setBackgroundResource(R.drawable.toastbackgroundinfo);
                textView.setPadding(70,35,70,35);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(_TextSize);
                Toast myToast = null;
                if(m_ToastShowLongInterval == true) {
                    myToast = Toast.makeText(getApplicationContext()," ",Toast.LENGTH_LONG);
                }else {
                    myToast = Toast.makeText(getApplicationContext()," ",Toast.LENGTH_SHORT);
                }
                myToast.setView(textView);
                myToast.show();
            }
        });
    }

    /**
     * Same layout and spans as the one-message ToastMessageInfo; only the background drawable
     * differs.
     */
    public void ToastMessageError(String _StringMessage,boolean _ToastShowLongInterval) {
        final String m_StringMessage = _StringMessage;
        final boolean m_ToastShowLongInterval = _ToastShowLongInterval;
        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                Context mContext = getApplicationContext();
                TextView textView = new TextView(mContext);
                String Message = "【 Barocon Blue 알림 】\n" + "  \n" + m_StringMessage;
                SpannableString spannableString = new SpannableString(Message);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE) , _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.1f), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE) , _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.7f), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE) , _SubtitleStart, Message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , _SubtitleStart, Message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1f), _SubtitleStart, Message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(spannableString);
                textView.setBackgroundResource(R.drawable.toastbackgrounderror);
                textView.setPadding(70,35,70,35);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(_TextSize);
                Toast myToast = null;
                if(m_ToastShowLongInterval == true) {
                    myToast = Toast.makeText(getApplicationContext()," ",Toast.LENGTH_LONG);
                }else {
                    myToast = Toast.makeText(getApplicationContext()," ",Toast.LENGTH_SHORT);
                }
                myToast.setView(textView);
                myToast.show();
            }
        });
    }



    /**
     * Same as the two-message info variant, but with the error background and a 0.5 scale on the
     * line-feed span instead of 0.7.
     */
    public void ToastMessageError(String _StringMessage,String _StringMessage2,boolean _ToastShowLongInterval) {
        final String m_StringMessage = _StringMessage;
        final String n_StringMessage = _StringMessage2;
        final boolean m_ToastShowLongInterval = _ToastShowLongInterval;
        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                Context mContext = getApplicationContext();
                TextView textView = new TextView(mContext);
                String Message = "【 Barocon Blue 알림 】\n" + "  \n" + m_StringMessage + "\n" + n_StringMessage;
                SpannableString spannableString = new SpannableString(Message);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE) , _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.1f), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE) , _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.5f), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE) , _SubtitleStart, Message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , _SubtitleStart, Message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1f), _SubtitleStart, Message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(spannableString);
                textView.setBackgroundResource(R.drawable.toastbackgrounderror);
                textView.setPadding(70,35,70,35);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(_TextSize);
                Toast myToast = null;
                if(m_ToastShowLongInterval == true) {
                    myToast = Toast.makeText(getApplicationContext()," ",Toast.LENGTH_LONG);
                }else {
                    myToast = Toast.makeText(getApplicationContext()," ",Toast.LENGTH_SHORT);
                }
                myToast.setView(textView);
                myToast.show();
            }
        });
    }




    /**
     * NOTI_SUCESS gives two 100 ms pulses separated by a 300 ms wait on the calling thread,
     * NOTI_FAILE a single 350 ms pulse, and NOTI_BUTTON_CLICK a 110 ms pulse.
     */
    public void vibratorNotification(int _NotificationCode)
    {
        Context mContext = getApplicationContext();
        Vibrator OpenNotification = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);

        switch(_NotificationCode)
        {
            case NOTI_SUCESS:

                OpenNotification.vibrate(100);
                SyncDelay(300);
                OpenNotification.vibrate(100);
                break;
            case NOTI_FAILE:

                OpenNotification.vibrate(350);
                break;
            case NOTI_BUTTON_CLICK:

                OpenNotification.vibrate(110);
                break;
            default:

                break;
        }
    }




    /**
     * Waits on this activity's monitor, so it can return early if code calls notify on the
     * activity. An interrupt is printed and ends the wait.
     */
    void SyncDelay(int _Time)
    {
        synchronized (this)
        {
            try {
                wait(_Time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits exactly like SyncDelay(int).
     */
    void SyncDelay(int _Time, String _Mess)
    {
        synchronized (this)
        {
            try {
                wait(_Time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Hides the soft keyboard for the given window token and returns true in every case.
     */
    public boolean keyBoardDown(IBinder _iBinder)
    {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(_iBinder, 0);

        return true;
    }


    /**
     * Prints index and signed value pairs. For example, bytes 0x02 and 0x31 print "00-[2]
     * 01-[49]", and 0x92 prints as -110.
     */
    public void printf(String _message,byte[] wdata){
        System.out.printf("\r\n%s : ",_message);
        for(int i=0;i<wdata.length;i++)
            System.out.printf("%02d-[%d] ",i,wdata[i]);
        System.out.printf("\r\n");
    }

    public void printf(String _message,int wdata){
        System.out.printf("\r\n----------------[%s] -- [%d] --\r\n",_message,wdata);
    }

    /**
     * Prints a fixed word for true and another for false; the wdata argument passed to printf is
     * not used by the format.
     */
    public void printf(String _message,boolean wdata){
        if(wdata == true){
            System.out.printf("\r\n----------------[%s] -- [ 참 ] --\r\n",_message,wdata);
        }else{
            System.out.printf("\r\n----------------[%s] -- [ 거짓 ] --\r\n",_message,wdata);
        }

    }

    public void printf(String _message,long wdata){
        System.out.printf("\r\n----------------[%s] -- [%d] --\r\n",_message,wdata);
    }

    public void printf(String _message,double wdata){
        System.out.printf("\r\n----------------[%s] -- [%f] --\r\n",_message,wdata);
    }

    public void printf(String _message){
        System.out.printf("\r\n----------------[%s] --\r\n",_message);
    }

    public void printf(String _message,String wdata){
        System.out.printf("\r\n----------------[%s] : [%s]--\r\n",_message,wdata);
    }


    /**
     * Logs at error level with a "RED " prefix under the given tag, which shadows the class's wTAG
     * constant.
     */
    public void __Debug_Red_Print(String wTAG,String _value)
    {
        Log.e(wTAG, "RED "+_value);
    }




    /**
     * Letters 'A' to 'W' map to 160 + 20 × (letter − 'A'), for example 'C' gives 200 and 'W' gives
     * 600. Any other byte gives the 300 fallback, the same value as 'H'.
     */
    int valueChangeExitRange(byte _data)
    {
        int value = 300;
        switch(_data){
            case 'A':value = 160; break;
            case 'B':value = 180; break;
            case 'C':value = 200; break;
            case 'D':value = 220; break;
            case 'E':value = 240; break;
            case 'F':value = 260; break;
            case 'G':value = 280; break;
            case 'H':value = 300; break;
            case 'I':value = 320; break;
            case 'J':value = 340; break;
            case 'K':value = 360; break;
            case 'L':value = 380; break;
            case 'M':value = 400; break;
            case 'N':value = 420; break;
            case 'O':value = 440; break;
            case 'P':value = 460; break;
            case 'Q':value = 480; break;
            case 'R':value = 500; break;
            case 'S':value = 520; break;
            case 'T':value = 540; break;
            case 'U':value = 560; break;
            case 'V':value = 580; break;
            case 'W':value = 600; break;
        }

        return value;
    }




    /**
     * Only '1' yields true; '0' and every other byte yield false.
     */
    boolean valueChangeGateOpenOperationMode(byte _data)
    {
        boolean value = false;
        if(_data == '0')
            value = false;
        else if(_data == '1')
            value = true;

        return value;
    }




    /**
     * '0' to ';' are consecutive ASCII codes 0x30 to 0x3B and map to 50 + 10 × (code − '0'). For
     * example, ':' gives 150. Any other byte gives 100.
     */
    int valueChangeLimitRange(byte _data)
    {
        int value = 100;
        switch(_data){
            case '0':value = 50; break;
            case '1':value = 60; break;
            case '2':value = 70; break;
            case '3':value = 80; break;
            case '4':value = 90; break;
            case '5':value = 100; break;
            case '6':value = 110; break;
            case '7':value = 120; break;
            case '8':value = 130; break;
            case '9':value = 140; break;
            case ':':value = 150; break;
            case ';':value = 160; break;
        }

        return value;
    }






    /**
     * '0' gives 60000, and '1' to '9' give 120000 × digit, so '9' gives 1080000. ':' to '@' give
     * 5000, 10000, 15000, 20000, 30000, 40000 and 50000. Any other byte gives 0, unlike the 120
     * fallback in readOperationConfigData.
     */
    int valueChangePollintInterval(byte _data)
    {
        int value = 0;
        switch(_data){
            case '0':value = 60000; break;
            case '1':value = 120000; break;
            case '2':value = 240000; break;
            case '3':value = 360000; break;
            case '4':value = 480000; break;
            case '5':value = 600000; break;
            case '6':value = 720000; break;
            case '7':value = 840000; break;
            case '8':value = 960000; break;
            case '9':value = 1080000; break;
            case ':':value = 5000; break;
            case ';':value = 10000; break;
            case '<':value = 15000; break;
            case '=':value = 20000; break;
            case '>':value = 30000; break;
            case '?':value = 40000; break;
            case '@':value = 50000; break;
        }

        return value;
    }




    /**
     * Only 'S' yields true; 'F' and every other byte yield false.
     */
    boolean valueChangeUsePermissionServer(byte _data)
    {
        boolean value = false;
        if(_data == 'F')
            value = false;
        else if(_data == 'S')
            value = true;

        return value;
    }

    /**
     * Connects with a 3000 ms timeout and publishes the socket and streams through the activity's
     * shared fields. Callers must join before reading wSocketSucess or using the streams.
     */
    class openSocketAtIoBoard extends Thread {
        private boolean wSocketSucess = false;
        public int cPortnum = 4001;
        public String cIpaddress;

        public openSocketAtIoBoard(String ipAddr,int portNum) {
            this.cIpaddress = ipAddr;
            // The constructor always overwrites the 4001 initialiser, so the port actually used is
            // the one passed in.
            this.cPortnum = portNum;
        }

        @Override
        public void run() {

            wTcpOpenSocket = new Socket();
            if (wTcpOpenSocket != null) {
                InetSocketAddress inetAddress = new InetSocketAddress(cIpaddress, cPortnum);
                try {
                    wTcpOpenSocket.connect(inetAddress, 3000);
                    wSocketSucess = true;
                } catch (UnknownHostException e) {
                    wSocketSucess = false;
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    wSocketSucess = false;
                    e.printStackTrace();
                } catch (IOException e) {
                    wSocketSucess = false;
                    e.printStackTrace();
                }

                // Streams are created only after a successful connect, and the reader and writer
                // threads depend on them.
                if(wSocketSucess)
                {
                    try {
                        wDataOutputStream = new DataOutputStream(wTcpOpenSocket.getOutputStream());
                        wDataInputStream = new DataInputStream(wTcpOpenSocket.getInputStream());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }



    /**
     * Closes the streams only when wNetworkState is set, then closes the shared socket.
     */
    class CloseTcpSocketAtIoBoard extends Thread {

        @Override
        public void run() {
            try {
                if (wTcpOpenSocket != null) {
                    if(wNetworkState)
                    {
                        wDataOutputStream.close();
                        wDataInputStream.close();
                        wDataOutputStream = null;
                        wDataInputStream = null;
                    }
                    wTcpOpenSocket.close();
                }

                wTcpOpenSocket.close();

            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }



    /**
     * Sends exactly the first 20 bytes of the stored frame through the shared output stream, so
     * the stream must already be open.
     */
    class readInitStateReadAtIoBoardThread extends Thread {

        byte[] _ReadInitCommandTemp = new byte[20];

        /**
         * A plain method, not a constructor; it must be called before start() or the thread sends
         * the 20 zero bytes.
         */
        public void _readInitStateReadAtIoBoardThread(byte[] ReadCommand)
        {
            _ReadInitCommandTemp = ReadCommand;
        }

        @Override
        public void run() {
            try {
                wDataOutputStream.write(_ReadInitCommandTemp,0,20);
                wDataOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Reads frames from the I/O board until it has handled one frame whose length field is 19, or
     * the stream ends.
     * Only length 13 and length 19 are assembled; other lengths just collect bytes. Any 0x02 or
     * 0x03 in the stream is taken as STX or ETX, even inside data.
     */
    class readOpenCommandReturnValueToIoBoardThread extends Thread
    {


        @Override
        public void run() {
            try {

                // Holds the length from the most recent STX. It is reset only at the next STX, so
                // a stray ETX is judged by that older length.
                int _Lengh = 0;
                int[] _tempInputBuffer = new int[3];
                // Indexed by frame position, so slots 0 to 2 stay unused and data begins at slot
                // 3.
                int[] tempReadData = new int[20];
                int tempIdx=3;
                // Fourteen bytes hold positions 0 to 13 of a length-13 frame: ETX at 12 and the
                // byte after it at 13.
                byte[] tempRecivedData = new byte[14];
                // Twenty bytes hold a length-19 frame: ETX at 18 and the byte after it at 19, the
                // same layout that makeCommand produces.
                byte[] tempRecivedData2 = new byte[20];
                byte[] _OpenCommandStructureTemp = new byte[20];
                boolean _NormalReceiveFlag = false;
                boolean _ReceiveDataAvailableFlag = true;
                boolean _NormalReceiveFlag2 = false;
                boolean _DoorOpenFlag = false;


                while(_ReceiveDataAvailableFlag)
                {
                    // Blocks until a byte arrives; -1 means the stream has ended.
                    int tempRecivedByte = wDataInputStream.read();

                    switch(tempRecivedByte){
                        case 0x02:
                            // STX 다음 두 바이트는 ASCII 두 자리 길이값
                            _NormalReceiveFlag = false;
                            _NormalReceiveFlag2 = false;
                            tempIdx = 3;
                            _tempInputBuffer[0] = tempRecivedByte;
                            _tempInputBuffer[1] = wDataInputStream.read();
                            _tempInputBuffer[2] = wDataInputStream.read();
                            // Converts two ASCII digits. For example, '1' and '9' give (49−48)×10
                            // + (57−48) = 19. Non-digit bytes produce meaningless lengths that
                            // match neither case.
                            _Lengh = (_tempInputBuffer[1]-48)*10+(_tempInputBuffer[2]-48);
                            break;
                        case 0x03:
                            // An ETX is acted on only for lengths 13 and 19; for any other length
                            // it changes nothing.
                            if(_Lengh == 13)
                            {
                                tempIdx = 3;
                                _NormalReceiveFlag = true;
                                tempRecivedData[0] = (byte)_tempInputBuffer[0];
                                tempRecivedData[1] = (byte)_tempInputBuffer[1];
                                tempRecivedData[2] = (byte)_tempInputBuffer[2];
                                // Data bytes were stored from index 3 onward in the default
                                // branch, so index i lines up with the frame position. tempIdx
                                // goes back to 3 at STX and after a length-13 or length-19 frame.
                                for(int i=3; i<_Lengh; i++)
                                    tempRecivedData[i] = (byte)tempReadData[i];
                                // Position Lengh−1 is overwritten with the ETX itself, replacing
                                // any data byte stored there.
                                tempRecivedData[_Lengh -1] = (byte)tempRecivedByte;
                                // Reads one more byte, the check byte, directly from the stream
                                // without testing it.
                                tempRecivedData[_Lengh] = (byte)wDataInputStream.read();

                            } else if(_Lengh == 19)
                            {
                                tempIdx =3;
                                _NormalReceiveFlag2 = true;
                                tempRecivedData2[0] = (byte)_tempInputBuffer[0];
                                tempRecivedData2[1] = (byte)_tempInputBuffer[1];
                                tempRecivedData2[2] = (byte)_tempInputBuffer[2];

                                for(int i=3; i<_Lengh; i++)
                                    tempRecivedData2[i] = (byte)tempReadData[i];
                                tempRecivedData2[_Lengh -1] = (byte)tempRecivedByte;

                                // Reads the check byte into position 19; it is not verified.
                                tempRecivedData2[_Lengh] = (byte)wDataInputStream.read();
                            }
                            break;
                        case -1:
                            // End of stream: the board closed the connection.
                            _ReceiveDataAvailableFlag = false;
                            break;
                        default:
                            // Bytes 0x00 and 0x01 are not stored, nor bytes past the 20 slots.
                            if(tempRecivedByte > 0x01 && tempIdx < tempReadData.length)
                            {
                                tempReadData[tempIdx++] = tempRecivedByte;
                            }
                            break;
                    }


                    // The flag stays true until the next STX, so this block also runs for the
                    // bytes that follow a length-13 frame.
                    if(_NormalReceiveFlag)
                    {
                        byte[] _TempStateRead = ShareDataHandler.GetStateReadCommandShareData();
                        // Set only from a length-13 frame. A length-19 reply is stored only if
                        // such a frame with 'G' at 9 and 'D' at 10 arrived earlier in the same
                        // run.
                        _DoorOpenFlag = (tempRecivedData[9] == 'G') && (tempRecivedData[10] == 'D');

                        if((tempRecivedData[3] == 'B')||(tempRecivedData[3] == 'M'))
                        {
                            _OpenCommandStructureTemp = ShareDataHandler.GetOpenCommandShareData();
                        }
                    }



                    if(_NormalReceiveFlag2)
                    {
                        byte[] _TempStateRead2 = null;
                        boolean _SerialMatchFlag = false;
                        _TempStateRead2 = ShareDataHandler.GetStateReadCommandShareData();
                        // Compares reply bytes 6 to 8 with the serial in the command stored by
                        // readInitStateCommandToIoBoard. For example, a command sent with serial
                        // "000" needs '0', '0', '0' there.
                        if((tempRecivedData2[6] == _TempStateRead2[6])&&(tempRecivedData2[7] == _TempStateRead2[7])&&(tempRecivedData2[8] == _TempStateRead2[8]))
                        {

                            _SerialMatchFlag = true;
                        }else
                        {
                            _SerialMatchFlag = false;
                        }

                        if(_SerialMatchFlag&&_DoorOpenFlag)
                        {

                            // Byte 12 equal to 0x0A or 0x0C adds a toast, which is posted through
                            // the activity's handler because this is a worker thread.
                            if ((tempRecivedData2[12] == 0x0A)||(tempRecivedData2[12] == 0x0C)) {
                                ToastMessageInfo("게이트가 열렸습니다.",true);
                            }


                            Message StateReturnOperationValue = ShareDataHandler.obtainMessage();
                            Bundle StateReadCommand = new Bundle();
                            // Stores this very array rather than a copy. The loop ends right
                            // after, so the array is not written again.
                            StateReadCommand.putByteArray("TcpIoBoardCurrentStateReturnData",tempRecivedData2);
                            StateReturnOperationValue.setData(StateReadCommand);
                            ShareDataHandler.SetStateReturnValueShareData(StateReturnOperationValue);
                        }
                        // Any length-19 frame ends the thread, whether or not it was stored.
                        _ReceiveDataAvailableFlag = false;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }





    /**
     * Tries a connect with a 500 ms timeout and closes the socket straight away. Callers join the
     * thread before reading wPingSocketOpenSucess and wPingSocketCloseSucess.
     */
    class SocketPingTest extends Thread {
        public Socket wPingTestSocket = new Socket();
        public boolean wPingSocketOpenSucess = false;
        public boolean wPingSocketCloseSucess = false;
        public String wipaddress;
        public int wportnum;

        public SocketPingTest(String ipaddress,int portnum) {
            this.wipaddress = ipaddress;
            this.wportnum = portnum;
        }

        @Override
        public void run() {
            wPingSocketOpenSucess = false;

            // A fresh socket is made on every run, so the socket created by the field initialiser
            // is replaced.
            wPingTestSocket = new Socket();
            if (wPingTestSocket != null) {
                InetSocketAddress inetAddress = new InetSocketAddress(wipaddress, wportnum);
                printf(wipaddress);
                try {

                    wPingTestSocket.connect(inetAddress, 500);

                    // Set only when the connect returns normally; each failure path resets it to
                    // false and drops the socket reference.
                    wPingSocketOpenSucess = true;
                } catch (UnknownHostException e) {
                    wPingSocketOpenSucess = false;
                    if (wPingTestSocket != null) {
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
                    if (wPingTestSocket != null) {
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
                    if (wPingTestSocket != null) {
                        try {
                            wPingTestSocket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    wPingTestSocket = null;
                    e.printStackTrace();
                }
                // Reached on success with a live socket, so the close flag becomes true only after
                // a successful connect and close.
                try {
                    if (wPingTestSocket != null) {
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
     * Filled by readBasicConfigData. ipCheckSucess is computed from the address and is not itself
     * stored in preferences.
     */
    class BasicConfigData
    {
        int Door_open_sen;
        boolean ipCheckSucess;
        String ipAddress;
        boolean bootAutoScanstart;

        boolean economy;

    }

    /**
     * The initialisers match the fallbacks in readOperationConfigData.
     */
    class OperationConfigData
    {
        boolean GateOpenOperationMode = false;
        boolean doUseCertificationServer = false;
        int PollingInterval = 120;
        int LimitRange = 100;
        int ExitRange = 300;
        double CoordinatesX = 0;
        double CoordinatesY = 0;
        String BleUUID = "FFFF";
        boolean ToastMessageVisible = false;
        boolean VibratorPlay = false;
    }

    /**
     * Used as a holder for three byte arrays and as a Message factory; it defines no
     * handleMessage. Each getter returns the held field itself, so callers see a shared array.
     */
    class ShareHandlerOpenCommandReturnInputStream extends Handler
    {
        /**
         * Starts as 20 zero bytes, so a getter called before any set returns zeros rather than
         * null.
         */
        byte[] StateReadCommand = new byte[20];
        byte[] OpenCommand = new byte[20];
        byte[] StateReturnValue = new byte[20];

        public void SetStateReadCommandShareData(Message msg)
        {
            // The bundle key must match the one used in readInitStateCommandToIoBoard, or the
            // field becomes null.
            StateReadCommand = msg.getData().getByteArray("StateReadCommandStructureData");
        }

        public byte[] GetStateReadCommandShareData()
        {
            return StateReadCommand;
        }

        public void SetOpenCommandShareData(Message msg)
        {
            OpenCommand = msg.getData().getByteArray("OpenCommandStructureData");
        }

        public byte[] GetOpenCommandShareData()
        {
            return OpenCommand;
        }

        public void SetStateReturnValueShareData(Message msg)
        {
            // The key must match the one the reader thread uses when it stores an accepted reply.
            StateReturnValue = msg.getData().getByteArray("TcpIoBoardCurrentStateReturnData");
        }

        public byte[] GetStateReturnValueShareData()
        {
            return StateReturnValue;
        }

    }

}
