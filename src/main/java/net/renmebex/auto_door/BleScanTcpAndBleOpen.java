package net.renmebex.auto_door;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

public class BleScanTcpAndBleOpen extends Service {

	public static final int MESSAGE_TIMER_START = 100;

    /********************************************************************/
	/*								등록정보  								*/ 
	/********************************************************************/
	private final byte[] wTCPOpenCommand =			{0x31, 0x32};         //tcp 오픈명령
    /**
     * This and the next command hold the same two bytes in reverse order, so swapping them changes
     * which state is requested.
     */
    private final byte[] wReadStateCommand =		{0x31, 0x35};        //전부 ON 값 요청
    private final byte[] wReadStateCommandNoSet =	{0x35, 0x31};       //전부 OFF 값 요청
    private final  byte[] wBLEApproachOpenCommand = {0x35,0x33};      //BLE근접 Open 명령

    private int wTcpCommandSerialNumberCount=0;                             //TCP switch number 기억

    /**
     * Blank finals: every constructor must assign each of these exactly once, or the class will
     * not compile.
     */
    public final String wServiceUUID01; //Service UUID
	public final String wServiceUUID02; //Service UUID
	public final String wServiceUUID03; //Service UUID
	public final String wCharacteristicUUIDTX; //Characteristic UUID

    private final byte[] _BleSerialNumber000;   //Ble Serial Number 기억
	private final byte[] _BleSerialNumber001;   //Ble Serial Number 기억
	private final byte[] _BleSerialNumber002;   //Ble Serial Number 기억

	private final  int OneSec;

    /**타이머 관련 **/
    private Handler mDisplayControlHandler;
    private long current_message_Time;
    private long startTime;
    private long currentTime;
    private long start_Bluetooth_scan_Time;
    private long start_Gps_on_fl_message_Time;
    private long start_Gps_return_Time;
    private long start_Gps_return_second_Time;
    private long start_password_setting_Time;
    private long start_distance_stay_count;
    private long start_message_Time;
    private long stay_distance_time;


    /**TypeJsonTest **/
    private static final String TAG_JSON = "founddata";
    private static final String TAG_PHONENUMBER = "phonenumber";
    private static final String TAG_USERPERMISSION = "userpermission";

    /**last 모드값 구분**/
    public final int NOTI_SUCESS;
    public final int NOTI_FAILE;
    private int GattError133Count;
    public final int NOTI_BUTTON_CLICK;
    public final int NOTI_TCP_SUCESS;
    public final int NOTI_EXIT_SET;
    public final int NOTI_BLE_RUN;
    public final int NOTI_GPS_ON;

    /**GPS 멤버**/
    private LocationManager locationManager;
    private LocationListener gLocationListener;
    private double door_longitude;  //도어의 경도
    private double door_latitude;   //도어의 위도
    private double save_distance1;  //비교를 위한 거리값
    private double save_distance2;  //비교를 위한 거리값
    private double save_distance3;  //비교를 위한 거리값
    private double save_distance4;  //비교를 위한 거리값
    private double difference_distance;

    private double stay_distance;            //큰값 뺀값 저장 (머물러주차장)
    private int bleBoard_re_tx_all_count;  //블레보드 Write 명령전체시도회수
    private boolean ReScan_fl;




    private boolean start_auto_on_off_time_fl;
    private long gLocationManger_on_off_time;  //LocationManager on off 시간
    private long system_exit_on_off_time;

    private int no_have_car_tiem;               //주차장 나가기전 시간 저장
    private int no_have_car_tiem_reference;     //주차장 나가기전 시간 임의지정
    private int Gps_return_second_time;
    private int bleBoard_re_tx_count;           //블레보드 재전송 회수
    private int Distance_save;                  //저장 거리

    /**password_setting_time_set**/
    private int password_setting_time_set;
    /**send 변경값 저장**/
    private boolean Sening_value_change_fl_end_fl;

    /**전송구분값**/
	private boolean wReadStateCommand_tx_fl;  //Ble 보드로 전송 state 상태 Send 구분

    /**uptime 측정값**/
    private long locationManager_uptime;

    private long Gps_no_return_Maxtime;

    private double door_locaction_longitude;
    private double door_locaction_latitude;

