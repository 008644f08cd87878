/*
 * Runs a started Android service that watches how far the phone is from a stored gate position
 * and, once close, finds and commands a Bluetooth LE gate board. Each handled GPS fix in
 * gLocationListener measures the distance to the coordinates stored in operation_config_data and
 * picks a band. Below LimitRange it starts a filtered LE scan, between LimitRange and ExitRange it
 * stops scanning, and beyond ExitRange it confirms an exit or widens the GPS update distance. The
 * first scan result is connected on a worker thread; onServicesDiscovered arms the CommandTimer
 * handler, which writes the 20-byte frame from makeCommand and retries, and
 * onCharacteristicChanged matches the reply's serial and result bytes. A five-second tick in
 * handlerGatewayOnOff, armed in onCreate, duty-cycles GPS, times out scans and setup, restarts the
 * service hourly and stops it when setup or a sensitivity change finishes, while CheckFarAway in
 * globalDataExchange decides whether an in-range fix may start a scan.
 */
package net.renmebex.auto_door;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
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
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.NotificationCompat;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used only as a started service: onBind returns null and onStartCommand returns START_STICKY, so
 * the system may recreate it after killing the process and call onStartCommand again with a null
 * intent. onCreate does all the setup; onStartCommand only fetches the Bluetooth adapter and may
 * flip CheckFarAway.
 */
public class BleScanTcpAndBleOpen extends Service {


	/**
	 * The only what code the tick handler acts on. handleMessage re-arms a 5000 ms tick for any
	 * other code too, and every stop path removes messages with this code. Posting a second
	 * MESSAGE_TIMER_START without removing the first would therefore run two interleaved tick
	 * chains.
	 */
	public static final int MESSAGE_TIMER_START = 100;

    /********************************************************************/
	/*								등록정보  								*/ 
	/********************************************************************/
	private final byte[] wTCPOpenCommand =			{0x31, 0x32};         //tcp 오픈명령
    /**
     * Two bytes that makeCommand places at frame bytes 9 and 10 in place of
     * wBLEApproachOpenCommand when Setting.Sening_value_change_fl is set. CommandTimer then raises
     * wReadStateCommand_tx_fl, which onCharacteristicChanged needs before it completes a
     * sensitivity change.
     */
    private final byte[] wReadStateCommand = { 49, 53 };
    private final byte[] wReadStateCommandNoSet =	{0x35, 0x31};       //전부 OFF 값 요청

    /**
     * Next value for makeSerialNumber. It starts at 0, climbs by one per call up to 900 and then
     * wraps to 1, so the string "000" is produced only once per service instance.
     */
    private int wTcpCommandSerialNumberCount=0;                             //TCP switch number 기억


    /**TypeJsonTest **/
    private static final String TAG_JSON = "founddata";
    /**
     * Keys read from every element of the founddata array; getCheckValueMysqlDbPhoneNumber
     * overwrites its result on each element, so only the last element's values survive.
     */
    private static final String TAG_PHONENUMBER = "phonenumber";
    private static final String TAG_USERPERMISSION = "userpermission";

	/**
	 * Non-static inner Handler, so it holds a reference to the service. The no-argument Handler
	 * constructor binds to the creating thread's Looper and throws if that thread has none. The
	 * flags here are plain fields read and written through the accessors below.
     *
     * Holds flags shared between the service and worker threads such as the TCP reader. The
     * accessors only read and write fields, with no locking. CheckFarAway starts true, and the TCP
     * reply path sets it false.
     */
	class GlobalDataExchange extends Handler {
		/**
		 * Raised by BleScanLeDevice(true) and cleared by BleScanLeDevice(false). onLocationChanged
		 * starts a scan only while it is false, and onDestroy stops a scan only while it is true.
		 */
		boolean IsScannig = false;
		/**
		 * Set true by onScanResult for every result, and cleared when scanning stops, a GATT link
		 * is closed or a reply is handled. While it is true, an in-range fix shows a message
		 * instead of starting another scan.
		 */
		boolean IsAutoOpenBleInterLock = false;
		/**
		 * True means the phone counts as away from the gate, so an in-range fix may start a scan.
		 * False means it counts as parked inside: in-range fixes start nothing, and fixes beyond
		 * ExitRange count toward a confirmed exit.
		 */
		boolean CheckFarAway = true;

		public void putIsScaningData(boolean isScanning) {
			IsScannig = isScanning;
		}

		public boolean getIsScaningData() {
			return IsScannig;
		}

		public void putIsAutoOpenBleInterLock(boolean isBleInterLock) {
			IsAutoOpenBleInterLock = isBleInterLock;
		}

		public boolean getIsAutoOpenBleInterLock() {
			return IsAutoOpenBleInterLock;
		}

		public void putCheckFarAway(boolean ischeckFarAway) {
			CheckFarAway = ischeckFarAway;
		}

		public boolean getCheckFarAway() {
			return CheckFarAway;
		}

		/**
		 * Exit confirmation counter for fixes beyond ExitRange while CheckFarAway is false.
		 * onLocationChanged increments it while it is at most 5, so six fixes take it from 0 to 6
		 * and the seventh confirms the exit. Any fix in a nearer band resets it to 0.
		 */
		private int exitCount = 0;

		public void addOneExitCount() {
			exitCount++;
		}

		public void resetExitCount() {
			exitCount = 0;
		}

		public int getValueExitCount() {
			return exitCount;
		}


	}

	/**
	 * All three members start null until assigned, so callers must check before use. Their private
	 * access still lets the enclosing service read them.
     *
     * Holds the adapter, scanner and current GATT connection; mGatt is set in
     * onServicesDiscovered.
     */
	class BluetoothMember extends Handler
	{
		private BluetoothAdapter wBluetoothAdapter = null;
		/**
		 * Fetched from the adapter each time BleScanLeDevice starts a scan on API 21 and later;
		 * stopping a scan uses whichever scanner was fetched last.
		 */
		private BluetoothLeScanner wLEScanner = null;
		/**
		 * Assigned by connectToDevice and in onServicesDiscovered. BleGattDisconnectAll closes it
		 * and sets it back to null, and the reply and retry paths test it for null before they
		 * disconnect.
		 */
		private BluetoothGatt mGatt = null;


	}

	/**
	 * Single slot that carries the device from onScanResult to BleDeviceConnectThread and to the
	 * reconnect after a status 133 disconnect. Each new result overwrites it, so a reconnect
	 * always targets the most recently stored device.
	 */
	class BluetoothThreadDeviceShareHandler extends Handler
	{
		BluetoothDevice bluetoothDeviceTemp = null;
		public  void SetBluetoothDevice(BluetoothDevice bluetoothDevice)
		{
			bluetoothDeviceTemp = bluetoothDevice;
		}

		public BluetoothDevice GetBluetoothDevice()
		{
			return bluetoothDeviceTemp;
		}

	}
    /**GPS 멤버**/
    private LocationManager locationManager;
    /**
     * Three ASCII bytes taken from the stored address in onCreate. makeCommand puts them at frame
     * bytes 6 to 8, and onCharacteristicChanged accepts a reply in its first block only when reply
     * bytes 6 to 8 equal them.
     */
    private byte[] serial_byte;
    /**
     * Command pair that makeCommand writes at frame bytes 9 and 10 for an approach open;
     * CommandTimer sends it when no sensitivity change is pending.
     */
    private final byte[] wBLEApproachOpenCommand = { 53, 51 }; // BLE 접근 문열림 명령
    /**
     * Service UUIDs are built as wServiceUUID01, then a four-character middle, then
     * wServiceUUID03. The suffix is the Bluetooth base UUID, so the middle is a 16-bit short id;
     * the default BleUUID "4200" gives "00004200-0000-1000-8000-00805F9B34FB". The scan filter and
     * CommandTimer use the configured BleUUID as the middle, while BleOpen uses wServiceUUID02.
     */
    public final String wServiceUUID01 = "0000";
    public final String wServiceUUID02 = "FFFF";
    public final String wServiceUUID03 = "-0000-1000-8000-00805F9B34FB";
    /**
     * The one characteristic used both for writing command frames and for receiving the board's
     * notifications, which arrive in onCharacteristicChanged.
     */
    public final String wCharacteristicUUIDTX = "0000ffe1-0000-1000-8000-00805f9b34fb";
    private final byte[] _BleSerialNumber000 = { 48, 48, 48 };
    /**
     * Fixed serial checked by the second block of onCharacteristicChanged, separately from
     * serial_byte. Both blocks run for one notification when serial_byte holds the same three
     * bytes.
     */
    private final byte[] _BleSerialNumber001 = { 48, 48, 49 };
    private final byte[] _BleSerialNumber002 = { 48, 48, 50 };
    //IP번호
    private final byte[] _ipaddres = { 48, 48, 49 };

    /**
     * One-shot flags per distance band. A band's GPS request is issued again only on the first fix
     * after entering that band, because its stay method clears its own flag and re-arms all the
     * others.
     */
    public  LocationManagerUpdateHandler locationManagerUpdateHandler= new LocationManagerUpdateHandler();
    BluetoothMember bluetoothMember = new BluetoothMember();
    /**
     * Milliseconds to wait after a connect attempt and after a BleOpen write; SyncDelay blocks the
     * calling thread for that long.
     */
    private final int BleSyncDelayTime200 = 200;
    /**
     * Holds the last command frames and the last board status for the TCP threads. The reply
     * reader compares reply bytes 6 to 8 with the stored state-read command.
     */
    private TcpOpenThreadShareDataHandler tcpOpenThreadShareDataHandler = new TcpOpenThreadShareDataHandler();
    private BluetoothThreadDeviceShareHandler bluetoothThreadDeviceShareHandler = new BluetoothThreadDeviceShareHandler();
    /**타이머 관련 **/
    private Handler mDisplayControlHandler = new Handler();
    /**
     * First-result latch. onScanResult acts only while it is false and then sets it true, so later
     * results from the same scan are ignored. It is reset when onLocationChanged starts a fresh
     * scan, when a retry restarts the scan and when an exit is confirmed.
     */
    private boolean wBleScanTwoTimesCheck = false;     // 스캔 2번 인지 아닌지 검증
    /**
     * Set by the TCP reply thread when the board status shows a finished open.
     * onCharacteristicChanged polls it up to four times, 200 ms apart, before it closes the GATT
     * link after a sensitivity change.
     */
    private boolean wTcpGateOpenFinishedState = false;
    /**
     * Guard that lets the TCP reader set wTcpGateOpenFinishedState only on the first matching
     * status packet.
     */
    private boolean wAnyGateOpenFinishedState = false;
    /**
     * Counts consecutive status 133 disconnects: 0 becomes 1, 1 becomes 2, and at 2 it resets to 0
     * and the link is closed, so the third such disconnect ends the series.
     */
    private int GattError133Count = 0;
    /**
     * Throttle base for onLocationChanged: a fix is handled only when this is 0 or more than
     * PollingInterval ms have passed since it was set. It is set when a scan result arrives and
     * when BleGattDisconnectAll runs, not by handled fixes. Example: with PollingInterval 60000
     * and a disconnect at t, a fix at t+30 s is dropped whole and one at t+61 s is handled.
     */
    private long startTime = 0;
    private long currentTime = 0;
    /**
     * Set whenever a scan starts; the tick treats 150 s past this time as a scan timeout.
     */
    private long start_Bluetooth_scan_Time=0;
    /**
     * Set when the tick switches GPS on. The tick checks it for the 5 s and 20 s no-fix limits and
     * sets it to 0 once either limit fires.
     */
    private long start_Gps_return_Time=0;
    /**
     * Set with start_Gps_return_Time when GPS is switched on; the second-failure check fires 5 s
     * after it while Gps_return_second_fl is set.
     */
    private long start_Gps_return_second_Time=0;
    private long start_distance_stay_count=0;
    private long start_Gps_on_fl_message_Time=0;
    /**
     * Start of the setup window. onCreate and the fix that saves the gate coordinates set it, and
     * the tick ends setup when password_setting_time_set seconds pass while Setting.Location_save2
     * is still set.
     */
    private long start_password_setting_Time=11;
    /**
     * Coordinates of the fix taken in setup mode; writeOperationConfigData() persists them as
     * coordinates_x and coordinates_y.
     */
    private double door_longitude = 0;//비밀번호 저장 시 GPS 좌표 X
    private double door_latitude = 0;//비밀번호 저장 시 GPS 좌표 Y
    /**uptime 측정값**/
    private long locationManager_uptime=1;
    private int Gps_off_time=0;//gps off 시간
    private int Gps_on_time=0;//gps on 시간
    private int Gps_on_fl=0;//gps on 상태처리
    /**
     * Gps_on_fl and Gps_off_fl are 0/1 phase flags for the tick's GPS duty cycle; Gps_off_fl
     * starts at 1, so the cycle begins in the off phase.
     */
    private int Gps_off_fl=1;//gps off 상태처리
    /**
     * When 1, the tick's GPS duty cycle is suspended while the range logic drives GPS itself; when
     * 0, the tick switches GPS on and off.
     */
    private int Gps_all_time_fl=0;
    /**
     * Seconds GPS stays off before the tick switches it back on. Whichever path switched it off
     * sets this to 60, 120 or 180.
     */
    private int Gps_off_time_set=60;//gps off 기본시간
    private int Gps_on_time_set=60;//gps on 기본시간
    /**
     * Mirrors IsScannig for the tick. The scan-timeout check runs while it is true, and several
     * GPS limits and the hourly restart wait until it is false.
     */
    private boolean Bluetooth_scanfl=false;
    /**
     * Allows one scan restart after a 150 s timeout; the next timeout with it set accepts entry
     * instead. BleScanLeDevice(false) clears it, which is why the tick sets it only after
     * restarting the scan.
     */
    private boolean ReScan_fl=false;
    //스캔시간
    private int ScanTime=0;
    /**
     * Raised when a reply with the expected serial arrives. The next CommandTimer message then
     * takes the completion branch instead of retrying.
     */
    private boolean bleBoareReturn_fl=false;//BLE 보드 응답처리
    /**
     * Counts CommandTimer messages for the current link. At 1 the message writes the command; at
     * any later value with no reply it takes the retry path. The retry and completion paths reset
     * it to 0.
     */
    private int bleBoard_re_tx_count = 0;//BLE 재전송 카운트
    /**
     * save_distance1 to save_distance4 hold the last four handled distances, newest first. All
     * start at 1000, so the first comparisons run against that value.
     */
    private double save_distance1=1000;//거리 변동폭1
    private double save_distance2=1000;//거리 변동폭2
    private double save_distance3=1000;//거리 변동폭3
    private double save_distance4=1000;//거리 변동폭4
    /**
     * Absolute change between the newest and the fourth-newest distance, set by before_distance.
     */
    private double difference_distance=0;
    /**
     * Latest distance to the gate in metres. Its start value of 5000 lies outside the 200 to 4999
     * window of the background parking check, so that check waits for a real fix.
     */
    private double stay_distance=5000;//현재거리(미터)
    /**
     * Baseline distance recorded when the background parking check starts; later distances are
     * compared with it.
     */
    private double first_stay_distance=0;
    /**
     * True when the newest distance is smaller than the fourth-newest, so the phone is moving
     * closer.
     */
    private boolean ipput_parking_fl=false;
    /*********************Gps관련******************************/
    private int Gps_return_time_set=60;
    private int Gps_return_time=0;
    private boolean Gps_return_fl=false;
    private boolean no_have_car_fl=false;
    /**
     * The tick's GPS duty-cycle block runs only while this is false; the tick clears it when it
     * switches GPS on.
     */
    private boolean no_have_car_end_fl=false;
    /**Gps OK 체크구간**/
    private boolean Gps_return_first_fl=false;
    /**
     * Second-failure mode. A handled fix clears it; otherwise the tick switches GPS off for 120 s
     * once 5 s pass after switch-on.
     */
    private boolean Gps_return_second_fl=false;
    /**
     * Raised by onLocationChanged when the phone is approaching, has moved more than 100 m over
     * four fixes and is within 2000 m.
     */
    private boolean Gps_interlock_fl=false;
    /**
     * stay_car_fl, re_stay_car_fl and re_stay_car_second_fl are the stages of the tick's
     * background parking check: counting, assumed parked with rechecks, and assumed parked after a
     * further GPS switch-on.
     */
    private boolean stay_car_fl=false;
    private boolean re_stay_car_fl=false;
    private boolean re_stay_car_second_fl=false;
    /**
     * Minimum distance in metres last passed to gLocationMangerStart by the range logic or the
     * tick.
     */
    private int Distance_save =0;//저장된 탐색 거리
    /**
     * Marks that the hourly branch has stopped the service, so the restart branch may run at least
     * 5 s later.
     */
    private boolean start_auto_on_off_time_fl=false;
    /**
     * Time of the last hourly stop or restart; the tick measures 3600000 ms (one hour) from it.
     */
    private long gLocationManger_on_off_time=0;
    private long system_exit_on_off_time=0;
    private int  no_have_car_tiem=0;
    /**
     * Seconds between background parking checks: 300 while counting, 70 once the phone is assumed
     * parked.
     */
    private int  no_have_car_tiem_reference=300;
    private int  Gps_return_second_time=0;
    /**TCP  OPEN 명령**/
    private boolean  Tcp_board_tx_fl=false;
    /**거리차이정체 검출를 위한 파라미터**/
    private int distance_stay_count=0;
    private int distance_stay_count_time=300;
    /**이동거리**/
    private boolean first_timer_fl=false;//타이머 중복 방지를 위한 FL
    /**
     * The tick's no-fix checks run only while this is false; the tick clears it when it switches
     * GPS on.
     */
    private boolean distance_stay_fl=false;
    /**
     * Set once the second-failure check fires, so that check fires only once per GPS switch-on.
     */
    private boolean Gps_return_second_re_fl=false;
    /**
     * Raised when a setup reply succeeds. On its next run the tick ends the loop, shows the result
     * and stops the service.
     */
    private boolean Location_save_end_fl=false;
    /**send 변경값 저장**/
    private boolean Sening_value_change_fl_end_fl=false;
    /**전송구분값**/
    private boolean wReadStateCommand_tx_fl=false;//현재 세팅값의 정보 요청 전송 완료 후 FL
    /**
     * Clock value of the current tick, read by every elapsed-time check in handleMessage.
     */
    private long current_message_Time=0;
    /**
     * Time of the last handled fix. When 180 s pass without a fix, no scan is running and economy
     * mode is on, the tick switches GPS off for 120 s and sets this to 0 until the next fix.
     */
    private long Gps_no_return_Maxtime=0;
    /**
     * Start of the GPS off phase; the tick counts from it only when it is above 10. Its initial 11
     * is a tiny clock value, so on the first tick, 5 s after onCreate, the 60 s off time has long
     * passed and GPS is switched on at once.
     */
    private long start_message_Time=11;
    private long stay_distance_time=0;
    /**
     * Counts retry rounds across reconnects. CommandTimer gives up when the count reaches 5, which
     * is after four reconnect attempts.
     */
    private int bleBoard_re_tx_all_count=0;
    /**password_setting_time_set**/
    private int password_setting_time_set=11;
    private double door_locaction_longitude=0;
    private double door_locaction_latitude=0;
    private final int OneSec = 1000; //1000msec = 1sec
    /**socket_connect **/
    private final int wTcpSocketWaiteTime300 = 300;
    /**
     * Pause after handing a frame to a TCP writer thread, so that frames sent one after another by
     * the same caller are at least 400 ms apart.
     */
    private final int wCommandSendDelayTime400 = 400;
    /**
     * Delay between service discovery and the first CommandTimer message.
     */
    private final int onServicesDiscoveredDelayTime400 = 400;
    /**
     * Refreshed from preferences on each handled fix. While it is false, most ToastMessageInfo
     * calls build their view but show nothing.
     */
    private boolean isToastMessageVisible = false;
    private boolean isVibratorPlay    = false;
    /**
     * Compared with the userpermission field returned by the server; only PermissionYes makes
     * checkPermissionFuction return true.
     */
    final String PermissionYes = "10";
    final String PermissionNo  = "20";

