package net.renmebex.auto_door;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Background service that measures the distance from each GPS fix to the saved gate coordinate. It
 * starts a BLE scan when the car comes back inside LimitRange, writes an open or state-read
 * command to the found board over GATT, and confirms an exit once the car stays beyond ExitRange.
 * GPS update distance and on/off phases follow the distance band.
 */
public class BleScanTcpAndBleOpen extends Service {
    public static boolean ble_scan_auto;
    private LocationManager locationManager;
    private byte[] serial_byte;
    private final byte[] wReadStateCommand = { 49, 53 };
    private final byte[] wBLEApproachOpenCommand = { 53, 51 }; // BLE 접근 문열림 명령
    /**
     * The service UUID is "0000" + four hex digits + the suffix below, the Bluetooth base UUID.
     * For example, FFE0 gives 0000FFE0-0000-1000-8000-00805F9B34FB. The configured BleUUID
     * supplies the digits, while BleOpen uses FFFF.
     */
    public final String wServiceUUID01 = "0000";
    public final String wServiceUUID02 = "FFFF";
    public final String wServiceUUID03 = "-0000-1000-8000-00805F9B34FB";
    public final String wCharacteristicUUIDTX = "0000ffe1-0000-1000-8000-00805f9b34fb";
    private final byte[] _BleSerialNumber000 = { 48, 48, 48 };
    private final byte[] _BleSerialNumber001 = { 48, 48, 49 };
    private final byte[] _BleSerialNumber002 = { 48, 48, 50 };
    private final byte[] _ipaddres = { 48, 48, 49 };

    public  LocationManagerUpdateHandler locationManagerUpdateHandler= new LocationManagerUpdateHandler();
    BluetoothMember bluetoothMember = new BluetoothMember();
    private final int BleSyncDelayTime200 = 200;
    private TcpOpenThreadShareDataHandler tcpOpenThreadShareDataHandler = new TcpOpenThreadShareDataHandler();
    private BluetoothThreadDeviceShareHandler bluetoothThreadDeviceShareHandler = new BluetoothThreadDeviceShareHandler();
    private Handler mDisplayControlHandler = new Handler();
    /**
     * True once a scan result has been taken; later results are ignored until it is set false
     * again.
     */
    private boolean wBleScanTwoTimesCheck = false;     // 스캔 2번 인지 아닌지 검증
    private boolean wTcpGateOpenFinishedState = false;
    private boolean wAnyGateOpenFinishedState = false;
    /**
     * Counts GATT 133 disconnects; on the third, everything is disconnected and it returns to 0.
     */
    private int GattError133Count = 0;
    /**
     * Time of the last scan result that started an open attempt; 0 means none yet.
     */
    private long startTime = 0;
    private long currentTime = 0;
    private long start_Bluetooth_scan_Time=0;
    private long start_Gps_return_Time=0;
    private long start_Gps_return_second_Time=0;
    private long start_distance_stay_count=0;
    private long start_Gps_on_fl_message_Time=0;
    private long start_password_setting_Time=11;
    private double door_longitude = 0;//비밀번호 저장 시 GPS 좌표 X
    private double door_latitude = 0;//비밀번호 저장 시 GPS 좌표 Y
    private long locationManager_uptime=1;
    private int Gps_off_time=0;//gps off 시간
    private int Gps_on_time=0;//gps on 시간
    private int Gps_on_fl=0;//gps on 상태처리
    private int Gps_off_fl=1;//gps off 상태처리
    private int Gps_all_time_fl=0;
    private int Gps_off_time_set=60;//gps off 기본시간
    private int Gps_on_time_set=60;//gps on 기본시간
    private boolean Bluetooth_scanfl=false;
    private boolean ReScan_fl=false;
    private int ScanTime=0;
    /**
     * Set by onCharacteristicChanged when the board answers; read and cleared by CommandTimer.
     */
    private boolean bleBoareReturn_fl=false;//BLE 보드 응답처리
    /**
     * 1 means the command was just written; higher values mean no reply came.
     */
    private int bleBoard_re_tx_count = 0;//BLE 재전송 카운트
    private double save_distance1=1000;//거리 변동폭1
    private double save_distance2=1000;//거리 변동폭2
    private double save_distance3=1000;//거리 변동폭3
    private double save_distance4=1000;//거리 변동폭4
    private double difference_distance=0;
    /**
     * Stays 5000 until the first fix.
     */
    private double stay_distance=5000;//현재거리(미터)
    private double first_stay_distance=0;
    private boolean ipput_parking_fl=false;
    private int Gps_return_time_set=60;
    private int Gps_return_time=0;
    private boolean Gps_return_fl=false;
    private boolean no_have_car_fl=false;
    private boolean no_have_car_end_fl=false;
    private boolean Gps_return_first_fl=false;
    private boolean Gps_return_second_fl=false;
    private boolean Gps_interlock_fl=false;
    private boolean stay_car_fl=false;
    private boolean re_stay_car_fl=false;
    private boolean re_stay_car_second_fl=false;
    private int Distance_save =0;//저장된 탐색 거리
    private boolean start_auto_on_off_time_fl=false;
    private long gLocationManger_on_off_time=0;
    private long system_exit_on_off_time=0;
    private int  no_have_car_tiem=0;
    private int  no_have_car_tiem_reference=300;
    private int  Gps_return_second_time=0;
    private boolean  Tcp_board_tx_fl=false;
    private int distance_stay_count=0;
    private int distance_stay_count_time=300;
    private boolean first_timer_fl=false;//타이머 중복 방지를 위한 FL
    private boolean distance_stay_fl=false;
    private boolean Gps_return_second_re_fl=false;
    private boolean Location_save_end_fl=false;
    private boolean Sening_value_change_fl_end_fl=false;
    private boolean wReadStateCommand_tx_fl=false;//현재 세팅값의 정보 요청 전송 완료 후 FL
    private long current_message_Time=0;
    private long Gps_no_return_Maxtime=0;
    private long start_message_Time=11;
    private long stay_distance_time=0;
    /**
     * Counts retry rounds; the fifth round ends the attempt.
     */
    private int bleBoard_re_tx_all_count=0;
    private int password_setting_time_set=11;
    private double door_locaction_longitude=0;
    private double door_locaction_latitude=0;
    private final int OneSec = 1000; //1000msec = 1sec
    private final int wTcpSocketWaiteTime300 = 300;
    private final int wCommandSendDelayTime400 = 400;
    private final int onServicesDiscoveredDelayTime400 = 400;
    private boolean isToastMessageVisible = false;
    private boolean isVibratorPlay    = false;
    final String PermissionYes = "10";
    final String PermissionNo  = "20";