    private int Gps_off_time;       //gsp반환시간
    private int Gps_on_time;
    private int Gps_return_time;    //GPS 복구 오프시간

    /*********************Gps관련******************************/
    private int Gps_return_time_set;
    private boolean Gps_return_fl;

    /**이동거리**/
    private boolean first_timer_fl;
    private double first_stay_distance;

    private int Gps_on_fl;
    private int Gps_off_fl;
    private int Gps_off_time_set;
    private int Gps_on_time_set;
    private int Gps_all_time_fl;

    /**거리차이정체 검출를 위한 파라미터**/
    private int distance_stay_count;
    private int distance_stay_count_time;

    private boolean no_have_car_fl;
    private boolean no_have_car_end_fl;

    /**Gps OK 체크구간**/
    private boolean Gps_return_first_fl;
    private boolean Gps_return_second_fl;
    private boolean Gps_return_second_re_fl;
    private boolean Location_save_end_fl;

    private boolean Gps_interlock_fl;
    private boolean stay_car_fl;
	private boolean re_stay_car_fl;
	private boolean re_stay_car_second_fl;
    private boolean distance_stay_fl;

    /**TCP  OPEN 명령**/
    private boolean Tcp_board_tx_fl;

    /**socket_connect **/
    private final int wTcpSocketWaiteTime300;


    private final  int  wCommandSendDelayTime400;
    private final  int  onServicesDiscoveredDelayTime400;
    private final int BleSyncDelayTime200;

    //작동방식 파라미터
    public static boolean ble_scan_auto;
    private boolean bleBoareReturn_fl;
    private boolean ipput_parking_fl;
    private boolean Bluetooth_scanfl;
    private boolean wTcpGateOpenFinishedState;
    private boolean wAnyGateOpenFinishedState;
    private boolean isToastMessageVisible;
    private boolean isVibratorPlay;
    private boolean wBleScanTwoTimesCheck;

    //IP번호
    private final byte[] _ipaddres;
    private byte[] serial_byte;

    //스캔시간
    private int ScanTime;

    Handler ToastMessageHandler;

    final String PermissionYes;
    final String PermissionNo;

	public LocationManagerUpdateHandler locationManagerUpdateHandler;
	/**
	 * Public, so any class can change it directly. It starts at 0.
	 */
	public int locationManagerLock = 0;
	public GlobalDataExchange globalDataExchange;

	BluetoothMember bluetoothMember;

	private BluetoothThreadDeviceShareHandler bluetoothThreadDeviceShareHandler;
	private TcpOpenThreadShareDataHandler  tcpOpenThreadShareDataHandler;

	/**블루투스 콜백**/
	private final BluetoothAdapter.LeScanCallback mLeScanCallback;
	/**
	 * Unlike the other two callbacks this one is not final, so it can be replaced after
	 * construction.
	 */
	private ScanCallback mScanCallback;
	private final BluetoothGattCallback gattCallback;

	/**메시지 서식값**/
	private final int _TitleTextSizeStart;
	private final int _TitleTextSizeEnd;
	private final int _LineFeedStart;
	private final int _LineFeedEnd;
	private final int _SubtitleStart;
	private final int _TextSize;

	/**
	 * Non-static inner Handler, so it holds a reference to the service. The no-argument Handler
	 * constructor binds to the creating thread's Looper and throws if that thread has none. The
	 * flags here are plain fields read and written through the accessors below.
	 */
	class GlobalDataExchange extends Handler {
		boolean IsScannig = false;
		boolean IsAutoOpenBleInterLock = false;
		/**
		 * Starts true while the other two flags start false, so a fresh instance reports far away
		 * before anything is stored.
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
		 * Starts at 0 and changes only through the two methods below. An int counter would wrap
		 * negative after Integer.MAX_VALUE increments.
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
	 */
	class BluetoothMember extends Handler
	{
		private BluetoothAdapter wBluetoothAdapter = null;
		private BluetoothLeScanner wLEScanner = null;
		private BluetoothGatt mGatt = null;


	}

	/**
	 * Keeps one device at a time: SetBluetoothDevice replaces any earlier one, and
	 * GetBluetoothDevice returns null until a device is set.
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




}