    public int locationManagerLock = 0;
    public GlobalDataExchange globalDataExchange = new GlobalDataExchange();

    /////GPS 리스너
    private LocationListener gLocationListener = new LocationListener() {
        // Handles a GPS fix on the looper that requested the updates. Fixes inside the throttle
        // window are dropped whole. A handled fix first saves the gate position if setup asked for
        // it, then measures the distance to the stored gate, updates the four-fix history and
        // approach flag, and restarts the tick once. It then runs at most one of three bands split
        // at LimitRange and ExitRange.
        @Override
        public void onLocationChanged(Location location) {
            // readOperationConfigData reads the preferences afresh on every call, so a changed
            // setting takes effect on the next fix; this method calls it many times per fix.
            isToastMessageVisible = readOperationConfigData().ToastMessageVisible;
            isVibratorPlay        = readOperationConfigData().VibratorPlay;

            currentTime = System.currentTimeMillis();
            // Example: with the default PollingInterval of 120, the window is 120 ms and nearly
            // every fix is handled; a stored 60000 drops all fixes for a minute after a scan
            // result or a disconnect.
            if (startTime == 0 || (currentTime - startTime > readOperationConfigData().PollingInterval)) {
                // Setup mode: this fix becomes the gate position. Location_save2 then marks that a
                // board reply is awaited, and the tick times that wait from
                // start_password_setting_Time.
                if(Setting.Location_save) {
                    start_password_setting_Time=currentTime;
                    door_longitude = location.getLongitude();                      // X좌표 값
                    door_latitude = location.getLatitude();
                    getSharedPreferences("operation_config_data", 0);
                    OperationConfigData operationConfigData = new OperationConfigData();
                    operationConfigData.CoordinatesX = door_longitude;
                    operationConfigData.CoordinatesY = door_latitude;
                    SharedPreferences settings_origin = getSharedPreferences("operation_config_data", 0);
                    SharedPreferences.Editor editor_origin = settings_origin.edit();
                    editor_origin.putFloat("coordinates_x", (float) door_longitude);
                    editor_origin.putFloat("coordinates_y", (float) door_latitude);
                    // The coordinates reach storage through this call, which also writes the
                    // polling interval, both ranges and the BLE UUID from the values coded in
                    // writeOperationConfigData().
                    writeOperationConfigData();
                    Setting.Location_save = false;
                    Setting.Location_save2 = true;
                }

                double currentLongitude = location.getLongitude();                      // X좌표 값
                double currentLatitude = location.getLatitude();                        // Y좌표 값
                double currentAltitude = location.getAltitude();                        // 고도
                float currentAccuracy = location.getAccuracy();                        // 신호 정확도
                String currentprovider = location.getProvider();                        // 위치제공자
                // Gate coordinates come back from preferences as floats widened to double; they
                // are 0 when none were saved.
                double door_locaction_latitude  = readOperationConfigData().CoordinatesY;
                double door_locaction_longitude = readOperationConfigData().CoordinatesX;
                Location gpsLocation_door = new Location("locationA");
                gpsLocation_door.setLatitude(door_locaction_latitude);
                gpsLocation_door.setLongitude(door_locaction_longitude);

                Location gpsLocation_current = new Location("locationB");
                gpsLocation_current.setLatitude(currentLatitude);
                gpsLocation_current.setLongitude(currentLongitude);
                // Straight-line distance in metres between the two points, as computed by
                // Location.distanceTo.
                double distance = gpsLocation_door.distanceTo(gpsLocation_current);
                stay_distance = distance;
                // Minutes and seconds of the wall clock, used only for the debug line below.
                SimpleDateFormat sdfNow = new SimpleDateFormat("mm:ss");
                Date date = new Date();
                String time = sdfNow.format(date);
                printf("시간 : ",time);
                // The history is shifted before before_distance runs, because that method compares
                // the newest entry with the fourth-newest.
                save_distance4 = save_distance3;
                save_distance3 = save_distance2;
                save_distance2 = save_distance1;
                save_distance1 = distance;
                ToastMessageInfo("GPS 응답", false, isToastMessageVisible);
                locationManagerUpdateHandler.before_distance();
                // A handled fix clears the no-fix flags so that the tick's 5 s, 20 s and
                // second-failure checks do not fire, and restarts the 3-minute no-fix timer.
                Gps_return_fl=false;
                Gps_return_second_fl=false;
                Gps_no_return_Maxtime=System.currentTimeMillis();
                // The tick is restarted on the first handled fix, replacing any queued tick, and
                // not again while first_timer_fl stays true.
                if(first_timer_fl==false){//타이머 실행 체크(false일 경우 실행)
                    first_timer_fl=true;
                    handlerGatewayOnOff.removeMessages(MESSAGE_TIMER_START);
                    handlerGatewayOnOff.sendEmptyMessage(MESSAGE_TIMER_START);
                    ToastMessageInfo("타이머 헨들러 재시작", false, isToastMessageVisible);
                }
                // Example: distances falling from 1700 to 1550 over four fixes give
                // ipput_parking_fl true and difference_distance 150, so at 1550 m the interlock is
                // set. The same movement away from the gate clears it.
                if (ipput_parking_fl == true && difference_distance>100 && distance<2000) {
                    Gps_interlock_fl = true;
                    ToastMessageInfo("GPS interlock 상태", false, isToastMessageVisible);
                }else{
                    Gps_interlock_fl = false;
                }
                if (ipput_parking_fl == true) {
                    ToastMessageInfo("GPS 응답 입차중", false, isToastMessageVisible);
                } else {
                    ToastMessageInfo("GPS 응답 출차중", false, isToastMessageVisible);
                }
                // Band 1: closer than LimitRange, which is 100 m when the key is missing.
                if (0.0 <= distance && distance < readOperationConfigData().LimitRange) {       // 스캔 범위 이내: 블루투스 스캔 시작
                    // A scan starts only when none is running, no scan result is being handled and
                    // the phone counts as away; otherwise the fix only reports its state.
                    if (globalDataExchange.getIsScaningData() == false) {     // false :스캔중이 아닐 때 스캔 ON, true : 스캔중
                        if (globalDataExchange.getIsAutoOpenBleInterLock() == true) {
                            ToastMessageInfo("스캔 중으로 스캔안함?", false, isToastMessageVisible);
                        }else {
                            if(globalDataExchange.getCheckFarAway()==true) {
                                vibratorNotification(NOTI_BLE_RUN, isVibratorPlay);
                                BleScanLeDevice(true);
                                ToastMessageInfo("스캔 중", false, isToastMessageVisible);
                                // Re-arm the first-result latch for the new scan and suspend the
                                // tick's GPS duty cycle through Gps_all_time_fl, so the range
                                // logic keeps receiving fixes during the scan.
                                wBleScanTwoTimesCheck = false;
                                Gps_all_time_fl = 1;
                                if(Gps_on_fl==0) {
                                    Gps_on_time = 0;
                                    Gps_off_time = 0;
                                    Gps_off_fl = 0;
                                    Gps_on_fl = 1;
                                    Gps_on_time_set = 12;
                                }
                            }else{
                                ToastMessageError(""+readOperationConfigData().ExitRange + "M 주차장 감지 영역에 있음",false, isToastMessageVisible);
                                setStateBarNotificationDispalyIcon(false);
                                globalDataExchange.resetExitCount();
                                if(Gps_off_fl==0){
                                    if(Setting.economy_on_off==true) {
                                        Gps_on_time = 0;
                                        Gps_off_time = 0;
                                        Gps_off_fl = 1;
                                        Gps_on_fl = 0;
                                        Gps_all_time_fl = 0;
                                        Gps_off_time_set = 60;
                                        Gps_return_time_set = 60;
                                        start_message_Time = System.currentTimeMillis();
                                        locationManager.removeUpdates(gLocationListener);
                                    }
                                }
                                // Only the first fix after entering this band asks for 40 m
                                // updates, and only outside economy mode. Later fixes in the band
                                // find the flag cleared and only print.
                                if (locationManagerUpdateHandler.StayLimitRangeUnder) {
                                    if (Setting.economy_on_off != true) {
                                        Distance_save = 40;
                                        gLocationMangerStart(0, Distance_save);
                                    }
                                    locationManagerUpdateHandler.stayLimiteRangeUnder();
                                    locationManagerUpdateHandler.setIntervalMeter = 40;
                                    locationManagerUpdateHandler.distanceCase = "100M 이내";
                                    printf("StayLimitRangeUnder");
                                } else {
                                    printf("error StayLimitRangeUnder");
                                }
                            }
                        }
                    }
                    // Any fix in this band restarts exit counting.
                    globalDataExchange.resetExitCount();

                }       // 스캔 범위 ~ 출차 범위: 블루투스 스캔 정지
                else if (readOperationConfigData().LimitRange <= distance && distance < readOperationConfigData().ExitRange) {
                    if (globalDataExchange.getIsScaningData() == true) {  //true :스캔 중, false : 스캔중이 아님
                        BleScanLeDevice(false);//스캔 종료
                        globalDataExchange.putIsAutoOpenBleInterLock(false);
                        bleBoareReturn_fl=false;
                        bleBoard_re_tx_count = 0;//카운트 초기화
                        Tcp_board_tx_fl=false;
                        Toast.makeText(getApplicationContext(), "스캔 정지", Toast.LENGTH_LONG).show();
                        ToastMessageInfo("스캔 정지", false, isToastMessageVisible);
                    }
                    // On the first fix in this band, updates continue every 15 m outside economy
                    // mode, or in economy mode while the phone still counts as away. In economy
                    // mode while counted as parked, GPS is switched off for 60 s.
                    if (locationManagerUpdateHandler.StayBetweenLimitRangeToExitRange) {
                        if (Setting.economy_on_off != true) {
                            Distance_save = 15;
                            gLocationMangerStart(0, Distance_save);
                            ToastMessageInfo("주차장으로 진입중?", false, isToastMessageVisible);
                        }else{
                            if(globalDataExchange.getCheckFarAway()==true) {
                                Distance_save = 15;
                                gLocationMangerStart(0, Distance_save);
                                ToastMessageInfo("절전 상태이고 주차장으로 진입중?", false, isToastMessageVisible);
                            }else{
                                Gps_on_time = 0;
                                Gps_off_time = 0;
                                Gps_all_time_fl = 0;
                                Gps_off_fl = 1;
                                Gps_on_fl = 0;
                                Gps_off_time_set = 60;
                                Gps_return_time_set = 60;
                                start_message_Time = System.currentTimeMillis();
                                locationManager.removeUpdates(gLocationListener);
                                ToastMessageInfo("절전상태이고 주차장에서 나가는중?", false, isToastMessageVisible);
                            }
                        }
                        locationManagerUpdateHandler.stayBetweenLimitRangeToExitRange();
                        locationManagerUpdateHandler.setIntervalMeter = 50;
                        locationManagerUpdateHandler.distanceCase = "스캔경계 ~ 출차검지 범위 내";
                        printf("StayBetweenLimitRangeToExitRange");
                    } else {
                        if(Setting.economy_on_off==true&&globalDataExchange.getCheckFarAway()==false){
                            Gps_on_time = 0;
                            Gps_off_time = 0;
                            Gps_all_time_fl = 0;
                            Gps_off_fl = 1;
                            Gps_on_fl = 0;
                            Gps_off_time_set = 60;
                            Gps_return_time_set = 60;
                            start_message_Time = System.currentTimeMillis();
                            locationManager.removeUpdates(gLocationListener);
                            ToastMessageInfo("절전상태이고 주차장에서 나가는중?", false, isToastMessageVisible);
                        }
                        printf("error StayBetweenLimitRangeToExitRange");
                    }
                    globalDataExchange.resetExitCount();
                }       // 출차 범위 이상
                else if (readOperationConfigData().ExitRange <= distance) {
                    if(globalDataExchange.getCheckFarAway()==false) {
                        // Suspend the duty cycle so that exit counting gets continuous fixes.
                        Gps_all_time_fl = 1;
                        if (Gps_on_fl == 0) {
                            Gps_on_time = 0;
                            Gps_off_time = 0;
                            Gps_off_fl = 0;
                            Gps_on_fl = 1;
                            Gps_on_time_set = 12;
                        }
                        if (globalDataExchange.getValueExitCount() <= 5) {
                            globalDataExchange.addOneExitCount();
                            vibratorNotification(NOTI_BUTTON_CLICK, isVibratorPlay);
                            // On the first counted fix, request updates with a 2 ms minimum time
                            // and no minimum distance, so the next fixes arrive as fast as the
                            // provider delivers them.
                            if (locationManagerUpdateHandler.StayAddCount) {
                                Distance_save = 0;
                                gLocationMangerStart(2, Distance_save);
                                locationManagerUpdateHandler.stayAddCount();
                                locationManagerUpdateHandler.setIntervalMeter = 0;
                                locationManagerUpdateHandler.distanceCase = "출차 범위 리셋 2초 3회 반복";
                            }
                        } else {
                            // The seventh fix beyond ExitRange confirms the exit. CheckFarAway
                            // true is stored, so the next fix inside LimitRange may start a scan,
                            // and all BLE attempt state is cleared.
                            Distance_save = 50;
                            gLocationMangerStart(0, Distance_save);
                            globalDataExchange.putCheckFarAway(true);
                            writeOperationConfigData(globalDataExchange.getCheckFarAway());
                            ToastMessageInfo("출차되었습니다", false, isToastMessageVisible);
                            wBleScanTwoTimesCheck = false;
                            globalDataExchange.putIsAutoOpenBleInterLock(false);
                            bleBoareReturn_fl=false;
                            bleBoard_re_tx_count = 0;//카운트 초기화
                            Tcp_board_tx_fl=false;
                            locationManagerUpdateHandler.setIntervalMeter = Distance_save;
                            locationManagerUpdateHandler.distanceCase = "출차 범위 리셋 50 변경";
                            globalDataExchange.resetExitCount();
                        }
                    }
                    else{
                        // Away sub-bands: ExitRange to 1000, 1000 to 2000, 2000 to 5000, and 5000
                        // m or more, with update distances of 120, 200 and 900 m, and 1800 m
                        // outside economy mode. Each request is issued on the first fix in its
                        // sub-band; a repeated fix there only clears BLE attempt state. An
                        // ExitRange of 1000 or more leaves the first sub-band empty.
                        if (readOperationConfigData().ExitRange <= distance && distance < 1000) {
                            Gps_all_time_fl = 1;//gps 재설정 탐색 거리 설정 처리 Flag
                            if (locationManagerUpdateHandler.StayBetweenExitRangeTo1000M) {
                                Distance_save=120;
                                gLocationMangerStart(0, Distance_save);
                                locationManagerUpdateHandler.stayBetweenExitRangeTo1000M();
                                locationManagerUpdateHandler.setIntervalMeter = Distance_save;
                                locationManagerUpdateHandler.distanceCase = "출차경계 ~ 1000M";
                            } else {
                                globalDataExchange.putCheckFarAway(true);
                                wBleScanTwoTimesCheck = false;
                                globalDataExchange.putIsAutoOpenBleInterLock(false);
                                bleBoareReturn_fl = false;
                                bleBoard_re_tx_count = 0;//카운트 초기화
                                Tcp_board_tx_fl = false;
                                printf("error StayBetweenLimitRangeToExitRange");
                            }
                            globalDataExchange.resetExitCount();
                        }
                        else if (1000<=distance && distance < 2000) {
                            Gps_all_time_fl = 1;//gps 재설정 탐색 거리 설정 처리 Flag
                            if(locationManagerUpdateHandler.StayBetween1000MTo2000M) {
                                Distance_save = 200;
                                gLocationMangerStart(0, Distance_save);
                                locationManagerUpdateHandler.stayBetween1000MTo2000M();
                                locationManagerUpdateHandler.setIntervalMeter = 400;
                                locationManagerUpdateHandler.distanceCase = "1000M ~ 2000M";
                            } else {
                                globalDataExchange.putCheckFarAway(true);
                                wBleScanTwoTimesCheck = false;
                                globalDataExchange.putIsAutoOpenBleInterLock(false);
                                bleBoareReturn_fl = false;
                                bleBoard_re_tx_count = 0;//카운트 초기화
                                Tcp_board_tx_fl = false;
                                printf("error StayBetweenLimitRangeToExitRange");
                            }
                            globalDataExchange.resetExitCount();
                        }
                        else if (2000<=distance && distance < 5000) {
                            Gps_all_time_fl = 1;//gps 재설정 탐색 거리 설정 처리 Flag
                            if(locationManagerUpdateHandler.StayBetween2000MTo5000M) {
                                Distance_save = 900;
                                gLocationMangerStart(0, Distance_save);
                                locationManagerUpdateHandler.stayBetween2000MTo5000M();
                                locationManagerUpdateHandler.setIntervalMeter = 900;
                                locationManagerUpdateHandler.distanceCase = "1000M ~ 5000M";
                            } else {
                                globalDataExchange.putCheckFarAway(true);
                                wBleScanTwoTimesCheck = false;
                                globalDataExchange.putIsAutoOpenBleInterLock(false);
                                bleBoareReturn_fl = false;
                                bleBoard_re_tx_count = 0;//카운트 초기화
                                Tcp_board_tx_fl = false;
                                printf("error StayBetweenLimitRangeToExitRange");
                            }
                            globalDataExchange.resetExitCount();
                        }
                        else if (5000<= distance) {
                            // Economy mode switches GPS off for 180 s at this distance; the tick's
                            // duty cycle switches it on again later.
                            if(Setting.economy_on_off) {
                                Gps_on_time = 0;
                                Gps_off_time = 0;
                                Gps_off_fl = 1;
                                Gps_on_fl = 0;
                                Gps_all_time_fl = 0;
                                Gps_off_time_set = 180;
                                Gps_return_time_set = 180;
                                start_message_Time = System.currentTimeMillis();
                                locationManager.removeUpdates(gLocationListener);
                                ToastMessageInfo(" 5K이상, 로케이션 메니져 OFF", false, isToastMessageVisible);
                            }
                            ToastMessageInfo("5K 이상에서 GPS OFF", false, isToastMessageVisible);
                            // Outside economy mode, the first fix here asks for updates only every
                            // 1800 m.
                            if(locationManagerUpdateHandler.StayOver5000M) {
                                if (Setting.economy_on_off != true) {
                                    Distance_save = 1800;
                                    gLocationMangerStart(0, Distance_save);
                                    ToastMessageInfo("5K 이상에서 GPS 1800 거리설정", false, isToastMessageVisible);
                                }
                                locationManagerUpdateHandler.stay5000MOver();
                                locationManagerUpdateHandler.setIntervalMeter = 1800;
                                locationManagerUpdateHandler.distanceCase = "5000M 이상";
                            }
                            else{
                                globalDataExchange.putCheckFarAway(true);
                                wBleScanTwoTimesCheck = false;
                                globalDataExchange.putIsAutoOpenBleInterLock(false);
                                bleBoareReturn_fl = false;
                                bleBoard_re_tx_count = 0;//카운트 초기화
                                Tcp_board_tx_fl = false;
                                printf("error StayBetweenLimitRangeToExitRange");
                            }
                            globalDataExchange.resetExitCount();
                        }
                    }
                }
                // The cast truncates, so 299.8 m is shown as 299.
                ToastMessageInfo("주차장까지 거리 : " + (int)distance + "M", true, isToastMessageVisible);
                vibratorNotification(NOTI_SUCESS, isVibratorPlay);
            }
        }

        // Required by LocationListener on older API levels; provider and status changes are not
        // handled.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String string) {
        }