    public int locationManagerLock = 0;
    public GlobalDataExchange globalDataExchange = new GlobalDataExchange();

    /**
     * Holds the adapter, scanner and current GATT connection; mGatt is set in
     * onServicesDiscovered.
     */
    class BluetoothMember extends Handler {
        private BluetoothAdapter wBluetoothAdapter = null;
        private BluetoothLeScanner wLEScanner = null;
        private BluetoothGatt mGatt = null;
    }

    /////GPS 리스너
    private LocationListener gLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            isToastMessageVisible = readOperationConfigData().ToastMessageVisible;
            isVibratorPlay        = readOperationConfigData().VibratorPlay;

            currentTime = System.currentTimeMillis();
            // A fix is handled when startTime is 0 or more than PollingInterval ms old. startTime
            // is set when a scan result starts an open attempt, so fixes are skipped for that long
            // afterwards.
            if (startTime == 0 || (currentTime - startTime > readOperationConfigData().PollingInterval)) {
                // Location setup: this fix becomes the gate coordinate. Location_save2 then marks
                // that the board's reply decides whether setup succeeded.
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
                    writeOperationConfigData();
                    Setting.Location_save = false;
                    Setting.Location_save2 = true;
                }

                double currentLongitude = location.getLongitude();                      // X좌표 값
                double currentLatitude = location.getLatitude();                        // Y좌표 값
                double currentAltitude = location.getAltitude();                        // 고도
                float currentAccuracy = location.getAccuracy();                        // 신호 정확도
                String currentprovider = location.getProvider();                        // 위치제공자
                // The gate coordinate is read from config on every fix; these locals shadow the
                // fields of the same names.
                double door_locaction_latitude  = readOperationConfigData().CoordinatesY;
                double door_locaction_longitude = readOperationConfigData().CoordinatesX;
                Location gpsLocation_door = new Location("locationA");
                gpsLocation_door.setLatitude(door_locaction_latitude);
                gpsLocation_door.setLongitude(door_locaction_longitude);