        @Override
        public void onProviderDisabled(String string) {
        }
    };

    /////블루투스 스캔 콜백 (API 18 방식)
	/**블루투스 콜백**/
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Pre-API 21 path: each advertisement posts its own connect 3 s later on
        // mDisplayControlHandler. That connect cancels classic discovery, opens a GATT link
        // through connectToDevice and then waits 200 ms.
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            mDisplayControlHandler.postDelayed(new Runnable() {
               @Override
               public void run() {
                   try {
                       bluetoothMember.wBluetoothAdapter.cancelDiscovery();//기기 탐색 중지
                       connectToDevice(device);
                       SyncDelay(BleSyncDelayTime200);

                   } catch (UnsupportedEncodingException e) {
                       e.printStackTrace();
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
               }
           } , 3000);
        }
    };

    // API v21이상의 콜백
    private ScanCallback mScanCallback = new ScanCallback() {
        // Acts once per scan because of wBleScanTwoTimesCheck. The interlock is raised before that
        // check, so even ignored results keep in-range fixes from starting another scan. The scan
        // is stopped before connecting, the device is handed over through
        // bluetoothThreadDeviceShareHandler, and startTime restarts the fix throttle.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            globalDataExchange.putIsAutoOpenBleInterLock(true);
            if(wBleScanTwoTimesCheck==false) {
                BleScanLeDevice(false);//블루투스 스캔 정지
                wBleScanTwoTimesCheck = true;
                BluetoothDevice remoteDevice = result.getDevice();
                remoteDevice.getName();

                bluetoothThreadDeviceShareHandler.SetBluetoothDevice(remoteDevice);
                startTime = System.currentTimeMillis();
                // Locks this ScanCallback instance, so it only serializes callers of this block.
                synchronized (this) {
                    gateOpenMainProcess();
                    // The network check only shows a warning; the BLE attempt has already been
                    // started.
                    if (checkNetworkState() == false)
                        ToastMessageError("휴대전화기의 인터넷 연결 상태를 확인하시기 바랍니다.", true, isToastMessageVisible);
                }
            }
        }

        // Starts BleDeviceConnectThread and waits for it with join, so this callback returns only
        // after connectGatt has been called; the connection outcome still arrives later through
        // gattCallback.
        public void gateOpenMainProcess() {
            try {
                BleDeviceConnectThread wbluetoothProcess = new BleDeviceConnectThread();
                wbluetoothProcess.start();
                wbluetoothProcess.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Batched results are only logged; the range logic never sees them.
        @Override
        public void onBatchScanResults(List<ScanResult> results) { // API 21 이상 콜백
            for (ScanResult sr : results) {
                printf("onBatchScanResults  <API 21이상 콜백>", sr.toString());
            }
        }

        // Scan failures are only logged, and IsScannig stays true until BleScanLeDevice(false)
        // runs.
        @Override
        public void onScanFailed(int errorCode) { // API 21 이상 콜백
            printf("onScanFailed <API 21이상 콜백>", errorCode);
        }
    };

    /**
     * Shared callback for every GATT link this service opens. A connect leads to service
     * discovery, discovery arms CommandTimer, CommandTimer writes the frame and retries, and
     * replies come back through onCharacteristicChanged.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Retry state machine for the command write. It is created while the service's fields are
        // initialized, so its messages run on that thread's Looper. Each message increments
        // bleBoard_re_tx_count: at 1 it writes the frame and re-arms itself 1 s later; at 2 or
        // more with no reply it reconnects or gives up; once bleBoareReturn_fl is set it cleans
        // up. Example: discovery at t posts the write for t+0.4 s and the reply check for t+1.4 s.
        private Handler CommandTimer = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Locks this Handler instance. The SyncDelay calls inside wait on the service
                // object instead, so this lock stays held while they wait.
                synchronized (this) {
                    ToastMessageInfo("Command timer 왔네", false, isToastMessageVisible);
                    bleBoard_re_tx_count++;
                    if (bleBoareReturn_fl == false) {
                        if (bleBoard_re_tx_count == 1) {
                            // The service UUID is built from the configured BleUUID, so it must
                            // match the one the scan filter used to find this device.
                            BluetoothGattCharacteristic characteristic = bluetoothMember.mGatt.getService(UUID.fromString(wServiceUUID01 + readOperationConfigData().BleUUID + wServiceUUID03))
                                    .getCharacteristic(UUID.fromString(wCharacteristicUUIDTX));
                            // Turns on local delivery of notifications for this characteristic so
                            // that the board's replies reach onCharacteristicChanged.
                            bluetoothMember.mGatt.setCharacteristicNotification(characteristic, true);//notify 설정
                            try {
                                // Both branches send the same frame. A pending sensitivity change
                                // sends the state-read frame; otherwise the approach open frame is
                                // sent.
                                if (bleBoard_re_tx_all_count > 0) {
                                    if (Setting.Sening_value_change_fl == false)
                                    {
                                        characteristic.setValue(makeCommand(wBLEApproachOpenCommand, serial_byte));
                                        bluetoothMember.mGatt.writeCharacteristic(characteristic);
                                        // Blocks the handler's thread for 500 ms after the write.
                                        SyncDelay(500);
                                    }
                                    if (Setting.Sening_value_change_fl == true) {
                                        characteristic.setValue(makeCommand(wReadStateCommand, serial_byte));
                                        bluetoothMember.mGatt.writeCharacteristic(characteristic);
                                        // Tells onCharacteristicChanged that the reply it receives
                                        // belongs to a sensitivity request.
                                        wReadStateCommand_tx_fl = true;
                                    }
                                } else {
                                    if (Setting.Sening_value_change_fl == false) {
                                        characteristic.setValue(makeCommand(wBLEApproachOpenCommand, serial_byte));
                                        bluetoothMember.mGatt.writeCharacteristic(characteristic);
                                        SyncDelay(500);
                                    }
                                    if (Setting.Sening_value_change_fl == true) {
                                        characteristic.setValue(makeCommand(wReadStateCommand, serial_byte));
                                        bluetoothMember.mGatt.writeCharacteristic(characteristic);
                                        wReadStateCommand_tx_fl = true;
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            ToastMessageInfo(bleBoard_re_tx_all_count + "BLE 열림명령 전송", false, isToastMessageVisible);

                            // Re-arm for the reply check 1 s later, when bleBoard_re_tx_count will
                            // be 2.
                            CommandTimer.sendEmptyMessageDelayed(0, OneSec);
                        } else {// 재전송

                            // No reply by the check: count one retry round. Rounds 1 to 4
                            // reconnect, and round 5 gives up.
                            bleBoard_re_tx_all_count++;
                            if (bleBoard_re_tx_all_count < 5) {
                                // The TCP path has already opened the gate, so BLE retries stop
                                // and the link is closed.
                                if (Tcp_board_tx_fl == true) {
                                    bleBoareReturn_fl = false;
                                    bleBoard_re_tx_count = 0;//카운트 초기화
                                    bleBoard_re_tx_all_count = 0;
                                    ToastMessageInfo("TCP보드 근접열림 성공해서 BLE 재전송 중지", false, isToastMessageVisible);
                                    CommandTimer.removeMessages(0);
                                    BleScanLeDevice(false);//스캔종료
                                    if (bluetoothMember.mGatt != null) {
                                        BleGattDisconnectAll();
                                    }
                                } else {
                                    // Close the link, clear the latch and interlock, and mark the
                                    // phone as away, then scan again so that a fresh result
                                    // reconnects.
                                    BleScanLeDevice(false);//스캔종료
                                    SyncDelay(OneSec);
                                    if (bluetoothMember.mGatt != null) {
                                        BleGattDisconnectAll();//GATT 접속종료
                                    }
                                    globalDataExchange.putIsAutoOpenBleInterLock(false);
                                    wBleScanTwoTimesCheck = false;
                                    globalDataExchange.putCheckFarAway(true);
                                    BleScanLeDevice(true);//스캔 재동작
                                    bleBoard_re_tx_count = 0;//카운트 초기화
                                    CommandTimer.removeMessages(0);
                                }
                            } else {
                                // 재전송 횟수 초과: 재전송 중지
                                bleBoard_re_tx_all_count = 0;
                                // Give up: clear the counters, store CheckFarAway false so the
                                // phone counts as parked, switch GPS off, and close the link. In
                                // setup mode, setup ends as well.
                                bleBoard_re_tx_count = 0;
                                CommandTimer.removeMessages(0);
                                ToastMessageInfo("BLE보드에 재전송 중지", false, isToastMessageVisible);

                                BleScanLeDevice(false);
                                globalDataExchange.putIsAutoOpenBleInterLock(false);
                                globalDataExchange.putCheckFarAway(false);
                                writeOperationConfigData(globalDataExchange.getCheckFarAway());
                                if (Gps_off_fl == 0) {
                                    Gps_on_time = 0;
                                    Gps_off_time = 0;
                                    Gps_off_fl = 1;
                                    Gps_on_fl = 0;
                                    Gps_all_time_fl = 0;
                                    Gps_off_time_set = 60;
                                    start_message_Time = System.currentTimeMillis();
                                }
                                locationManager.removeUpdates(gLocationListener);
                                if (bluetoothMember.mGatt != null) {
                                    BleGattDisconnectAll();//GATT 접속종료
                                }
                                // In setup mode, the failed attempt ends setup: the setup flags
                                // are cleared and the service stops itself.
                                if (Setting.Location_save || Setting.Location_save2) {
                                    Setting.Location_save = false;
                                    Setting.Location_save2 = false;
                                    Location_save_end_fl = false;
                                    removeMessages(MESSAGE_TIMER_START);
                                    locationManager.removeUpdates(gLocationListener);
                                    BleScanLeDevice(false);//스캔종료
                                    Location_save_end_fl = false;
                                    ToastMessageInfo("비밀번호 및 게이트 앞인지 확인 바랍니다", false, true);
                                    Intent intentService = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                                    stopService(intentService);
                                }
                            }
                        }
                    }
                    else {// 보드 응답 수신됨
                        // Reply already handled: reset the counters, stop scanning and close the
                        // link. The pending timer message is removed only when no sensitivity
                        // change is in progress.
                        bleBoareReturn_fl = false;
                        bleBoard_re_tx_count = 0;//카운트 초기화
                        bleBoard_re_tx_all_count = 0;
                        ToastMessageInfo("수신완료", false, isToastMessageVisible);
                        if((Setting.Sening_value_change_fl==false)&&(Sening_value_change_fl_end_fl==false))
                            CommandTimer.removeMessages(0);
                        BleScanLeDevice(false);//스캔종료
                        if (bluetoothMember.mGatt != null) {
                            BleGattDisconnectAll();//GATT 접속종료
                        }
                    }
                }
            }
        };

        // STATE_CONNECTED starts service discovery. A disconnect with status 133 reconnects to the
        // stored device at once, and after the third consecutive 133 the counter resets and
        // BleGattDisconnectAll runs. Any other disconnect or state closes the link.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    try {
                        gatt.discoverServices();
                    } catch (Exception gattException) {
                        BleGattDisconnectAll();
                        gattException.printStackTrace();
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    // The reconnect runs before the count is checked, so even the third 133 starts
                    // a new connect.
                    if (status == 133) {  // GATT error
                        try {
                            BleDeviceConnectThread wbluetoothProcess = new BleDeviceConnectThread();
                            wbluetoothProcess.start();
                            wbluetoothProcess.join();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SyncDelay(BleSyncDelayTime200);

                        if (GattError133Count >= 2) {
                            GattError133Count = 0;
                            BleGattDisconnectAll();
                        } else {
                            GattError133Count++;
                        }
                    } else {
                        BleGattDisconnectAll();//GATT 접속종료
                    }
                    break;
                default:
                    BleGattDisconnectAll();
                    break;
            }
            //discoverServices 함수로 onServicesDiscovered 콜백 진입
        }

        // Stores this gatt as the current link, then posts the first CommandTimer message 400 ms
        // later; both branches use the same delay.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            bluetoothMember.mGatt = gatt;

            // BLE 열림 명령 전송
            if (bleBoard_re_tx_count > 1) {
                CommandTimer.sendEmptyMessageDelayed(0, onServicesDiscoveredDelayTime400);
            } else {
                CommandTimer.sendEmptyMessageDelayed(0, onServicesDiscoveredDelayTime400);
            }
        }

        // BLE 문열림 명령 보낸 후 응답 결과 수신 처리
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Parses a notification from the board. In the first block, bytes 6 to 8 must equal
            // serial_byte, a 14-byte reply carries its result in bytes 9 and 10, and byte 5
            // carries the sensitivity level. A second block matches the fixed serial
            // _BleSerialNumber001 and acts on the length alone.
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] serial03N = new byte[3];
            byte[] serial_value = characteristic.getValue();
            // At least 9 bytes are needed for bytes 6 to 8 to exist: an 8-byte value returns here,
            // and a 9-byte one passes.
            if (serial_value == null || serial_value.length < serial03N.length + 6) {
                return;
            }

            // 3자리 일련번호만 추출
            System.arraycopy(serial_value, 6, serial03N, 0, 3);
            // Arrays.equals needs equal lengths, so an empty serial_byte never matches.
            if (Arrays.equals(serial03N, serial_byte))//보드 일련번호와 응답의 일련번호 비교
            {
                // Only 14-byte replies carry a result the first block acts on; other lengths go to
                // the else branch below.
                if (serial_value.length == 14) {
                    // Any result other than success closes the link; in setup mode, the rejection
                    // reply also ends setup and stops the service.
                    if (serial_value[9] != 71 || serial_value[10] != 68) { // 응답이 "GD"가 아닌 경우
                        if (serial_value[9] == 78 && serial_value[10] == 71 && Setting.Location_save2) { // "NG" 응답
                            bleBoareReturn_fl = true;
                            globalDataExchange.resetExitCount();
                            locationManager.removeUpdates(gLocationListener);
                            ble_scan_auto = false;
                            Setting.Location_save = false;
                            Setting.Location_save2 = false;
                            Location_save_end_fl = false;
                            Setting.bleScanerRun = false;
                            Setting.bleScanStop = false;
                            BleScanLeDevice(false);
                            ble_scan_auto = false;
                            // Setup ends with automatic scanning off, both for this run through
                            // ble_scan_auto and for later starts through bootautoscanstart false.
                            writeBasicConfigData(false);
                            ToastMessageInfo("비밀번호가 틀립니다.확인 부탁 드립니다", false, true);
                            ToastMessageInfo("비밀번호가 틀립니다.확인 부탁 드립니다", false, true);
                            Intent intentService = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                            stopService(intentService);
                        }
                        if (bluetoothMember.mGatt != null) {
                            BleGattDisconnectAll();//GATT 접속종료
                        }
                    } else {
                        // Success: stop scanning, store CheckFarAway false so the phone counts as
                        // parked, mark the reply for CommandTimer, and read the sensitivity level.
                        ToastMessageError("자동 BLE 보드 열림", false, isToastMessageVisible);
                        globalDataExchange.putIsAutoOpenBleInterLock(false);
                        BleScanLeDevice(false);
                        globalDataExchange.putCheckFarAway(false);
                        writeOperationConfigData(globalDataExchange.getCheckFarAway());
                        bleBoareReturn_fl = true;
                        globalDataExchange.resetExitCount();
                        int door_open_sen_int;
                        door_open_sen_int=3;
                        //ASCII 1,2 == 각 49, 50
                        if (serial_value[5] == 49)door_open_sen_int=1;
                        else if  (serial_value[5] == 50)door_open_sen_int=2;

                        // Example: byte 5 equal to 50 stores level 2; any value other than 49 or
                        // 50 stores 3.
                        writeBasicConfigData_door_open_sen(door_open_sen_int);
                        Setting.Ble_Door_open_sen=door_open_sen_int;
                        // A successful reply during setup ends setup; the tick acts on
                        // Location_save_end_fl on its next run.
                        if(Setting.Location_save2) {
                            Setting.Location_save2=false;
                            Location_save_end_fl=true;
                        }

                        if(Gps_off_fl==0) {
                            Gps_on_time = 0;
                            Gps_off_time = 0;
                            Gps_off_fl=1;
                            Gps_on_fl=0;
                            Gps_all_time_fl=0;
                            Gps_off_time_set=60;
                            start_message_Time=System.currentTimeMillis();
                        }
                        locationManager.removeUpdates(gLocationListener);
                        // Completes a sensitivity change only when the read-state frame was sent
                        // for it. Sening_value_change_fl_end_fl makes the tick stop the service.
                        // Up to four 200 ms sleeps, at most 800 ms on this callback thread, wait
                        // for the TCP path before the link is closed in either case.
                        if(Setting.Sening_value_change_fl == true&&wReadStateCommand_tx_fl == true) {
                            Setting.Sening_value_change_fl = false;
                            Sening_value_change_fl_end_fl=true;
                            wReadStateCommand_tx_fl = false;
                            if(wTcpGateOpenFinishedState != true)
                                trySleep(200);
                            if(wTcpGateOpenFinishedState != true)
                                trySleep(200);
                            if(wTcpGateOpenFinishedState != true)
                                trySleep(200);
                            if(wTcpGateOpenFinishedState != true)
                                trySleep(200);

                            if (wTcpGateOpenFinishedState != true && wTcpGateOpenFinishedState == true) {
                                if (bluetoothMember.mGatt != null) {
                                    BleGattDisconnectAll();//GATT 접속종료
                                }
                            } else {
                                if (bluetoothMember.mGatt != null) {
                                    BleGattDisconnectAll();//GATT 접속종료
                                }
                            }
                        }
                    }
                }
                else{
                    // Reply of another length: in setup mode, a rejection is reported; any other
                    // content restarts the scan after a 500 ms pause.
                    if (serial_value.length > 10 && serial_value[9] == 78 && serial_value[10] == 71  ) { // "NG" 응답
                        if (Setting.Location_save2) {
                            ToastMessageInfo("비밀번호가 틀림니다", false, true);
                            ToastMessageInfo("비밀번호가 틀림니다", false, true);
                        }
                    }
                    else{
                        BleScanLeDevice(false);
                        trySleep(500);
                        ToastMessageInfo("1디폴트_블루투스 응답 없음",false,isToastMessageVisible);
                        BleScanLeDevice(true);
                    }
                }
            }
            // Runs after the first block whatever that block did. A 14-byte non-success restarts
            // the scan and closes the link, a 20-byte value closes the link, and any other length
            // restarts the scan.
            if(Arrays.equals(serial03N, _BleSerialNumber001)) {
                int length =  serial_value.length;
                switch(length) {
                    case 14:
                        if (serial_value[9] != 71 || serial_value[10] != 68) {
                            BleScanLeDevice(false);
                            trySleep(500);
                            ToastMessageInfo("2블루투스_응답 없음", false, isToastMessageVisible);
                            BleScanLeDevice(true);
                            if (bluetoothMember.mGatt != null) {
                                BleGattDisconnectAll();//GATT 접속종료
                            }
                        }
                        break;
                    case 20:
                        if (bluetoothMember.mGatt != null) {
                            BleGattDisconnectAll();//GATT 접속종료
                        }
                        printf("폴링타임 20 ", readOperationConfigData().PollingInterval);
                        break;
                    default:
                        BleScanLeDevice(false);
                        trySleep(500);
                        ToastMessageInfo("2디폴트_블루투스 응답 없음", false, isToastMessageVisible);
                        BleScanLeDevice(true);
                        break;
                }
            }
        }

        // Write and read completions are not tracked; CommandTimer relies on fixed delays and on
        // the notification instead.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        // Writes the open frame for the given serial over the current link, using the fixed
        // wServiceUUID02 service rather than the configured one; mGatt must be set before this is
        // called.
        public void BleOpen(final byte[] wbleSerial){
            ///BLE 문열림 명령 전송
            BluetoothGattCharacteristic characteristic = bluetoothMember.mGatt.getService(
                    UUID.fromString(wServiceUUID01+wServiceUUID02+wServiceUUID03))
                    .getCharacteristic(UUID.fromString(wCharacteristicUUIDTX));
            bluetoothMember.mGatt.setCharacteristicNotification(characteristic, true);
            try {
                characteristic.setValue(makeCommand(wBLEApproachOpenCommand, wbleSerial));
                bluetoothMember.mGatt.writeCharacteristic(characteristic);
                SyncDelay(BleSyncDelayTime200);

            } catch (Exception errorException) {
                errorException.printStackTrace();
            }
        }
    };

    /**last 모드값 구분**/
    public final int NOTI_SUCESS = 1;
    /**
     * Pattern codes for vibratorNotification. They must stay distinct constants because they serve
     * as switch case labels.
     */
    public final int NOTI_FAILE = 2;
    public final int NOTI_BUTTON_CLICK = 3;
    public final int NOTI_TCP_SUCESS = 4;
    public final int NOTI_EXIT_SET = 5;
    public final int NOTI_BLE_RUN = 6;
    public final int NOTI_GPS_ON = 7;
	/**메시지 서식값**/
    private final int _TitleTextSizeStart = 1;
    private final int _TitleTextSizeEnd = 18;
    private final int _LineFeedStart = 19;
    private final int _LineFeedEnd = 23;
    private final int _SubtitleStart = 23;
    private final int _TextSize = 16;
    /**
     * Created with the service's fields, so it runs on the Looper of the thread that builds the
     * service. Posting to it lets worker and Bluetooth threads create toasts on that thread.
     */
    Handler ToastMessageHandler = new Handler();
    /**
     * The five-second tick handler; it is created in onCreate.
     */
    private Handler handlerGatewayOnOff;

    /**
     * Stops a running scan and removes GPS updates when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (globalDataExchange.getIsScaningData()) {
            BleScanLeDevice(false);
            ToastMessageInfo("테스트 2222스캔정지", false, isToastMessageVisible);
        }
        locationManager.removeUpdates(gLocationListener);
        new Handler().removeMessages(MESSAGE_TIMER_START);
        ToastMessageInfo("타이어 종료??", false, isToastMessageVisible);
    }
    /**
     * Static, so the value is shared with other classes and outlives a single service instance
     * within the same process; the tick only does scan and GPS work while it is true.
     */
    //작동방식 파라미터
    public static boolean ble_scan_auto=false;  // 블루투스 스캔 여부
    /**
     * Sets up one service instance in this order: timestamps, the serial from the stored address,
     * the tick handler, the auto-scan flag from the boot settings, the foreground notification,
     * then GPS updates if a location permission is held. handlerGatewayOnOff must exist before the
     * first tick is posted, and locationManager is assigned before the permission return, so later
     * ticks can always reach it.
     */
    @Override
    public void onCreate() {
        super.onCreate();


        // Baselines for the hourly stop and restart measured by the tick.
        gLocationManger_on_off_time = System.currentTimeMillis();
        system_exit_on_off_time = System.currentTimeMillis();

        start_password_setting_Time = System.currentTimeMillis();
        //***운영 설정 데이터 읽기 ***//
        OperationConfigData operationConfigData = readOperationConfigData();
        isToastMessageVisible = operationConfigData.ToastMessageVisible;
        //***아이피 주소에서 시리얼 생성*****//
        SharedPreferences basic_config_data = getSharedPreferences("basic_config_data", Activity.MODE_PRIVATE);
        String ip_adress = basic_config_data.getString("ipaddress", "");
        // The serial is characters 3 to 5 of the stored address; without one it stays empty.
        String Serial_data = ip_adress.length() >= 6 ? ip_adress.substring(3, 6) : "";
        serial_byte = Serial_data.getBytes();


        // Runs every 5 s on the main thread while ble_scan_auto is true. The steps run in order:
        // scan timeout, GPS duty cycle, no-fix limits, background parking check, second-failure
        // check, hourly stop and restart, then the setup and sensitivity exits that stop the
        // service.
        handlerGatewayOnOff = new Handler() {
            @Override
            public void handleMessage(Message message) {  //핸들러 5초간격실행
                if (message.what == MESSAGE_TIMER_START) {
                    current_message_Time = System.currentTimeMillis();

                    // Re-arming the next tick first keeps the loop alive through every branch; the
                    // removeMessages(MESSAGE_TIMER_START) calls further down exist to cancel
                    // exactly this queued tick when the loop must end.
                    sendEmptyMessageDelayed(MESSAGE_TIMER_START, 5000);
                    // With ble_scan_auto false, the loop ends after this tick; the setup and
                    // sensitivity exits below still run once.
                    if ( ble_scan_auto == true) {
                        //스캔작업********************************************************************************************
                        if (Bluetooth_scanfl == true) {
                            ToastMessageInfo("스캔중 타이머", false, isToastMessageVisible);

                            // Example: a scan started at t is restarted once by the tick at or
                            // after t+150 s, and the tick at or after 150 s past that restart
                            // accepts entry, so about 300 s plus one tick pass before entry is
                            // accepted.
                            if (current_message_Time - start_Bluetooth_scan_Time >= 150 * OneSec) {  // 스캔시간 초과하여 입차인정 상태로 설정
                                ScanTime = 0;

                                if (ReScan_fl == true) {
                                    ReScan_fl = false;

                                    BleScanLeDevice(false);
                                    globalDataExchange.putIsAutoOpenBleInterLock(false);

                                    globalDataExchange.putCheckFarAway(false);
                                    writeOperationConfigData(globalDataExchange.getCheckFarAway());

                                    vibratorNotification(NOTI_BLE_RUN, isVibratorPlay);
                                    ToastMessageInfo("스캔시간 초과 입차 인정함", false, isToastMessageVisible);
                                    if (Gps_off_fl == 0) {
                                        Gps_on_time = 0;
                                        Gps_off_time = 0;
                                        Gps_off_fl = 1;
                                        Gps_on_fl = 0;
                                        Gps_all_time_fl = 0;
                                        Gps_off_time_set = 60;
                                        start_message_Time = System.currentTimeMillis();
                                    }
                                    // Entry accepted: GPS updates are removed whatever the
                                    // duty-cycle phase.
                                    locationManager.removeUpdates(gLocationListener);
                                } else {
                                    // 스캔 재시작
                                    BleScanLeDevice(false);
                                    // Blocks the main thread for 1 s between stopping and
                                    // restarting the scan.
                                    trySleep(OneSec);
                                    BleScanLeDevice(true);
                                    vibratorNotification(NOTI_BLE_RUN, isVibratorPlay);
                                    ToastMessageInfo("로케이션 메니져 OFF", false, isToastMessageVisible);
                                    ReScan_fl = true;
                                }
                            }

                        } else {
                            ScanTime = 0;   //스캔을 하지 않고 스캔멈춤 명령 혹은 스캔타임 초과 시
                        }


                        //Gps를 켜주는 장소*************************************************************************************************************************
                        if (Gps_all_time_fl == 0 && no_have_car_end_fl == false) {
                            if (Gps_on_fl == 1 && current_message_Time - start_Gps_on_fl_message_Time >= Gps_on_time_set * OneSec && start_Gps_on_fl_message_Time > 10) {
                                vibratorNotification(NOTI_GPS_ON, isVibratorPlay);
                                start_Gps_on_fl_message_Time = 0;
                                Gps_on_fl = 0;
                                ToastMessageInfo("GPS OFF", false, isToastMessageVisible);
                                locationManager.removeUpdates(gLocationListener);
                                start_message_Time = System.currentTimeMillis();
                                Gps_off_fl = 1;
                                Gps_off_time_set = 60;
                            }

                            // Off phase over: switch GPS on with a 120 m minimum distance and
                            // start the 5 s return window. With 5 s ticks, a 60 s setting gives 60
                            // to 65 s of off time. Failure stages advance here: a first failure
                            // becomes a second-failure watch, and a parked stage moves to its
                            // second stage.
                            if (Gps_off_fl == 1 && current_message_Time - start_message_Time >= Gps_off_time_set * OneSec && start_message_Time > 10) {
                                vibratorNotification(NOTI_BLE_RUN, isVibratorPlay);
                                start_message_Time = 0;
                                Gps_off_time = 0;
                                Gps_off_fl = 0;
                                Gps_return_time = 0;   //gps스테이블 하기 위해
                                ToastMessageInfo("GPS ON", false, isToastMessageVisible);
                                Gps_return_fl = true;
                                Gps_return_time_set = 5;
                                start_Gps_return_Time = System.currentTimeMillis();  //gps가 리턴됬는지 확인하기 위한 타이머
                                no_have_car_end_fl = false;
                                distance_stay_fl = false;
                                Gps_return_second_re_fl = false;  //gps 백그라운드 주차확인
                                if (Gps_return_first_fl == true) {
                                    Gps_return_first_fl = false;
                                    Gps_return_second_fl = true;     //2차 gps 실패모드 확인용
                                }
                                if (re_stay_car_fl == true) {
                                    re_stay_car_fl = false;   //gps on후에 다시 cps 실패시 불감시용
                                    re_stay_car_second_fl = true;   //두번째 실패방지
                                }
                                start_Gps_return_second_Time = System.currentTimeMillis();   //gps가 리턴됬을 두번째 실패확인용 지정
                                start_distance_stay_count = System.currentTimeMillis();   //거치감지기능 스테이버턴용 카운트.
                                Distance_save = 120;
                                gLocationMangerStart(0, Distance_save);
                                ToastMessageInfo("GPS 120 거리설정", false, isToastMessageVisible);
                            }


                            // Outside the 5000 m band, economy mode allows 5 s for the first fix
                            // after switch-on; after that, GPS goes off for 180 s.
                            if (locationManagerUpdateHandler.StayOver5000M == false) {
                                if (Gps_return_fl == true && Setting.economy_on_off == true) {
                                    if (current_message_Time - start_Gps_return_Time >= 5000 && start_Gps_return_Time > 0) {
                                        start_Gps_return_Time = 0;
                                        Gps_return_fl = false;
                                        Gps_return_first_fl = true;
                                        Gps_off_fl = 1;
                                        locationManager.removeUpdates(gLocationListener);
                                        vibratorNotification(NOTI_FAILE, isVibratorPlay);
                                        Gps_on_time = 0;
                                        Gps_off_time = 0;
                                        Gps_off_fl = 1;
                                        Gps_on_fl = 0;
                                        Gps_all_time_fl = 0;
                                        Gps_off_time_set = 180;
                                        start_message_Time = System.currentTimeMillis();
                                        ToastMessageInfo("출차5K GPS 응답없음", false, isToastMessageVisible);
                                    }
                                }
                            }
                        }


                        // The longer 20 s limit for the same wait, when no stay or second-failure
                        // mode is active. GPS goes off for 60 s when the phone counts as parked,
                        // and the 120 s setting takes precedence when the 100 m band is still
                        // armed.
                        if (Gps_return_fl == true && distance_stay_fl == false && Gps_return_second_re_fl == false && Gps_return_second_fl == false && Setting.economy_on_off == true) {
                            if (current_message_Time - start_Gps_return_Time >= 20 * OneSec && start_Gps_return_Time > 0) {
                                start_Gps_return_Time = 0;
                                Gps_return_fl = false;
                                Gps_return_first_fl = true;
                                Gps_off_fl = 1;
                                locationManager.removeUpdates(gLocationListener);
                                vibratorNotification(NOTI_FAILE, isVibratorPlay);

                                if (globalDataExchange.getCheckFarAway()) {

                                }else {
                                    Gps_on_time = 0;
                                    Gps_off_time = 0;
                                    Gps_off_fl = 1;
                                    Gps_on_fl = 0;
                                    Gps_all_time_fl = 0;
                                    Gps_off_time_set = 60;
                                    start_message_Time = System.currentTimeMillis();
                                    ToastMessageInfo("입차상태에서 GPS 응답없음", false, isToastMessageVisible);
                                }

                                if (locationManagerUpdateHandler.StayLimitRangeUnder) {
                                    Gps_on_time = 0;
                                    Gps_off_time = 0;
                                    Gps_off_fl = 1;
                                    Gps_on_fl = 0;
                                    Gps_all_time_fl = 0;
                                    Gps_off_time_set = 120;
                                    start_message_Time = System.currentTimeMillis();
                                    ToastMessageInfo("출차거리 못벗어난 상태에서 GPS 응답없음", false, isToastMessageVisible);
                                }
                            }
                        }


                        // 180000 ms is three minutes since the last handled fix; outside a scan in
                        // economy mode, GPS then goes off for 120 s.
                        if(current_message_Time - Gps_no_return_Maxtime >= 180000& Gps_no_return_Maxtime > 0  && Bluetooth_scanfl == false && Setting.economy_on_off == true) {
                                Gps_no_return_Maxtime=0;
                                Gps_return_first_fl = true;
                                Gps_on_time = 0;
                                Gps_off_time = 0;
                                Gps_off_fl = 1;
                                Gps_on_fl = 0;
                                Gps_all_time_fl = 0;
                                Gps_off_time_set = 120;
                                start_message_Time = System.currentTimeMillis();
                                locationManager.removeUpdates(gLocationListener);
                                vibratorNotification(NOTI_FAILE, isVibratorPlay);
                                ToastMessageInfo("어떠한 경우에도 3분간 GPS 응답없음", false, isToastMessageVisible);
                        }



                        //백그라운드 주차 장소   //*******************************************************************************************
                        if(Setting.economy_on_off == true && Bluetooth_scanfl==false) {
                            if (stay_car_fl == false && re_stay_car_fl == false && re_stay_car_second_fl == false) {
                                if (stay_distance < 4999 && stay_distance > 200) {
                                    stay_car_fl = true;  //5K 바깥 상태에서 스테이카운트 시작
                                    first_stay_distance = stay_distance;
                                    stay_distance_time = System.currentTimeMillis();
                                }
                            } else {
                                // no_have_car_tiem_reference is 300 until one of these branches
                                // sets it, so the first comparison runs 300 s after the baseline
                                // is taken. Example: baseline 1000 and now 1040 differ by 40 (<
                                // 60), so the car counts as parked and GPS goes off for 60 s; now
                                // 1100 differs by 100, so the count is released and the interval
                                // becomes 300 s. Equal distances or a difference of exactly 60
                                // match no branch, and the check repeats on the next tick.
                                if (current_message_Time - stay_distance_time >= no_have_car_tiem_reference * OneSec && stay_distance_time > 0 && re_stay_car_second_fl == false && re_stay_car_fl == false) {
                                    if (first_stay_distance < stay_distance && stay_distance - first_stay_distance < 60) { //처음 세이브한 5k바깥과 현재 5k바깥수치보다 컸을때, 그차이가 60보다 않됬을때 주차백그라운드 설정
                                        stay_car_fl = false;
                                        re_stay_car_fl = true;
                                        no_have_car_tiem_reference = 70;   //70초마다 세이브함수 동작시킴
                                        stay_distance_time = System.currentTimeMillis();
                                        start_message_Time = System.currentTimeMillis();
                                        vibratorNotification(NOTI_BLE_RUN, isVibratorPlay);
                                        Toast.makeText(getApplicationContext(), "30분 이상 5k이내 머물고 이동거리 150m 이하,또는 주차장 반대방향으로 이동중", Toast.LENGTH_SHORT).show();
                                        locationManager.removeUpdates(gLocationListener);
                                        Gps_on_time = 0;
                                        Gps_off_time = 0;
                                        Gps_off_fl = 1;
                                        Gps_on_fl = 0;
                                        Gps_all_time_fl = 0;
                                        Gps_off_time_set = 60;
                                    } else if (first_stay_distance < stay_distance && stay_distance - first_stay_distance > 60) {
                                        stay_car_fl = false;
                                        re_stay_car_fl = false;
                                        re_stay_car_second_fl = false;
                                        no_have_car_tiem_reference = 300;   //300초마다 세이브함수 동작시킴
                                        vibratorNotification(NOTI_BLE_RUN, isVibratorPlay);
                                        Toast.makeText(getApplicationContext(), "30분 이상 5k이내 머물고 해제(주자창에서 멀어짐)", Toast.LENGTH_SHORT).show();
                                    } else if (first_stay_distance > stay_distance && first_stay_distance - stay_distance < 60) {
                                        stay_car_fl = false;
                                        re_stay_car_fl = true;
                                        no_have_car_tiem_reference = 70;   //70초마다 세이브함수 동작시킴
                                        stay_distance_time = System.currentTimeMillis();
                                        start_message_Time = System.currentTimeMillis();
                                        vibratorNotification(NOTI_BLE_RUN, isVibratorPlay);
                                        Toast.makeText(getApplicationContext(), "30분 이상 5k이내 머물고 이동거리 150m 이하,또는 주차장 방향으로 이동중", Toast.LENGTH_SHORT).show();
                                        locationManager.removeUpdates(gLocationListener);
                                        Gps_on_time = 0;
                                        Gps_off_time = 0;
                                        Gps_off_fl = 1;
                                        Gps_on_fl = 0;
                                        Gps_all_time_fl = 0;
                                        Gps_off_time_set = 60;
                                    } else if (first_stay_distance > stay_distance && first_stay_distance - stay_distance > 60) {
                                        stay_car_fl = false;
                                        re_stay_car_fl = false;
                                        re_stay_car_second_fl = false;
                                        no_have_car_tiem_reference = 300;   //300초마다 세이브함수 동작시킴
                                        vibratorNotification(NOTI_BLE_RUN, isVibratorPlay);
                                        Toast.makeText(getApplicationContext(), "30분 이상 5k이내 머물고 해제(주차장에서 가까워짐)", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            // Second stage: rechecks every 70 s from the last baseline, using the
                            // same four comparisons.
                            if (re_stay_car_second_fl == true) {  //처음 or 두번째 gps 제어실패 상태에서면 자동으로 70s단위로 동작한다.
                                no_have_car_tiem_reference = 70;   //70초마다 세이브함수 동작시킴
                                if (current_message_Time - stay_distance_time >= no_have_car_tiem_reference * OneSec && stay_distance_time > 0) {
                                    if(Setting.economy_on_off == true) {
                                        if (first_stay_distance < stay_distance && stay_distance - first_stay_distance < 60) { //처음 세이브한 5k바깥과 현재 5k바깥수치보다 컸을때, 그차이가 60보다 않됬을때 주차백그라운드 설정
                                            stay_car_fl = false;
                                            re_stay_car_fl = true;
                                            no_have_car_tiem_reference = 70;   //70초마다 세이브함수 동작시킴
                                            stay_distance_time = System.currentTimeMillis();
                                            start_message_Time = System.currentTimeMillis();
                                            vibratorNotification(NOTI_BLE_RUN, isVibratorPlay);
                                            Toast.makeText(getApplicationContext(), "30분 이상 5k이내 머물고 이동거리 150m 이하,또는 주차장 반대방향으로 이동중", Toast.LENGTH_SHORT).show();
                                            locationManager.removeUpdates(gLocationListener);
                                            Gps_on_time = 0;
                                            Gps_off_time = 0;
                                            Gps_off_fl = 1;
                                            Gps_on_fl = 0;
                                            Gps_all_time_fl = 0;
                                            Gps_off_time_set = 60;
                                        } else if (first_stay_distance < stay_distance && stay_distance - first_stay_distance > 60) {
                                            stay_car_fl = false;
                                            re_stay_car_fl = false;
                                            re_stay_car_second_fl = false;
                                            no_have_car_tiem_reference = 300;   //300초마다 세이브함수 동작시킴
                                            vibratorNotification(NOTI_BLE_RUN, isVibratorPlay);
                                            Toast.makeText(getApplicationContext(), "30분 이상 5k이내 머물고 해제", Toast.LENGTH_SHORT).show();
                                        } else if (first_stay_distance > stay_distance && first_stay_distance - stay_distance < 60) {
                                            stay_car_fl = false;
                                            re_stay_car_fl = true;
                                            no_have_car_tiem_reference = 70;   //70초마다 세이브함수 동작시킴
                                            stay_distance_time = System.currentTimeMillis();
                                            start_message_Time = System.currentTimeMillis();
                                            vibratorNotification(NOTI_BLE_RUN, isVibratorPlay);
                                            Toast.makeText(getApplicationContext(), "30분 이상 5k이내 머물고 이동거리 150m 이하,또는 주차장 방향으로 이동중", Toast.LENGTH_SHORT).show();
                                            locationManager.removeUpdates(gLocationListener);
                                            Gps_on_time = 0;
                                            Gps_off_time = 0;
                                            Gps_off_fl = 1;
                                            Gps_on_fl = 0;
                                            Gps_all_time_fl = 0;
                                            Gps_off_time_set = 60;
                                        } else if (first_stay_distance > stay_distance && first_stay_distance - stay_distance > 60) {
                                            stay_car_fl = false;
                                            re_stay_car_fl = false;
                                            re_stay_car_second_fl = false;
                                            no_have_car_tiem_reference = 300;   //300초마다 세이브함수 동작시킴
                                            vibratorNotification(NOTI_BLE_RUN, isVibratorPlay);
                                            Toast.makeText(getApplicationContext(), "30분 이상 5k이내 머물고 해제", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }




                        // Second-failure watch: if no fix arrives within 5 s of switching GPS on,
                        // GPS goes off for 120 s, once per switch-on.
                        if (Gps_return_second_fl == true && distance_stay_fl == false && Gps_return_second_re_fl == false) {
                            if (current_message_Time - start_Gps_return_second_Time >= 5000 && start_Gps_return_second_Time > 0) {
                                start_Gps_return_second_Time = 0;
                                Gps_return_second_re_fl = true;
                                Gps_on_time = 0;
                                Gps_off_time = 0;
                                Gps_off_fl = 1;
                                locationManager.removeUpdates(gLocationListener);
                                start_message_Time = System.currentTimeMillis();
                                Gps_on_fl = 0;
                                Gps_all_time_fl = 0;
                                Gps_off_time_set = 120;
                                vibratorNotification(NOTI_SUCESS, isVibratorPlay);
                                ToastMessageInfo("GPS 응답 계속없음", false, isToastMessageVisible);
                            }
                        } else {
                            Gps_return_second_time = 0;
                        }




                        // 3600000 ms is one hour. Outside a scan, the service removes GPS updates,
                        // blocks the main thread for 6 s and stops itself.
                        if(current_message_Time - gLocationManger_on_off_time >= 3600000 && Bluetooth_scanfl == false) {
                            start_auto_on_off_time_fl = true;
                            gLocationManger_on_off_time = current_message_Time;
                            locationManager.removeUpdates(gLocationListener);
                            ToastMessageInfo("바로패스 실행중", false, true);
                            trySleep(6000);
                            Intent intentService = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                            stopService(intentService); // 서비스 종료
                        }

                        // 서비스 재시작
                        if (current_message_Time - gLocationManger_on_off_time >= 5000 && start_auto_on_off_time_fl == true && Bluetooth_scanfl == false) {
                            // Restart branch: runs on a tick at least 5 s after the hourly stop,
                            // while this handler is still ticking and no scan is running.
                            start_auto_on_off_time_fl = false;
                            gLocationManger_on_off_time = current_message_Time;
                            trySleep(OneSec);
                            ToastMessageInfo("바로패스 실행중2", false, true);

                            Intent intentService = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                            // API 26 and later require startForegroundService for a service
                            // started while the app may be in the background.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intentService);
                            } else {
                                startService(intentService);
                            }
                            // Ends this handler's loop; a newly created instance arms its own tick
                            // in onCreate.
                            removeMessages(MESSAGE_TIMER_START);
                        }

                    } else {
                        ToastMessageInfo("종료로 오네", false, isToastMessageVisible);
                        removeMessages(MESSAGE_TIMER_START);
                    }
                } else {
                    // Any other what code also re-arms the tick.
                    sendEmptyMessageDelayed(MESSAGE_TIMER_START, 5000);
                    ToastMessageInfo("타이머 디폴트가 왔나?", false, isToastMessageVisible);
                }


                // Setup succeeded: stop the loop, the scan and GPS, turn auto scanning off, show
                // the result twice and stop the service.
                if (Location_save_end_fl == true) {
                        removeMessages(MESSAGE_TIMER_START);
                        locationManager.removeUpdates(gLocationListener);
                        BleScanLeDevice(false);
                        Location_save_end_fl = false;
                        Setting.bleScanerRun = false;
                        Setting.bleScanStop = false;
                        ble_scan_auto = false;
                        ToastMessageInfo("게이트가 열렸습니다.  게이트가 열리지 않았을 경우 가까이서 다시 시도 하여 주시고 반복되면 설치 담당자에 문의하여 주십시요", true, true);
                        ToastMessageInfo("게이트가 열렸습니다.  게이트가 열리지 않았을 경우 가까이서 다시 시도 하여 주시고 반복되면 설치 담당자에 문의하여 주십시요", true, true);
                        Intent intentService = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                        stopService(intentService); // 서비스 종료
                }

                // Setup timeout: password_setting_time_set is 11, so 11 s without a setup reply
                // ends setup, turns auto start off and stops the service.
                if(Setting.Location_save2 == true) {  // 기둥설정시 응답없을때 종료
                    if (current_message_Time - start_password_setting_Time >= password_setting_time_set * OneSec && start_password_setting_Time * 1000 > 12) {
                        removeMessages(MESSAGE_TIMER_START);
                        locationManager.removeUpdates(gLocationListener);
                        ble_scan_auto = false;
                        Setting.Location_save = false;
                        Setting.Location_save2 = false;
                        Location_save_end_fl = false;
                        Setting.bleScanerRun = false;
                        Setting.bleScanStop = false;
                        BleScanLeDevice(false);
                        ble_scan_auto = false;
                        writeBasicConfigData(false);    /// 기둥람개수 설정 끝날때 저장하여야 한다.
                        ToastMessageInfo("응답이 없습니다.게이트 앞인지 확인 바랍니다", false, true);
                        ToastMessageInfo("응답이 없습니다.게이트 앞인지 확인 바랍니다", false, true);
                        Intent intentService = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                        stopService(intentService); // 서비스 종료
                    }
                }


                // Sensitivity change finished: stop the loop, GPS and scanning, then stop the
                // service.
                if(Sening_value_change_fl_end_fl == true) {     // 감도조절 완료 시 종료
                        removeMessages(MESSAGE_TIMER_START);
                        locationManager.removeUpdates(gLocationListener);
                        BleScanLeDevice(false);
                        Sening_value_change_fl_end_fl = false;
                        ToastMessageInfo("열림감도 설정이 완료 되었습니다", false, true);
                        Intent intentService = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                        stopService(intentService); // 서비스 종료
                }
            }
        };


        // The stored bootautoscanstart value decides whether the tick does any scan or GPS work.
        if (readBasicConfigData().bootAutoScanstart == true) {
            //** 블루투스 체크 부팅시 ble작동 할건지 여부
            ble_scan_auto = true;
            ToastMessageInfo("부팅후 오토", false, isToastMessageVisible);   //** 블루투스 스캔 혹은 정지 설정
        } else {
            //** 블루투스 체크 부팅시 ble작동 할건지 여부
            ble_scan_auto = false;
            ToastMessageInfo("부팅후 정지", false, isToastMessageVisible);   //** 블루투스 스캔 혹은 정지 설정
        }


        // 5초 후에 핸들러 실행
        handlerGatewayOnOff.sendEmptyMessageDelayed(MESSAGE_TIMER_START, 5000);
        ToastMessageInfo("재실행??", false, isToastMessageVisible);

        //*********************** 포그라운드로 서비스 시작 ***********************************//
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel
                    ("channelId", "channelName", NotificationManager.IMPORTANCE_LOW);    //채널
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 1000});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.enableLights(true);

            /*
             * 이 서비스를 foreground 서비스로 실행
             * 디바이스의 status bar에서 표시
             */
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);//안드로이드 시스템 서비스로부터 notification manager를 얻는다.
            notificationManager.createNotificationChannel(notificationChannel);  //채널을 notificationManager와 연결하는 것

            Notification notification = new NotificationCompat.Builder(this, "channelId")
                    .setOngoing(false)    //이 notification이 쓰고 버릴 건지 아니면 계속 사용할 건지
                    .setContentTitle("자동입차 감지가 실행중입니다.")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setSmallIcon(R.drawable.barocon_notifycation_ready_yellow_icon)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            // Each new instance starts counted as parked; onStartCommand flips this to away for
            // setup and sensitivity starts.
            globalDataExchange.putCheckFarAway(false);
            startForeground(1, notification);
        } else {
            Notification notification = new NotificationCompat.Builder(this)
                    .setOngoing(false)    //이 notification이 쓰고 버릴 건지 아니면 계속 사용할 건지
                    .setContentTitle("자동입차 감지가 실행중입니다.")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setSmallIcon(R.drawable.barocon_notifycation_ready_yellow_icon)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            globalDataExchange.putCheckFarAway(false);
            startService(notification);
        }


        globalDataExchange.putCheckFarAway(false);
        //위치 정보 검색
        Location locationA = new Location("locationA");
        locationA.setLatitude(readOperationConfigData().CoordinatesY);
        locationA.setLongitude(readOperationConfigData().CoordinatesX);

        // GPS updates every 3000 ms with no minimum distance, until the range logic narrows or
        // widens them.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        //위치 권한 확인
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Returns only when every listed location permission is denied; any one granted is
            // enough to go on. Returning here skips requesting the updates below.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
        }

        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, gLocationListener);
        locationManagerUpdateHandler.setIntervalMeter = 50;
    }

    /**
     * Snapshot of basic_config_data filled by readBasicConfigData.
     */
    class BasicConfigData{
        String ipAddress;
        boolean ipCheckSucess;
        boolean bootAutoScanstart;
    }

    private void startService(Notification notification){
        new NotificationCompat.Builder(this)
                .setOngoing(false)
                .setContentTitle("자동입차 감지가 실행중입니다.")
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(R.drawable.barocon_notifycation_ready_yellow_icon)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
    }

    /**
     * Removes GPS updates only when a location permission is held; otherwise it returns silently.
     */
    private void locationManager_removeUpdates(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)){
            }else
                return;
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
            }else
                return;
        }
        locationManager.removeUpdates(gLocationListener);
    }

    /**
     * Requests GPS updates for gLocationListener, replacing any earlier request for that listener;
     * minTime is in ms and minDistance in metres. Gps_return_fl is raised before the permission
     * check, so the tick's no-fix limits start counting even when the request is skipped.
     */
    private void gLocationMangerStart(long minTime, float minDistance){
        Gps_return_fl =true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)){
            }else
                return;
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
            }else
                return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,minTime,minDistance,gLocationListener);
    }

    /**
     * API 26 and later only: re-posts foreground notification 1 with the run icon while scanning
     * and the ready icon otherwise; below API 26 nothing changes.
     */
    public void setStateBarNotificationDispalyIcon(boolean mode){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Context context = getApplicationContext();
            NotificationCompat.Builder wStateBarbuilder = new NotificationCompat.Builder(context, "channelId");

            if(mode == true) {
                wStateBarbuilder
                        .setOngoing(true)
                        .setContentTitle("주차차단기 자동감지 실행중입니다.")
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.barocon_notifycation_run_blue_icon)
                        .setCategory(Notification.CATEGORY_SERVICE);
                startForeground(1, wStateBarbuilder.build());
            }else{
                wStateBarbuilder
                        .setOngoing(true)
                        .setContentTitle("주차차단기 자동감지 실행중입니다.")
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.barocon_notifycation_ready_yellow_icon)
                        .setCategory(Notification.CATEGORY_SERVICE);
                startForeground(1, wStateBarbuilder.build());
            }
        }
    }



    /**
     * Runs on every start after onCreate. It fetches the Bluetooth adapter, which BleScanLeDevice
     * and BleGattDisconnectAll need, and decides the starting CheckFarAway value.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothMember.wBluetoothAdapter= bluetoothManager.getAdapter();
        // A start for gate setup or for the sensitivity send scans at the gate at once; a start by
        // the auto-detection switch keeps CheckFarAway false until an exit is confirmed.
        if (Setting.Location_save || Setting.Sening_value_change_fl)
            globalDataExchange.putCheckFarAway(true);

        return START_STICKY;
    }

    /**
     * Starts or stops the LE scan and keeps IsScannig, Bluetooth_scanfl and the scan start time in
     * step. On API 21 and later, the scan is filtered to the configured service UUID in
     * low-latency mode, and the status bar icon follows the scan state.
     */
    private void BleScanLeDevice(final boolean enable){
        if(enable == true){
            globalDataExchange.putIsScaningData(true);

            Bluetooth_scanfl=true;

            start_Bluetooth_scan_Time =System.currentTimeMillis();

            // opeterating system below Ver 5.0
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                bluetoothMember.wBluetoothAdapter.startLeScan(mLeScanCallback);
            }else {
                // opeterating system Ver 5.0 or upper
                bluetoothMember.wLEScanner = bluetoothMember.wBluetoothAdapter.getBluetoothLeScanner();

                ScanFilter scanFilter;
                List<ScanFilter> scanFilters = new ArrayList<>();
                ScanSettings scanSettings;

                scanFilter = new ScanFilter.Builder()
                            .setServiceUuid( ParcelUuid.fromString(wServiceUUID01 + readOperationConfigData().BleUUID + wServiceUUID03))
                            .build();
                scanFilters.add(scanFilter);

                scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                        bluetoothMember.wLEScanner.startScan(scanFilters, scanSettings, mScanCallback);
                        // Delivers any queued results to mScanCallback at once.
                        bluetoothMember.wLEScanner.flushPendingScanResults(mScanCallback);
                setStateBarNotificationDispalyIcon(true);
            }
        }else{
            globalDataExchange.putIsScaningData(false);
            Bluetooth_scanfl=false;
            ReScan_fl=false;

            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                bluetoothMember.wBluetoothAdapter.stopLeScan(mLeScanCallback);
            }else{
                bluetoothMember.wLEScanner.stopScan(mScanCallback);
                setStateBarNotificationDispalyIcon(false);
            }
        }
    }


    /**
     * Opens a GATT link with autoConnect false and stores the returned handle in mGatt at once;
     * API 23 and later force the LE transport.
     */
    public void connectToDevice(BluetoothDevice device) throws UnsupportedEncodingException, InterruptedException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothMember.mGatt = null;
            bluetoothMember.mGatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothMember.mGatt = null;
            bluetoothMember.mGatt = device.connectGatt(this, false, gattCallback);
        }
    }

    /**
     * Closes the current link and resets state for the next cycle: the interlock is cleared, the
     * fix throttle restarts from now, and CheckFarAway becomes false. It returns without touching
     * any of that when there is no adapter or no stored link.
     */
    public void BleGattDisconnectAll(){
        if (bluetoothMember.wBluetoothAdapter == null || bluetoothMember.mGatt == null) {
            return;
        }
        if(bluetoothMember.mGatt != null){
            bluetoothMember.mGatt.disconnect();
            bluetoothMember.mGatt.close();
            // disconnect and close are both issued, then a 100 ms wait passes before the handle is
            // dropped.
            SyncDelay(100);
            bluetoothMember.mGatt = null;
        }
        globalDataExchange.putIsAutoOpenBleInterLock(false);
        startTime =System.currentTimeMillis();

        globalDataExchange.putCheckFarAway(false);
    }

    /**
     * True only when an active network reports that it is connected; with no active network the
     * result is false.
     */
    public boolean checkNetworkState(){
        boolean netStatus = false;
        NetworkInfo wNetState;
        wNetState = getNetworkInfo();
        if (wNetState != null){
            if (wNetState.isConnected())
                netStatus = true;
        }
        return netStatus;
    }

    private NetworkInfo getNetworkInfo(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Reads the line number, falling back to the SIM serial. Any exception, such as a missing
     * phone permission, leaves an empty string. A "+82" prefix becomes "0" before PhoneNumberUtils
     * formats the result; String.replace changes every occurrence, not only the first.
     */
    public String getMyPhoneNumber(){
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        String getPHnumber="";
        try{
            if(mTelephonyMgr.getLine1Number() != null) {
                getPHnumber = mTelephonyMgr.getLine1Number();
            }
            else if(mTelephonyMgr.getSimSerialNumber() != null) {
                getPHnumber = mTelephonyMgr.getSimSerialNumber();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        String mPhoneNumber = getPHnumber;

        //국가코드 붙어있으면 변경하기
        if (mPhoneNumber.startsWith("+82")) {
            mPhoneNumber = mPhoneNumber.replace("+82", "0");
        }

        return PhoneNumberUtils.formatNumber(mPhoneNumber);
    }


    /**
     * Builds a frame, records it as the last state-read command for the TCP reply reader, writes
     * it on a new thread and blocks for 400 ms. The record must be in place before the reply
     * arrives, since the reader compares reply bytes 6 to 8 with it.
     */
    public void readInitStateCommandToIoBoard(DataOutputStream cInputOutputStream, byte[] cChannelSelect,byte[] cOnOffTimeSelect) throws IOException, InterruptedException {
        byte wCommand[] = null;
        Bundle bundle;

        wCommand = makeCommand(cChannelSelect,cOnOffTimeSelect);
        Message msg = tcpOpenThreadShareDataHandler.obtainMessage();

        bundle = new Bundle();
        bundle.putByteArray("StateReadCommandStructureData", wCommand);

        msg.setData(bundle);
        tcpOpenThreadShareDataHandler.SetStateReadCommandShareData(msg);
        new ReadInitStateReadAtIoBoardThread(cInputOutputStream,wCommand).start();
        Thread.sleep(wCommandSendDelayTime400);
    }

    /**
     * Same sequence for an open frame, which is recorded as the last open command.
     */
    public void sendOpenCommandToTcpIoBoard(DataOutputStream cInputOutputStream, byte[] cChannelSelect,byte[] cOnOffTimeSelect) throws IOException, InterruptedException {
        byte wCommand[] = null;
        Bundle bundle;

        wCommand = makeCommand(cChannelSelect,cOnOffTimeSelect);

        Message msg = tcpOpenThreadShareDataHandler.obtainMessage();

        bundle = new Bundle();
        bundle.putByteArray("OpenCommandStructureData", wCommand);

        msg.setData(bundle);
        tcpOpenThreadShareDataHandler.SetOpenCommandShareData(msg);
        new SendOpenCommandWritetoTcpIoBoardThread(cInputOutputStream,wCommand).start();
        Thread.sleep(wCommandSendDelayTime400);
    }

    /**
     * Formats the counter as three digits. Example: 0 gives "000" and then 1; 899 gives "899" and
     * then 900; 900 gives "900" and then 1.
     */
    private byte[] makeSerialNumber() throws IOException {
        String mSerialNumber = null;
        byte cCommandArrays[] = null;

        if ((wTcpCommandSerialNumberCount == 0) ){
            mSerialNumber = String.format("%03d", wTcpCommandSerialNumberCount);
            wTcpCommandSerialNumberCount++;
        }else if((0 < wTcpCommandSerialNumberCount) && (wTcpCommandSerialNumberCount < 900)){
            mSerialNumber = String.format("%03d", wTcpCommandSerialNumberCount);
            wTcpCommandSerialNumberCount++;
        }else if(wTcpCommandSerialNumberCount >= 900){
            mSerialNumber = String.format("%03d", wTcpCommandSerialNumberCount);
            wTcpCommandSerialNumberCount =1;
        }

        cCommandArrays = mSerialNumber.getBytes("US-ASCII");
        return cCommandArrays;
    }

    // Builds the 20-byte gate command frame: STX at 0, ETX at 18, checksum at 19
    private byte[] makeCommand (byte[] cChannelSelect,byte[] cOnOffTimeSelect) throws IOException {
        byte cCommandArrays[] = null;
        // The template is exactly 20 ASCII characters (6 + 3 + 2 + 9), so every index written
        // below exists. Index 0 becomes STX, 6 to 8 take the serial passed as cOnOffTimeSelect, 9
        // and 10 the command passed as cChannelSelect, 15 the sensitivity digit when a change is
        // pending, and 18 ETX.
        String mOpenCommand = " 19B01" + "000" + "00" + "GATE UP  ";

        cCommandArrays = mOpenCommand.getBytes("US-ASCII");
        //신호 시작 start sign
        cCommandArrays[0] = 0x02;

        cCommandArrays[6] = cOnOffTimeSelect[0];
        cCommandArrays[7] = cOnOffTimeSelect[1];
        cCommandArrays[8] = cOnOffTimeSelect[2];

        //chip number updata
        cCommandArrays[9] = cChannelSelect[0];
        cCommandArrays[10] = cChannelSelect[1];

        //송신 종료 ETX sign
        cCommandArrays[18] = 0x03;

        // The checksum is byte 0 XORed with bytes 1 to 18, plus 0x46, keeping the low eight bits.
        // A result equal to the STX or ETX value is replaced, so byte 19 never equals either
        // marker. Example: an XOR of 0xBC plus 0x46 is 0x102, whose low byte 0x02 is stored as
        // 0x39.
        int chkSum1 = cCommandArrays[0];

        if(Setting.Sening_value_change_fl == true) {
           byte[] BlueDoorOpenSenTmp   =  String.valueOf(Setting.Ble_Door_open_sen).getBytes();
            System.arraycopy(BlueDoorOpenSenTmp,0,cCommandArrays,15,1);
        }

        /**체크섬 계산 1*/
        for (int i = 1; i < 19; i++) {
            chkSum1 ^= cCommandArrays[i];
        }
        chkSum1 += 0x46;
        byte temp = (byte) (chkSum1 & 0xff);

        if (temp == 0x02) {
            cCommandArrays[19] = 0x39;
        }else if (temp == 0x03) {
            cCommandArrays[19] = 0x66;
        }else{
            cCommandArrays[19] = temp;
        }

        return cCommandArrays;
    }

    /**
     * Overload that also copies a seven-byte key into bytes 11 to 17; byte 15 is then overwritten
     * by the sensitivity digit when a change is pending. Arrays shorter than the copy lengths make
     * System.arraycopy throw IndexOutOfBoundsException.
     */
    private byte[] makeCommand (byte[] cChannelSelect,byte[] cOnOffTimeSelect,byte[] cEnterKeyNumber) throws IOException {
        byte cCommandArrays[] = null;
        String mOpenCommand = " 19B01" + "000" + "00" + "GATE UP  ";

        cCommandArrays = mOpenCommand.getBytes("US-ASCII");
        //신호 시작 start sign
        cCommandArrays[0] = 0x02;

        System.arraycopy(cOnOffTimeSelect,0,cCommandArrays,6,3);

        //chip number updata
        System.arraycopy(cChannelSelect,0,cCommandArrays,9,2);

        //enter key Number update
        System.arraycopy(cEnterKeyNumber,0,cCommandArrays,11,7);

        //송신 종료 ETX sign
        cCommandArrays[18] = 0x03;

        int chkSum1 = cCommandArrays[0];

        if(Setting.Sening_value_change_fl == true) {
            byte[] BlueDoorOpenSenTmp   =  String.valueOf(Setting.Ble_Door_open_sen).getBytes();
            System.arraycopy(BlueDoorOpenSenTmp,0,cCommandArrays,15,1);
        }


        /**체크섬 계산 1*/
        for (int i = 1; i < 19; i++) {
            chkSum1 ^= cCommandArrays[i];
        }
        chkSum1 += 0x46;
        byte temp = (byte) (chkSum1 & 0xff);

        if (temp == 0x02) {
            cCommandArrays[19] = 0x39;
        }else if (temp == 0x03) {
            cCommandArrays[19] = 0x66;
        }else{
            cCommandArrays[19] = temp;
        }

        return cCommandArrays;
    }

    /**
     * Posts the id and phone number on an AsyncTask and blocks the calling thread on get() until
     * the task finishes. The result holds phone number and permission from the last founddata
     * element, or a notfound marker with null, or two nulls for any other response. That includes
     * the "servernotfound" returned on a request failure and the empty string left after an
     * exception here.
     */
    protected String[] getCheckValueMysqlDbPhoneNumber(String id, String phonumber) {
        GetMysqlDbData task = new GetMysqlDbData();
        String[] result = new String[2];

        String resultJ ="";

        try{
            String postURL = "https://auth-server.example/blue_certification/blue_android_checkperm.php";

            resultJ = task.execute(postURL,id,phonumber).get();
        } catch ( InterruptedException e) {
            e.printStackTrace();
        }catch (ExecutionException e) {
            e.printStackTrace();
        }

        if(resultJ.contains(TAG_JSON)){
            JSONArray jsonArr = null;
            try {
                JSONObject jsonObj = new JSONObject(resultJ);
                jsonArr = jsonObj.getJSONArray(TAG_JSON);
                for(int i = 0; i < jsonArr.length(); i++){
                    JSONObject obj = jsonArr.getJSONObject(i);

                    result[0] = obj.getString(TAG_PHONENUMBER);
                    result[1]= obj.getString(TAG_USERPERMISSION);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (resultJ.contains("notfound_db") || resultJ.contains("notfound_data")) {
            result[0] = "notfound_data";
            result[1] = null;
        }else if (resultJ.contains("404") || resultJ.contains("<html>")) {
            result[0] = "notfound_server";
            result[1] = null;
        }
        return result;
    }

    /**
     * True only when the returned phone number equals strPhoneNumber and the permission equals
     * PermissionYes. The == checks work because the markers are assigned from identical string
     * literals, which Java interns. With two nulls, equals(null) is false, so the null permission
     * is never read.
     */
    public boolean checkPermissionFuction(String strMacAddress, String  strPhoneNumber){
        String phoneCheckData[];

        phoneCheckData = getCheckValueMysqlDbPhoneNumber(strMacAddress, strPhoneNumber);

        if(phoneCheckData[0] == "notfound_server"){
            return false;
        }else if(phoneCheckData[0] == "notfound_data" ||  phoneCheckData[0] == "notfound_db"){
            return false;
        }else if (strPhoneNumber.equals(phoneCheckData[0]) && phoneCheckData[1].equals(PermissionYes)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * ipCheckSucess needs a '.' at some position after the first character; indexOf > 0 also rules
     * out an empty string.
     */
    public BasicConfigData readBasicConfigData(){
        SharedPreferences pref = getSharedPreferences("basic_config_data",MODE_PRIVATE);
        BasicConfigData setData = new BasicConfigData();

        if(pref.getString("ipaddress","") != "" && pref.getString("ipaddress","").indexOf(".") > 0)
            setData.ipCheckSucess = true;
        else
            setData.ipCheckSucess = false;

        setData.ipAddress = pref.getString("ipaddress","");
        setData.bootAutoScanstart =pref.getBoolean("bootautoscanstart",false);

        return setData;
    }


    /**
     * This writer and those below use commit, which stores the changes before returning.
     */
    public void writeBasicConfigData(String ipaddress, boolean bootautoscanstart){
        SharedPreferences pref = getSharedPreferences("basic_config_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("ipaddress",ipaddress);
        editor.putBoolean("bootautoscanstart",bootautoscanstart);

        editor.commit();
    }

    public void writeBasicConfigData(String ipaddress){
        SharedPreferences pref = getSharedPreferences("basic_config_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ipaddress",ipaddress);
        editor.commit();
    }

    /**
     * Turns auto scanning at start on or off; the setup paths pass false.
     */
    public void writeBasicConfigData(boolean bootautoscanstart){
        SharedPreferences pref = getSharedPreferences("basic_config_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("bootautoscanstart",bootautoscanstart);

        editor.commit();
    }

    /**
     * Clears the stored address and turns auto start off.
     */
    public void writeBasicConfigData(){
        SharedPreferences pref = getSharedPreferences("basic_config_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("ipaddress","");
        editor.putBoolean("bootautoscanstart",false);

        editor.commit();
    }

    /**
     * Stores the sensitivity level, 1 to 3, read from a board reply.
     */
    public void writeBasicConfigData_door_open_sen(int door_open_sen){
        SharedPreferences pref = getSharedPreferences("basic_config_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("door_open_sen",door_open_sen);

        editor.commit();
    }


    /**
     * Builds a fresh snapshot on each call. Missing keys fall back to polling 120, limit 100, exit
     * 300, UUID "4200", coordinates 0, and toast and vibration off.
     */
    public OperationConfigData readOperationConfigData(){
        SharedPreferences pref = getSharedPreferences("operation_config_data",MODE_PRIVATE);
        OperationConfigData setData = new OperationConfigData();

        setData.doUseCertificationServer        = pref.getBoolean("use_permission_server",false);
        setData.GateOpenOperationMode           = pref.getBoolean("gate_open_operation_mode",false);
        setData.PollingInterval                 = pref.getInt("polling_Interval",120);
        setData.LimitRange                      = pref.getInt("limit_range",100);
        setData.ExitRange                       = pref.getInt("exit_range",300);
        setData.CoordinatesX                    = pref.getFloat("coordinates_x",0);
        setData.CoordinatesY                    = pref.getFloat("coordinates_y",0);
        setData.BleUUID                         = pref.getString("ble_uuid","4200");
        setData.ToastMessageVisible             = pref.getBoolean("visible_toastmessage",false);
        setData.VibratorPlay                    = pref.getBoolean("play_vibrator",false);
        return setData;
    }

    /**
     * Reads the stored CheckFarAway value.
     */
    public boolean readOperationConfigDataExitRangBoot(){
        SharedPreferences pref = getSharedPreferences("operation_config_data",MODE_PRIVATE);
        return pref.getBoolean("exit_rang_boot",false);
    }

    /**
     * Stores the current CheckFarAway value; the service writes it when an exit is confirmed and
     * whenever the phone starts to count as parked.
     */
    public void writeOperationConfigData(boolean exit_rang_boot){
        SharedPreferences pref = getSharedPreferences("operation_config_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("exit_rang_boot",exit_rang_boot);

        editor.commit();
    }


    @Override
    public IBinder onBind(Intent intent) { return null; }



    /**
     * Writes every setting except the toast and vibration flags, which keep their stored values.
     */
    public void writeOperationConfigData(OperationConfigData oData){

        SharedPreferences sharedPreferences = getSharedPreferences("operation_config_data", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("use_permission_server",oData.doUseCertificationServer);
        editor.putBoolean("gate_open_operation_mode",oData.GateOpenOperationMode);
        editor.putInt("polling_Interval",oData.PollingInterval);
        editor.putInt("limit_range",oData.LimitRange);
        editor.putInt("exit_range",oData.ExitRange);
        editor.putFloat("coordinates_x",(float)oData.CoordinatesX);
        editor.putFloat("coordinates_y",(float)oData.CoordinatesY);
        editor.putString("ble_uuid",oData.BleUUID);
        editor.commit();

    }
    /**
     * Writes the coded defaults together with the coordinates of the last setup fix. exit_range is
     * 150 here, while readOperationConfigData falls back to 300 when the key is missing.
     */
    public void writeOperationConfigData(){

        SharedPreferences sharedPreferences = getSharedPreferences("operation_config_data", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("use_permission_server",false);
        editor.putBoolean("gate_open_operation_mode",false);
        editor.putInt("polling_Interval",120);
        editor.putInt("limit_range",100);
        editor.putInt("exit_range",150);
        editor.putFloat("coordinates_x",(float)door_longitude );
        editor.putFloat("coordinates_y",(float)door_latitude);
        editor.putString("ble_uuid","4200");
        editor.commit();

    }


    /**
     * Decodes settings from a packet: bytes 10, 11, 14, 16 and 17 select server use, operation
     * mode, polling, limit range and exit range, and argData gives longitude, latitude and UUID. A
     * short packet or array throws, and a non-numeric coordinate throws NumberFormatException
     * before commit, leaving storage unchanged.
     */
    public void writeOperationConfigData(byte []packetData, String []argData){

        SharedPreferences sharedPreferences = getSharedPreferences("operation_config_data", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("use_permission_server",valueChangeUsePermissionServer(packetData[10]));
        editor.putBoolean("gate_open_operation_mode",valueChangeGateOpenOperationMode(packetData[11]));
        editor.putInt("polling_Interval",valueChangePollintInterval(packetData[14]));
        editor.putInt("limit_range",valueChangeLimitRange(packetData[16]));
        editor.putInt("exit_range",valueChangeExitRange(packetData[17]));
        editor.putFloat("coordinates_x",Float.parseFloat(argData[0]));
        editor.putFloat("coordinates_y",Float.parseFloat(argData[1]));
        editor.putString("ble_uuid",argData[2]);
        editor.commit();
    }

    /**
     * Same decoding, without coordinates and UUID.
     */
    public void writeOperationConfigData(byte []packetData){

        SharedPreferences sharedPreferences = getSharedPreferences("operation_config_data", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("use_permission_server",valueChangeUsePermissionServer(packetData[10]));
        editor.putBoolean("gate_open_operation_mode",valueChangeGateOpenOperationMode(packetData[11]));
        editor.putInt("polling_Interval",valueChangePollintInterval(packetData[14]));
        editor.putInt("limit_range",valueChangeLimitRange(packetData[16]));
        editor.putInt("exit_range",valueChangeExitRange(packetData[17]));

        editor.commit();
    }

    // 'S' in the packet enables the permission server
    boolean valueChangeUsePermissionServer(byte dataPacket) {

        if(dataPacket==0x53)
            return true;
        else
            return false;
    }


    /**
     * Only the byte 0x31 turns the mode on; 0x30 and every other value turn it off.
     */
    boolean valueChangeGateOpenOperationMode(byte dataPacket) {

        if(dataPacket==0x30)
            return false;
        else if(dataPacket==0x31)
            return true;
        else
            return false;

    }

    // Maps a packet byte to a polling interval in milliseconds
    int valueChangePollintInterval(byte dataPacket) {

        // Unlisted bytes give 5000 ms. Example: 0x31 gives 120000 ms (two minutes), and 0x3B gives
        // 10000 ms.
        int RetureValue = 5000;

        switch (dataPacket){
            case 0x3B : RetureValue = 10000;  break;
            case 0x3C : RetureValue = 15000;  break;
            case 0x3D : RetureValue = 20000;  break;
            case 0x3E : RetureValue = 30000;  break;
            case 0x3F : RetureValue = 40000;  break;
            case 0x40 : RetureValue = 50000;  break;


            case 0x30 : RetureValue = 60000;  break;
            case 0x31 : RetureValue = 120000;  break;
            case 0x32 : RetureValue = 240000;  break;
            case 0x33 : RetureValue = 360000;  break;
            case 0x34 : RetureValue = 480000;  break;
            case 0x35 : RetureValue = 600000;  break;
            case 0x36 : RetureValue = 720000;  break;
            case 0x37 : RetureValue = 840000;  break;
            case 0x38 : RetureValue = 960000;  break;
            case 0x39 : RetureValue = 1080000;  break;
        }
        return RetureValue;
    }

    int valueChangeLimitRange(byte dataPacket) {

        // Bytes 0x30 to 0x3B map to 50 + 10 × (byte − 0x30) metres. 0x35 has no case, but the
        // default of 100 equals that rule's value; bytes outside the range also give 100. Example:
        // 0x3A gives 150.
        int RetureValue = 100;
        switch (dataPacket){
            case 0x30: RetureValue = 50;   break;
            case 0x31: RetureValue = 60;   break;
            case 0x32: RetureValue = 70;   break;
            case 0x33: RetureValue = 80;   break;
            case 0x34: RetureValue = 90;   break;
            case 0x36: RetureValue = 110;   break;
            case 0x37: RetureValue = 120;   break;
            case 0x38: RetureValue = 130;   break;
            case 0x39: RetureValue = 140;   break;
            case 0x3A: RetureValue = 150;   break;
            case 0x3B: RetureValue = 160;   break;
        }
        return RetureValue;
    }
    int valueChangeExitRange(byte dataPacket) {

        // Bytes 0x41 to 0x57 map to 160 + 20 × (byte − 0x41) metres. 0x48 has no case, and the
        // default of 300 equals that rule's value. Example: 0x4D gives 400.
        int RetureValue = 300;

        switch (dataPacket){
            case 0x41 : RetureValue = 160; break;
            case 0x42 : RetureValue = 180; break;
            case 0x43 : RetureValue = 200; break;
            case 0x44 : RetureValue = 220; break;
            case 0x45 : RetureValue = 240; break;
            case 0x46 : RetureValue = 260; break;
            case 0x47 : RetureValue = 280; break;

            case 0x49 : RetureValue = 320; break;
            case 0x4A : RetureValue = 340; break;
            case 0x4B : RetureValue = 360; break;
            case 0x4C : RetureValue = 380; break;
            case 0x4D : RetureValue = 400; break;
            case 0x4E : RetureValue = 420; break;
            case 0x4F : RetureValue = 440; break;

            case 0x50 : RetureValue = 460; break;
            case 0x51 : RetureValue = 480; break;
            case 0x52 : RetureValue = 500; break;
            case 0x53 : RetureValue = 520; break;
            case 0x54 : RetureValue = 540; break;
            case 0x55 : RetureValue = 560; break;
            case 0x56 : RetureValue = 580; break;
            case 0x57 : RetureValue = 600; break;
        }
        return RetureValue;
    }

    /**
     * Defaults mirror the values written by writeOperationConfigData().
     */
    //Setting Information
    class OperationConfigData{
        boolean GateOpenOperationMode = false;
        boolean doUseCertificationServer = false;
        int PollingInterval = 120;
        int LimitRange = 100;
        int ExitRange = 300;
        double CoordinatesX = 0.d;
        double CoordinatesY = 0.d;
        String BleUUID = "4200";
        boolean ToastMessageVisible = false;
        boolean VibratorPlay = false;
    }

    /**
     * Does nothing when VibratorOnOff is false; the vibrator service is fetched first either way.
     */
    public void vibratorNotification (final int Part, boolean VibratorOnOff){
        Vibrator vibrator =  (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);

        if( VibratorOnOff == false ) { return; }
        // Any Part outside the NOTI_ codes 1..7 does nothing.
        switch (Part){
            // vibrate returns without waiting for the pulse, so SyncDelay spaces the pulses. In
            // NOTI_SUCESS the second 100 ms pulse starts 300 ms after the first, leaving a 200 ms gap.
            // This blocks the calling thread for the whole pattern.
            case NOTI_SUCESS: vibrator.vibrate(100); SyncDelay(300); vibrator.vibrate(100); break;
            case NOTI_FAILE: vibrator.vibrate(350); break;
            case NOTI_BUTTON_CLICK: vibrator.vibrate(150); break;
            case NOTI_TCP_SUCESS: vibrator.vibrate(1000); break;
            case NOTI_EXIT_SET: vibrator.vibrate(150); SyncDelay(300); vibrator.vibrate(150); SyncDelay(300); vibrator.vibrate(150); break;
            case NOTI_BLE_RUN: vibrator.vibrate(400); SyncDelay(600); vibrator.vibrate(400);  break;
            case NOTI_GPS_ON: vibrator.vibrate(400); SyncDelay(600); vibrator.vibrate(400); SyncDelay(600); vibrator.vibrate(400);  break;
        }
    }


    /**
     * Waits on the service object's monitor for Delay ms, or until it is notified, blocking the
     * calling thread. An interrupt is printed and ends the wait early.
     */
    void SyncDelay(int Delay){
        synchronized (this){
            try {
                wait(Delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sleeps the calling thread. An interrupt ends the sleep early and is printed, and the
     * thread's interrupted status is left cleared.
     */
    void trySleep(int Delay){
        try {
            Thread.sleep(Delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the styled toast view through ToastMessageHandler, so any thread may call this. The
     * view is built even when doPop is false; only showing it is skipped. longTime picks
     * LENGTH_LONG over LENGTH_SHORT.
     */
    public void ToastMessageInfo ( final String StringMessage, final boolean longTime, final boolean doPop){


        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                TextView toastMessage = new TextView(getApplicationContext());
                String toastStringSet = "【 Barocon Blue 알림 】" +"\n  " +"\n"+StringMessage;
                SpannableString spannableString = new SpannableString(toastStringSet);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.1f), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.7f), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _SubtitleStart, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _SubtitleStart, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.f), _SubtitleStart, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                toastMessage.setText(spannableString);
                toastMessage.setBackgroundResource(R.drawable.toastbackgroundinfo);
                toastMessage.setPadding(70,35,70,35);
                toastMessage.setTextColor(Color.WHITE);
                toastMessage.setTextSize(_TextSize);

                if(doPop) {
                    if (longTime) {
                        Toast toastShow = Toast.makeText(getApplicationContext()," ", Toast.LENGTH_LONG);
                        toastShow.setView(toastMessage);
                        toastShow.show();
                    } else {
                        Toast toastShow = Toast.makeText(getApplicationContext()," ", Toast.LENGTH_SHORT);
                        toastShow.setView(toastMessage);
                        toastShow.show();
                    }
                }
            }
        });

    }

    /**
     * Two-line variant: the second message follows the first after a newline, and both share the
     * message span from index 23 to the end.
     */
    public void ToastMessageInfo ( final String StringMessage1,final String StringMessage2, final boolean longTime, final boolean doPop){


        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                TextView toastMessage = new TextView(getApplicationContext());
                String toastStringSet = "【 Barocon Blue 알림 】" +"\n  " +"\n" + StringMessage1 + "\n" + StringMessage2;
                SpannableString spannableString = new SpannableString(toastStringSet);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.1f), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.7f), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _SubtitleStart, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _SubtitleStart, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.f), _SubtitleStart, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                toastMessage.setText(spannableString);
                toastMessage.setBackgroundResource(R.drawable.toastbackgroundinfo);
                toastMessage.setPadding(70,35,70,35);
                toastMessage.setTextColor(Color.WHITE);
                toastMessage.setTextSize(_TextSize);

                if(doPop) {
                    if (longTime) {
                        Toast toastShow = Toast.makeText(getApplicationContext()," ", Toast.LENGTH_LONG);
                        toastShow.setView(toastMessage);
                        toastShow.show();
                    } else {
                        Toast toastShow = Toast.makeText(getApplicationContext()," ", Toast.LENGTH_SHORT);
                        toastShow.setView(toastMessage);
                        toastShow.show();
                    }
                }
            }
        });

    }
    /**
     * Same as ToastMessageInfo, but with the error background.
     */
    public void ToastMessageError ( final String StringMessage, final boolean longTime, final boolean doPop){


        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                TextView toastMessage = new TextView(getApplicationContext());
                String toastStringSet = "【 Barocon Blue 알림 】" +"\n  " +"\n"+StringMessage;
                SpannableString spannableString = new SpannableString(toastStringSet);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.1f), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.7f), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _SubtitleStart, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _SubtitleStart, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.f), _SubtitleStart, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                toastMessage.setText(spannableString);
                toastMessage.setBackgroundResource(R.drawable.toastbackgrounderror);
                toastMessage.setPadding(70,35,70,35);
                toastMessage.setTextColor(Color.WHITE);
                toastMessage.setTextSize(_TextSize);

                if(doPop) {
                    if (longTime) {
                        Toast toastShow = Toast.makeText(getApplicationContext()," ", Toast.LENGTH_LONG);
                        toastShow.setView(toastMessage);
                        toastShow.show();
                    } else {
                        Toast toastShow = Toast.makeText(getApplicationContext()," ", Toast.LENGTH_SHORT);
                        toastShow.setView(toastMessage);
                        toastShow.show();
                    }
                }
            }
        });

    }

    /**
     * Two-line error variant; its spacer line is drawn at half size instead of 0.7.
     */
    public void ToastMessageError ( final String StringMessage1, final String StringMessage2, final boolean longTime, final boolean doPop){


        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                TextView toastMessage = new TextView(getApplicationContext());
                String toastStringSet = "【 Barocon Blue 알림 】" +"\n  " +"\n" + StringMessage1 + "\n" + StringMessage2;
                SpannableString spannableString = new SpannableString(toastStringSet);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.1f), _TitleTextSizeStart, _TitleTextSizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.5f), _LineFeedStart, _LineFeedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), _SubtitleStart, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), _SubtitleStart, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.f), _SubtitleStart, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                toastMessage.setText(spannableString);
                toastMessage.setBackgroundResource(R.drawable.toastbackgrounderror);
                toastMessage.setPadding(70,35,70,35);
                toastMessage.setTextColor(Color.WHITE);
                toastMessage.setTextSize(_TextSize);

                if(doPop) {
                    if (longTime) {
                        Toast toastShow = Toast.makeText(getApplicationContext()," ", Toast.LENGTH_LONG);
                        toastShow.setView(toastMessage);
                        toastShow.show();
                    } else {
                        Toast toastShow = Toast.makeText(getApplicationContext()," ", Toast.LENGTH_SHORT);
                        toastShow.setView(toastMessage);
                        toastShow.show();
                    }
                }
            }
        });

    }

    /**
     * Prints index and value pairs with %02d. Bytes are signed, so 0xFF prints as -1.
     */
    public void  printf(String Cmd, byte[] a){
        System.out.printf("\r\n%s : ",Cmd);
        for(int i=0; i<a.length;i++)
            System.out.printf("%02d-%02d,",i,a[i]);
        System.out.printf("\r\n");
    }
    /**
     * Prints the label with true or false; exactly one of the two checks matches.
     */
    public void  printf(String Cmd, boolean a){

        if(a == true)
            System.out.printf("\r\n----------------[%s] : [true] ----------------\r\n",Cmd);
        if(a == false)
            System.out.printf("\r\n----------------[%s] : [false] ----------------\r\n",Cmd);
    }
    public void  printf(String Cmd, int a){
        System.out.printf("\r\n----------------[%s] : [%d] ----------------\r\n",Cmd,a);
    }
    /**
     * The cast sign-extends, so a byte of 0xFF prints as the character U+FFFF.
     */
    public void  printf(String Cmd, byte a){
        System.out.printf("\r\n----------------[%s] : [%c]  ----------------\r\n",Cmd,(char)a);
    }
    public void  printf(String Cmd, char a){
        System.out.printf("\r\n----------------[%s] : [%c] ----------------\r\n",Cmd,a);
    }
    public void  printf(String Cmd, long a){
        System.out.printf("\r\n----------------[%s] : [%d] ----------------\r\n",Cmd,a);
    }
    public void  printf(String Cmd){
        System.out.printf("\r\n----------------[%s] ----------------\r\n",Cmd);
    }
    public void  printf(String Cmd, String a){
        System.out.printf("\r\n----------------[%s] : [%s] ----------------\r\n",Cmd,a);
    }
    public void  printf(String Cmd, double a){
        System.out.printf("\r\n----------------[%s] : [%f] ----------------\r\n",Cmd,a);
    }

    /**
     * Logs at error level with a marker prefix.
     */
    public void __DebugRed(String Cmd, String a){
        Log.e(Cmd,"■■"+a);
    }
    public void __DebugRed(String Cmd, byte[] a){
        Log.e(Cmd,"■■"+a);
    }
    public void __DebugRed(String a){
        Log.e("","■■"+a);
    }


    /**
     * Blocking HTTP POST helper for the permission lookup. doInBackground returns the trimmed
     * body, or "servernotfound" on any exception; the pre and post hooks add nothing.
     */
    private class GetMysqlDbData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Parameters by position: URL, table name, phone number.
            String serverURL = params[0];
            String tablename =params[1];
            String phoneNumber = params[2];


            try {

                URL url = new URL(serverURL);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();


                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                // Form body built by plain concatenation, as tablename=<id>&phonenumber=<number>.
                httpURLConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");


                StringBuffer sb = new StringBuffer();

                sb.append("tablename").append("=").append(tablename).append("&").append("phonenumber").append("=").append(phoneNumber);

                // 5 s limits for connecting and for each read.
                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.setConnectTimeout(5000);

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream(),"UTF8");
                PrintWriter writer = new PrintWriter(outputStreamWriter);
                writer.write(sb.toString());
                writer.flush();

                int responseStatusCode = httpURLConnection.getResponseCode();

                InputStream inputStream;
                // Non-200 responses are read from the error stream. When that stream is absent,
                // building the reader throws and the method returns the failure marker.
                if (responseStatusCode == HttpURLConnection.HTTP_OK) {
                    inputStream = httpURLConnection.getInputStream();
                } else {
                    inputStream = httpURLConnection.getErrorStream();
                }

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder sp = new StringBuilder();
                String line;

                // Lines are joined without separators, so the body's line breaks are lost.
                while ((line = bufferedReader.readLine()) != null) {
                    sp.append(line);
                }

                bufferedReader.close();

                return sp.toString().trim();
            } catch (Exception e) {

                e.printStackTrace();

                return "servernotfound";

            }
        }



        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }
    }

    /**
     * One-shot flags per distance band, used by onLocationChanged and the tick. Each stay method
     * clears its own band's flag and re-arms all the others, so a band's request runs again only
     * after another band was entered. Example: entering band 1, then band 2, then band 1 again
     * issues the 40 m request twice.
     */
    class LocationManagerUpdateHandler extends Handler {

        private boolean StayLimitRangeUnder = true;
        private boolean StayBetweenLimitRangeToExitRange = true;
        private boolean StayBetweenExitRangeTo1000M = true;
        private boolean StayBetween1000MTo2000M = true;
        private boolean StayBetween2000MTo5000M = true;
        private boolean StayOver5000M = true;
        private boolean StayAddCount = true;
        private int setIntervalMeter = 0;

        private String distanceCase = "시작";

        /**
         * Every flag starts armed, so the first fix in any band issues that band's request.
         */
        LocationManagerUpdateHandler() {
            StayLimitRangeUnder = true;
            StayBetweenLimitRangeToExitRange = true;
            StayBetweenExitRangeTo1000M = true;
            StayBetween1000MTo2000M = true;
            StayBetween2000MTo5000M = true;
            StayOver5000M = true;
            StayAddCount = true;
        }

        public void stayLimiteRangeUnder() {
            distance_stay_count = 0;
            distance_stay_count_time = 300;
            StayLimitRangeUnder = false;
            StayBetweenLimitRangeToExitRange = true;
            StayBetweenExitRangeTo1000M = true;
            StayBetween1000MTo2000M = true;
            StayBetween2000MTo5000M = true;
            StayOver5000M = true;
            StayAddCount = true;
        }

        public void stayBetweenLimitRangeToExitRange() {
            distance_stay_count = 0;
            distance_stay_count_time = 300;
            StayLimitRangeUnder = true;
            StayBetweenLimitRangeToExitRange = false;
            StayBetweenExitRangeTo1000M = true;
            StayBetween1000MTo2000M = true;
            StayBetween2000MTo5000M = true;
            StayOver5000M = true;
            StayAddCount = true;
        }

        public void stayBetweenExitRangeTo1000M() {
            distance_stay_count = 0;
            distance_stay_count_time = 300;
            StayLimitRangeUnder = true;
            StayBetweenLimitRangeToExitRange = true;
            StayBetweenExitRangeTo1000M = false;
            StayBetween1000MTo2000M = true;
            StayBetween2000MTo5000M = true;
            StayOver5000M = true;
            StayAddCount = true;
        }

        /**
         * The far bands set distance_stay_count_time higher: 360 here and 420 for 2000 to 5000 m,
         * against 300 for the other bands.
         */
        public void stayBetween1000MTo2000M() {
            distance_stay_count = 0;
            distance_stay_count_time = 360;
            StayLimitRangeUnder = true;
            StayBetweenLimitRangeToExitRange = true;
            StayBetweenExitRangeTo1000M = true;
            StayBetween1000MTo2000M = false;
            StayBetween2000MTo5000M = true;
            StayOver5000M = true;
            StayAddCount = true;
        }

        public void stayBetween2000MTo5000M() {
            distance_stay_count = 0;
            distance_stay_count_time = 420;
            StayLimitRangeUnder = true;
            StayBetweenLimitRangeToExitRange = true;
            StayBetweenExitRangeTo1000M = true;
            StayBetween1000MTo2000M = true;
            StayBetween2000MTo5000M = false;
            StayOver5000M = true;
            StayAddCount = true;
        }

        public void stay5000MOver() {
            distance_stay_count = 0;
            distance_stay_count_time = 300;
            StayLimitRangeUnder = true;
            StayBetweenLimitRangeToExitRange = true;
            StayBetweenExitRangeTo1000M = true;
            StayBetween1000MTo2000M = true;
            StayBetween2000MTo5000M = true;
            StayOver5000M = false;
            StayAddCount = true;

        }

        /**
         * Exit counting re-arms every band flag, so the first fix in any band after counting
         * issues its request again.
         */
        public void stayAddCount() {
            StayLimitRangeUnder = true;
            StayBetweenLimitRangeToExitRange = true;
            StayBetweenExitRangeTo1000M = true;
            StayBetween1000MTo2000M = true;
            StayBetween2000MTo5000M = true;
            StayOver5000M = true;
            StayAddCount = false;

        }

        /**
         * Compares the newest distance with the fourth-newest. Example: with the history still at
         * its start value of 1000, a first fix at 600 gives a difference of 400 and approaching
         * true. Equal values count as moving away, with a difference of 0.
         */
        public void before_distance() {
            if (save_distance4 > save_distance1) {
                difference_distance = save_distance4 - save_distance1;
                ipput_parking_fl = true;
            } else {
                difference_distance = save_distance1 - save_distance4;
                ipput_parking_fl = false;
            }


        }

    }

    /**
     * Opens a GATT link to the device stored by onScanResult. The returned handle is not kept
     * here; mGatt receives it in onServicesDiscovered.
     */
    class BleDeviceConnectThread extends Thread {

        public void run() {
            BluetoothDevice mBluetoothDeviceGatt = bluetoothThreadDeviceShareHandler.GetBluetoothDevice();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mBluetoothDeviceGatt.connectGatt(getApplicationContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mBluetoothDeviceGatt.connectGatt(getApplicationContext(), false, gattCallback);
            }

        }

    }

    /**
     * Three 20-byte slots passed between the command senders and the TCP reply reader through
     * Message bundles. Each setter replaces its slot with the array stored under the matching key,
     * or with null when the key is absent.
     */
    class TcpOpenThreadShareDataHandler extends Handler {

        byte[] StateReadCommandStructureData = new byte[20];
        byte[] OpenCommandStructureData = new byte[20];
        byte[] TcpIoBoardCurrentStateReturnData = new byte[20];


        public void SetStateReadCommandShareData(Message msg) {
            byte[] rxbuf = msg.getData().getByteArray("StateReadCommandStructureData");
            StateReadCommandStructureData = rxbuf;
        }

        public byte[] GetStateReadCommandShareData() {
            return StateReadCommandStructureData;
        }

        public void SetOpenCommandShareData(Message msg) {
            byte[] rxbuf = msg.getData().getByteArray("OpenCommandStructureData");
            OpenCommandStructureData = rxbuf;
        }

        public byte[] GetOpenCommandShareData() {
            return OpenCommandStructureData;
        }

        public void SetStateReturnValueShareData(Message msg) {
            byte[] rxbuf = msg.getData().getByteArray("TcpIoBoardCurrentStateReturnData");
            TcpIoBoardCurrentStateReturnData = rxbuf;
        }

        public byte[] GetStateReturnValueShareData() {
            return TcpIoBoardCurrentStateReturnData;
        }
    }

    /**
     * Connects a socket with a 3 s timeout on its own thread and opens data streams on success.
     * Callers must join the thread before reading cSocketSucess or the streams; join makes the
     * thread's writes visible. The constructor argument replaces the 4001 default.
     */
    class openSocketAtIoBoard extends Thread {
        public Socket cTcpOpenSocket;
        public String cIpaddress;
        public int cPortnum = 4001;
        public boolean cSocketSucess = false;

        public DataInputStream cDataInputStream;
        public DataOutputStream cDataOutputStream;

        openSocketAtIoBoard(String sIpaddress, int iPortnum) {
            cIpaddress = sIpaddress;
            cPortnum = iPortnum;
            cTcpOpenSocket = new Socket();
        }

        public void run() {

            if (cTcpOpenSocket != null) {
                InetSocketAddress socketAddress = new InetSocketAddress(cIpaddress, cPortnum);
                try {
                    cTcpOpenSocket.connect(socketAddress, 3000);
                    cSocketSucess = true;
                } catch (UnknownHostException e) {
                    cSocketSucess = false;
                    e.printStackTrace();
                } catch (SocketTimeoutException e1) {
                    cSocketSucess = false;
                    e1.printStackTrace();
                } catch (IOException e2) {
                    cSocketSucess = false;
                    e2.printStackTrace();
                }

                if (cSocketSucess == true) {
                    try {
                        cDataOutputStream = new DataOutputStream(cTcpOpenSocket.getOutputStream());
                        cDataInputStream = new DataInputStream(cTcpOpenSocket.getInputStream());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Connectivity probe: opens a socket with a 500 ms timeout, records whether it opened, and
     * closes it again. Any failure leaves wPingTestSocket null and wPingSocketOpenSucess false.
     * Read the flags after join.
     */
    class SocketPingTest extends Thread {
        public String Ipaddress;
        public int Portnum;

        public Socket wPingTestSocket = new Socket();
        public boolean wPingSocketOpenSucess = false;
        public boolean wPingSocketCloseSucess = false;

        SocketPingTest(String ipaddress, int portnum) {
            Ipaddress = ipaddress;
            Portnum = portnum;
        }

        public void run() {
            wPingSocketOpenSucess = false;

            wPingTestSocket = new Socket();

            if (wPingTestSocket != null) {
                InetSocketAddress socketAddress = new InetSocketAddress(Ipaddress, Portnum);

                printf(Ipaddress);

                try {
                    wPingTestSocket.connect(socketAddress, 500);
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
                } catch (SocketTimeoutException e1) {
                    wPingSocketOpenSucess = false;
                    if (wPingTestSocket != null) {
                        try {
                            wPingTestSocket.close();
                            wPingTestSocket = null;
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }

                    wPingTestSocket = null;
                    e1.printStackTrace();
                } catch (IOException e2) {
                    wPingSocketOpenSucess = false;
                    if (wPingTestSocket != null) {
                        try {
                            wPingTestSocket.close();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                    }

                    wPingTestSocket = null;
                    e2.printStackTrace();
                }

                try {
                    if (wPingTestSocket != null) {
                        wPingTestSocket.close();
                        wPingSocketCloseSucess = true;
                    }
                } catch (IOException ex) {
                    wPingSocketCloseSucess = false;
                    ex.printStackTrace();
                }

            }

        }
    }


    /**
     * Closes both streams and then the socket on its own thread; the streams are touched only when
     * a socket was passed in.
     */
    class CloseTcpSocketAtIoBoard extends Thread {

        Socket cSocket;
        DataInputStream cDataInputStream;
        DataOutputStream cDataOutputStream;

        CloseTcpSocketAtIoBoard(Socket TcpSocket, DataInputStream DataInputStreamTemp, DataOutputStream DataOutputStreamTemp) {
            cSocket = TcpSocket;
            cDataInputStream = DataInputStreamTemp;
            cDataOutputStream = DataOutputStreamTemp;
        }

        public void run() {
            try {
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
     * Writes the first 20 bytes of the given frame and flushes, so the frame must hold at least 20
     * bytes.
     */
    class ReadInitStateReadAtIoBoardThread extends Thread {

        DataOutputStream cOutputStream;
        byte[] ReadInitCommandTemp = new byte[20];

        ReadInitStateReadAtIoBoardThread(DataOutputStream OutputStreamTemp, byte[] InitCommandTemp) {
            cOutputStream = OutputStreamTemp;
            ReadInitCommandTemp = InitCommandTemp;
        }

        public void run() {
            try {
                cOutputStream.write(ReadInitCommandTemp, 0, 20);
                cOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same 20-byte write and flush, for an open frame.
     */
    class SendOpenCommandWritetoTcpIoBoardThread extends Thread {

        DataOutputStream cDataOutputStream;
        byte[] OpenCommandTemp = new byte[20];

        SendOpenCommandWritetoTcpIoBoardThread(DataOutputStream OutPutStreamTemp, byte[] readBufferTemp) {

            OpenCommandTemp = readBufferTemp;
            cDataOutputStream = OutPutStreamTemp;
        }

        public void run() {
            try {
                cDataOutputStream.write(OpenCommandTemp, 0, 20);
                cDataOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class ReadOpenCommandReturnValueToIoBoardThread extends Thread {

        DataInputStream wDataInputStream;

        ReadOpenCommandReturnValueToIoBoardThread(DataInputStream dataInputStreamTemp) {

            wDataInputStream = dataInputStreamTemp;
        }

        /**
         * Reads the board's replies one byte at a time: STX, two length digits, payload, ETX 0x03,
         * then one more byte. Runs until a 19-length reply arrives, the stream ends or read throws.
         */
        public void run() {
            // ii counts payload bytes, dd holds the last byte read (-1 at end of stream),
            // StateCommandTemp holds the declared length, and readBuftReady_fl marks which packet
            // just completed: 1 for a 19-length status, 2 for a 13-length state reply.
            int ii = 0, dd = 0;
            int[] readBuf = new int[3]; // buffer store for the stream
            int[] readBufferTemp = new int[20];
            int readBuftReady_fl = 0;
            int StateCommandTemp = 0;
            byte[] StateBuffer = new byte[14];
            byte[] TcpBoardStatusBuffer = new byte[20];
            int Check_FarAway_fl = 0;

            int thread_fl = 1;
            try {
                while (thread_fl != 0) {
                    dd = wDataInputStream.read();
                    switch (dd) {
                        case 0x02:

                            // STX: the next two bytes give the packet length in ASCII digits
                            StateCommandTemp = dd;
                            readBuf[0] = dd;
                            StateCommandTemp = wDataInputStream.read();
                            readBuf[1] = StateCommandTemp;
                            StateCommandTemp = wDataInputStream.read();
                            readBuf[2] = StateCommandTemp;
                            // Example: the digit bytes for '1' and '9' give 19, and those for '1'
                            // and '3' give 13.
                            StateCommandTemp = (readBuf[1] - 0x30) * 10 + (readBuf[2] - 0x30);
                            readBuftReady_fl = 0;
                            ii = 0;
                            break;
                        case -1:
                            // End of stream: the board closed the connection.
                            thread_fl = 0;
                            break;
                        case 0x03:

                            // A 19-length packet fills 20 bytes: header 0 to 2, payload 3 to 17,
                            // ETX at 18 and one trailing byte at 19.
                            if (StateCommandTemp == 19) {
                                TcpBoardStatusBuffer[0] = (byte) readBuf[0];
                                TcpBoardStatusBuffer[1] = (byte) readBuf[1];
                                TcpBoardStatusBuffer[2] = (byte) readBuf[2];

                                for (int pp = 3; pp < StateCommandTemp; pp++)
                                    TcpBoardStatusBuffer[pp] = (byte) readBufferTemp[pp];

                                TcpBoardStatusBuffer[StateCommandTemp - 1] = (byte) dd;
                                TcpBoardStatusBuffer[StateCommandTemp] = (byte) wDataInputStream.read();
                                ii = 0;
                                readBuftReady_fl = 1;
                            } else if (StateCommandTemp == 13) {
                                StateBuffer[0] = (byte) readBuf[0];
                                StateBuffer[1] = (byte) readBuf[1];
                                StateBuffer[2] = (byte) readBuf[2];

                                for (int pp = 3; pp < StateCommandTemp; pp++)
                                    StateBuffer[pp] = (byte) readBufferTemp[pp];

                                StateBuffer[StateCommandTemp - 1] = (byte) dd;
                                StateBuffer[StateCommandTemp] = (byte) wDataInputStream.read();
                                ii = 0;
                                readBuftReady_fl = 2;
                            }

                            break;
                        default:

                            // Payload bytes land from index 3 on, after the three header bytes.
                            // 0x00 and 0x01 are dropped. The bound makes index 19 the last write
                            // into the 20-slot buffer. ii is cleared at STX and when a 13- or
                            // 19-length packet completes.
                            if (dd > 0x01 && ii + 3 < readBufferTemp.length) {
                                ii = ii + 1;
                                readBufferTemp[ii + 2] = dd;

                            }

                            break;
                    }

                    // State reply: bytes 9 and 10 decide Check_FarAway_fl, which the next status
                    // packet needs. The open notification, scan stop, stored CheckFarAway false,
                    // Tcp_board_tx_fl and GPS switch-off all run whatever those bytes hold.
                    if (readBuftReady_fl == 2) {

                        tcpOpenThreadShareDataHandler.GetStateReadCommandShareData();


                        if ((StateBuffer[9] == 0x47) && (StateBuffer[10] == 0x44))
                            Check_FarAway_fl = 1;
                        else
                            Check_FarAway_fl = 0;
                        vibratorNotification(NOTI_TCP_SUCESS, isVibratorPlay);
                        ToastMessageInfo("자동 TCP 보드 열림", false, isToastMessageVisible);
                        BleScanLeDevice(false);
                        globalDataExchange.putIsAutoOpenBleInterLock(false);
                        globalDataExchange.putCheckFarAway(false);
                        writeOperationConfigData(globalDataExchange.getCheckFarAway());
                        Tcp_board_tx_fl = true;
                        globalDataExchange.resetExitCount();

                        if (Gps_off_fl == 0) {
                            Gps_on_time = 0;
                            Gps_off_time = 0;
                            Gps_off_fl = 1;
                            Gps_on_fl = 0;
                            Gps_all_time_fl = 0;
                            Gps_off_time_set = 60;
                            start_message_Time = System.currentTimeMillis();
                        }

                        locationManager.removeUpdates(gLocationListener);

                    }

                    // Status packet: accepted when bytes 6 to 8 match the last recorded state-read
                    // command and the preceding state reply set Check_FarAway_fl; byte 12 then
                    // flags a finished open, once. The thread ends after the first status packet
                    // in any case.
                    if (readBuftReady_fl == 1) {
                        byte[] StateReadCommandBuffer = tcpOpenThreadShareDataHandler.GetStateReadCommandShareData();
                        int Return_fl = 0;

                        if ((TcpBoardStatusBuffer[6] == StateReadCommandBuffer[6])
                                && (TcpBoardStatusBuffer[7] == StateReadCommandBuffer[7])
                                && (TcpBoardStatusBuffer[8] == StateReadCommandBuffer[8])) Return_fl = 1;
                        else Return_fl = 0;

                        if ((Check_FarAway_fl == 1) && (Return_fl == 1)) { // 자동 OPEN를 처리
                            if (((TcpBoardStatusBuffer[12] == 0x0A) || (TcpBoardStatusBuffer[12] == 0x0C)) && !wAnyGateOpenFinishedState) {
                                wAnyGateOpenFinishedState = true;
                                wTcpGateOpenFinishedState = true;
                            }
                            // Stores the accepted status packet in tcpOpenThreadShareDataHandler
                            // for other readers.
                            Message msg = tcpOpenThreadShareDataHandler.obtainMessage();
                            Bundle bun = new Bundle();
                            bun.putByteArray("TcpIoBoardCurrentStateReturnData", TcpBoardStatusBuffer);
                            msg.setData(bun);
                            tcpOpenThreadShareDataHandler.SetStateReturnValueShareData(msg);
                        }

                        thread_fl = 0;
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