                Location gpsLocation_current = new Location("locationB");
                gpsLocation_current.setLatitude(currentLatitude);
                gpsLocation_current.setLongitude(currentLongitude);
                // distanceTo gives metres, and every band below is in metres.
                double distance = gpsLocation_door.distanceTo(gpsLocation_current);
                stay_distance = distance;
                SimpleDateFormat sdfNow = new SimpleDateFormat("mm:ss");
                Date date = new Date();
                String time = sdfNow.format(date);
                printf("시간 : ",time);
                // Newest distance first; the oldest of the four drops off.
                save_distance4 = save_distance3;
                save_distance3 = save_distance2;
                save_distance2 = save_distance1;
                save_distance1 = distance;
                ToastMessageInfo("GPS 응답", false, isToastMessageVisible);
                locationManagerUpdateHandler.before_distance();
                Gps_return_fl=false;
                Gps_return_second_fl=false;
                Gps_no_return_Maxtime=System.currentTimeMillis();
                // Message 100 is posted on the first handled fix and not again while
                // first_timer_fl stays true.
                if(first_timer_fl==false){//타이머 실행 체크(false일 경우 실행)
                    first_timer_fl=true;
                    new Handler().sendEmptyMessage(100);
                    ToastMessageInfo("타이머 헨들러 재시작", false, isToastMessageVisible);
                }
                // The interlock needs all three conditions: entering the lot, difference_distance
                // above 100, and under 2000 m to the gate.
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
                // Bands: [0, LimitRange) may start a scan, [LimitRange, ExitRange) stops it, and
                // ExitRange and beyond handles exit. If LimitRange exceeds ExitRange, the middle
                // band is empty.
                if (0.0 <= distance && distance < readOperationConfigData().LimitRange) {       // 스캔 범위 이내: 블루투스 스캔 시작
                    // A scan starts only if none is running, no open attempt holds the interlock,
                    // and CheckFarAway is true. CheckFarAway goes false after a successful or
                    // given-up open and true once an exit is confirmed.
                    if (globalDataExchange.getIsScaningData() == false) {     // false :스캔중이 아닐 때 스캔 ON, true : 스캔중
                        if (globalDataExchange.getIsAutoOpenBleInterLock() == true) {
                            ToastMessageInfo("스캔 중으로 스캔안함?", false, isToastMessageVisible);
                        }else {
                            if(globalDataExchange.getCheckFarAway()==true) {
                                vibratorNotification(6, isVibratorPlay);
                                BleScanLeDevice(true);
                                ToastMessageInfo("스캔 중", false, isToastMessageVisible);
                                // Re-arms onScanResult so the next result is taken.
                                wBleScanTwoTimesCheck = false;
                                Gps_all_time_fl = 1;
                                // If GPS was in its off phase, it switches to on with an on time
                                // of 12 instead of 60.
                                if(Gps_on_fl==0) {
                                    Gps_on_time = 0;
                                    Gps_off_time = 0;
                                    Gps_off_fl = 0;
                                    Gps_on_fl = 1;
                                    Gps_on_time_set = 12;
                                }
                            }else{
                                // Inside LimitRange with CheckFarAway false, the car is treated as
                                // still parked: no scan, the exit count is reset, and in economy
                                // mode GPS updates stop.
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
                                // Each band reconfigures location updates only while the handler's
                                // flag for that band is set.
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
                    // Any fix within ExitRange resets the exit count, so exit confirmation needs
                    // consecutive far fixes.
                    globalDataExchange.resetExitCount();

                }       // 스캔 범위 ~ 출차 범위: 블루투스 스캔 정지
                else if (readOperationConfigData().LimitRange <= distance && distance < readOperationConfigData().ExitRange) {
                    // Leaving the scan band cancels an attempt: the scan stops and retry state is
                    // cleared so the next approach starts fresh.
                    if (globalDataExchange.getIsScaningData() == true) {  //true :스캔 중, false : 스캔중이 아님
                        BleScanLeDevice(false);//스캔 종료
                        globalDataExchange.putIsAutoOpenBleInterLock(false);
                        bleBoareReturn_fl=false;
                        bleBoard_re_tx_count = 0;//카운트 초기화
                        Tcp_board_tx_fl=false;
                        Toast.makeText(getApplicationContext(), "스캔 정지", Toast.LENGTH_LONG).show();
                        ToastMessageInfo("스캔 정지", false, isToastMessageVisible);
                    }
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
                        // In economy mode with no confirmed exit, GPS updates are removed even
                        // without the band flag.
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
                    // Exit confirmation: each fix at or beyond ExitRange raises the exit count
                    // while it is 5 or less. The first such fix that finds it above 5 sets
                    // CheckFarAway true and saves it. Nearer fixes reset the count.
                    if(globalDataExchange.getCheckFarAway()==false) {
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
                            vibratorNotification(3, isVibratorPlay);
                            if (locationManagerUpdateHandler.StayAddCount) {
                                Distance_save = 0;
                                // While counting, updates use gLocationMangerStart(2, 0); once the
                                // exit is confirmed they use 50 m.
                                gLocationMangerStart(2, Distance_save);
                                locationManagerUpdateHandler.stayAddCount();
                                locationManagerUpdateHandler.setIntervalMeter = 0;
                                locationManagerUpdateHandler.distanceCase = "출차 범위 리셋 2초 3회 반복";
                            }
                        } else {
                            Distance_save = 50;
                            gLocationMangerStart(0, Distance_save);
                            globalDataExchange.putCheckFarAway(true);
                            writeOperationConfigData(globalDataExchange.getCheckFarAway());
                            ToastMessageInfo("출차되었습니다", false, isToastMessageVisible);
                            // Clears BLE attempt state so the next approach starts a fresh open.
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
                        // After an exit, the update distance grows with range: 120 m up to 1000 m,
                        // 200 m up to 2000 m, 900 m up to 5000 m, and 1800 m beyond outside
                        // economy mode. If ExitRange is 1000 m or more, this first band is empty.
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
                            // Economy mode beyond 5000 m: GPS updates stop, with off and return
                            // times of 180 instead of 60.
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
                // Shown on every handled fix.
                ToastMessageInfo("주차장까지 거리 : " + (int)distance + "M", true, isToastMessageVisible);
                vibratorNotification(NOTI_SUCESS, isVibratorPlay);
            }
        }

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
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Every advertisement schedules its own connect 3000 ms later, so repeated
            // advertisements schedule repeated connects.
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
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // This is set on every result, including the ones ignored below. While it is set, the
            // GPS listener does not start another scan.
            globalDataExchange.putIsAutoOpenBleInterLock(true);
            // Only the first result after wBleScanTwoTimesCheck is reset is acted on. Scanning
            // stops first so later results stop arriving.
            if(wBleScanTwoTimesCheck==false) {
                BleScanLeDevice(false);//블루투스 스캔 정지
                wBleScanTwoTimesCheck = true;
                BluetoothDevice remoteDevice = result.getDevice();
                remoteDevice.getName();

                bluetoothThreadDeviceShareHandler.SetBluetoothDevice(remoteDevice);
                // This also throttles the GPS listener: fixes within PollingInterval ms of this
                // time are ignored.
                startTime = System.currentTimeMillis();
                synchronized (this) {
                    gateOpenMainProcess();
                    if (checkNetworkState() == false)
                        ToastMessageError("휴대전화기의 인터넷 연결 상태를 확인하시기 바랍니다.", true, isToastMessageVisible);
                }
            }
        }

        // Runs BleDeviceConnectThread and blocks the calling callback until the thread ends; any
        // exception is only printed.
        public void gateOpenMainProcess() {
            try {
                BleDeviceConnectThread wbluetoothProcess = new BleDeviceConnectThread();
                wbluetoothProcess.start();
                wbluetoothProcess.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) { // API 21 이상 콜백
            for (ScanResult sr : results) {
                printf("onBatchScanResults  <API 21이상 콜백>", sr.toString());
            }
        }

        @Override
        public void onScanFailed(int errorCode) { // API 21 이상 콜백
            System.out.printf("onScanFailed <API 21이상 콜백>", errorCode);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Drives the write and retry cycle through message 0. Each message first raises
        // bleBoard_re_tx_count. At 1 the command is written and a check is queued 1000 ms later;
        // at 2 or more with no reply, a retry round runs. bleBoard_re_tx_all_count counts rounds
        // across reconnects.
        private Handler CommandTimer = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                synchronized (this) {
                    ToastMessageInfo("Command timer 왔네", false, isToastMessageVisible);
                    bleBoard_re_tx_count++;
                    if (bleBoareReturn_fl == false) {
                        if (bleBoard_re_tx_count == 1) {
                            // Needs mGatt from onServicesDiscovered and a board that exposes the
                            // service built from the configured BleUUID.
                            BluetoothGattCharacteristic characteristic = bluetoothMember.mGatt.getService(UUID.fromString(wServiceUUID01 + readOperationConfigData().BleUUID + wServiceUUID03))
                                    .getCharacteristic(UUID.fromString(wCharacteristicUUIDTX));
                            // Notification is enabled so the board's reply arrives in
                            // onCharacteristicChanged.
                            bluetoothMember.mGatt.setCharacteristicNotification(characteristic, true);//notify 설정
                            try {
                                // Sening_value_change_fl selects the command. False writes the
                                // open command; true writes the state-read command and sets
                                // wReadStateCommand_tx_fl so the reply handler knows a read was
                                // sent.
                                if (bleBoard_re_tx_all_count > 0) {
                                    if (Setting.Sening_value_change_fl == false)
                                    {
                                        characteristic.setValue(makeCommand(wBLEApproachOpenCommand, serial_byte));
                                        bluetoothMember.mGatt.writeCharacteristic(characteristic);
                                        SyncDelay(500);
                                    }
                                    if (Setting.Sening_value_change_fl == true) {
                                        characteristic.setValue(makeCommand(wReadStateCommand, serial_byte));
                                        bluetoothMember.mGatt.writeCharacteristic(characteristic);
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

                            // The next message takes the reply branch if onCharacteristicChanged
                            // set bleBoareReturn_fl in the meantime, otherwise the retry branch.
                            CommandTimer.sendEmptyMessageDelayed(0, 1000);
                        } else {// 재전송

                            bleBoard_re_tx_all_count++;
                            // Rounds 1 to 4 retry; the fifth round gives up.
                            if (bleBoard_re_tx_all_count < 5) {
                                // If the TCP path already opened the gate, BLE retries stop and
                                // the connection is closed.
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
                                    // Otherwise the connection is dropped, onScanResult is
                                    // re-armed (wBleScanTwoTimesCheck false, CheckFarAway true)
                                    // and scanning restarts. Resetting bleBoard_re_tx_count to 0
                                    // lets the next discovery write again.
                                    BleScanLeDevice(false);//스캔종료
                                    SyncDelay(1000);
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
                                bleBoard_re_tx_count = 0;
                                CommandTimer.removeMessages(0);
                                ToastMessageInfo("BLE보드에 재전송 중지", false, isToastMessageVisible);

                                // Giving up sets CheckFarAway false and saves it, so no scan
                                // starts until the car leaves beyond ExitRange. GPS updates are
                                // removed as well.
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
                                // During location setup, giving up cancels the setup and stops the
                                // service.
                                if (Setting.Location_save) {
                                    Setting.Location_save = false;
                                    Location_save_end_fl = false;
                                    removeMessages(100);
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
                        // Reply received: the counters are reset for the next attempt before
                        // disconnecting.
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

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    try {
                        // Work continues in onServicesDiscovered. If this call throws, all
                        // connections are closed.
                        gatt.discoverServices();
                    } catch (Exception gattException) {
                        BleGattDisconnectAll();
                        gattException.printStackTrace();
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    // Status 133 is Android's generic GATT_ERROR. Each one re-runs the connect
                    // thread and waits for it. On the third one since the last reset, every GATT
                    // connection is also closed and the count restarts at 0.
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
                // Any other state, such as connecting or disconnecting, closes all connections.
                default:
                    BleGattDisconnectAll();
                    break;
            }
            //discoverServices 함수로 onServicesDiscovered 콜백 진입
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // mGatt is stored here, and CommandTimer and BleOpen depend on it, so no command is
            // written before discovery.
            bluetoothMember.mGatt = gatt;

            // BLE 열림 명령 전송
            if (bleBoard_re_tx_count > 1) {
                // The first command goes out through CommandTimer 400 ms after discovery.
                CommandTimer.sendEmptyMessageDelayed(0, onServicesDiscoveredDelayTime400);
            } else {
                CommandTimer.sendEmptyMessageDelayed(0, onServicesDiscoveredDelayTime400);
            }
        }

        // BLE 문열림 명령 보낸 후 응답 결과 수신 처리
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Reply layout as read here: byte 5 is the door sensor digit, bytes 6 to 8 are the
            // 3-byte board serial, bytes 9 and 10 are the two-letter status, and a full reply is
            // 14 bytes.
            byte[] serial03N = new byte[3];
            byte[] serial_value = characteristic.getValue();
            // A reply shorter than 9 bytes cannot hold the serial at offsets 6 to 8, so it is
            // dropped before the copy.
            if (serial_value == null || serial_value.length < serial03N.length + 6) {
                return;
            }

            // 3자리 일련번호만 추출
            System.arraycopy(serial_value, 6, serial03N, 0, 3);
            if (Arrays.equals(serial03N, serial_byte))//보드 일련번호와 응답의 일련번호 비교
            {
                // Bytes 9 and 10 are read here only after the length is known to be 14, and in the
                // other branch only after it is known to be above 10.
                if (serial_value.length == 14) {
                    if (serial_value[9] != 71 || serial_value[10] != 68) { // 응답이 "GD"가 아닌 경우
                        // NG counts as a wrong password only during location setup
                        // (Location_save2). The service then clears the setup and auto-scan flags,
                        // saves false to the basic config and stops itself.
                        if (serial_value[9] == 78 && serial_value[10] == 71 && Setting.Location_save2) { // "NG" 응답
                            // Setting this makes the pending CommandTimer message take the
                            // reply-received branch instead of retrying.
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
                        ToastMessageError("자동 BLE 보드 열림", false, isToastMessageVisible);
                        // On success CheckFarAway goes false and is saved, so the GPS listener
                        // starts no new scan until an exit beyond ExitRange is confirmed.
                        globalDataExchange.putIsAutoOpenBleInterLock(false);
                        BleScanLeDevice(false);
                        globalDataExchange.putCheckFarAway(false);
                        writeOperationConfigData(globalDataExchange.getCheckFarAway());
                        bleBoareReturn_fl = true;
                        globalDataExchange.resetExitCount();
                        int door_open_sen_int;
                        // Defaults to 3 when byte 5 is neither digit; for example, byte 5 = 50
                        // gives 2.
                        door_open_sen_int=3;
                        //ASCII 1,2 == 각 49, 50
                        if (serial_value[5] == 49)door_open_sen_int=1;
                        else if  (serial_value[5] == 50)door_open_sen_int=2;

                        writeBasicConfigData_door_open_sen(door_open_sen_int);
                        Setting.Ble_Door_open_sen=door_open_sen_int;
                        // A success during location setup ends the setup: Location_save2 is
                        // cleared and Location_save_end_fl marks completion.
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
                        // After a state-read reply, it waits for the TCP open with up to four
                        // trySleep(200) calls. Each call is skipped once wTcpGateOpenFinishedState
                        // is true, and the connection is then closed.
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
                    // A non-14-byte NG reply only shows a message, and only during location setup.
                    // Any other reply of that kind restarts the scan after trySleep(500).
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
            // This is checked separately from serial_byte, so a reply whose serial matches both is
            // handled by both blocks. A 14-byte non-GD reply restarts scanning and disconnects, a
            // 20-byte reply only disconnects, and any other length restarts scanning without
            // disconnecting.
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

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        // Writes the open command with the given serial to the fixed FFFF service, not the
        // configured BleUUID, then calls SyncDelay(200). Needs mGatt set; exceptions are only
        // printed.
        public void BleOpen(final byte[] wbleSerial){
            ///BLE 문열림 명령 전송
            BluetoothGattCharacteristic characteristic = bluetoothMember.mGatt.getService(
                    UUID.fromString(wServiceUUID01+wServiceUUID02+wServiceUUID03))
                    .getCharacteristic(UUID.fromString(wCharacteristicUUIDTX));
            bluetoothMember.mGatt.setCharacteristicNotification(characteristic, true);
            try {
                characteristic.setValue(makeCommand(wBLEApproachOpenCommand, wbleSerial));
                bluetoothMember.mGatt.writeCharacteristic(characteristic);
                SyncDelay(200);

            } catch (Exception errorException) {
                errorException.printStackTrace();
            }
        }
    };

    public final int NOTI_SUCESS = 1;
    public final int NOTI_FAILE = 2;
    public final int NOTI_BUTTON_CLICK = 3;
    public final int NOTI_TCP_SUCESS = 4;
    public final int NOTI_EXIT_SET = 5;
    public final int NOTI_BLE_RUN = 6;
    public final int NOTI_GPS_ON = 7;
    private final int _TitleTextSizeStart = 1;
    private final int _TitleTextSizeEnd = 18;
    private final int _LineFeedStart = 19;
    private final int _LineFeedEnd = 23;
    private final int _SubtitleStart = 23;
    private final int _TextSize = 16;
    Handler ToastMessageHandler = new Handler();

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
        new Handler().removeMessages(100);
        ToastMessageInfo("타이어 종료??", false, isToastMessageVisible);
    }

}
