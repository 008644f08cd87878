package net.renmebex.auto_door;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

/**
 * Foreground service driven by one self-rescheduling 5-second message (what == 100) that walks BLE
 * scanning and GPS on/off phases as a set of flags and millisecond timestamps; all of that state
 * lives in this instance and restarts from defaults when the service is recreated.
 */
public class BleScanTcpAndBleOpen extends Service {

    private LocationManager locationManager;

    /**
     * Timestamps from System.currentTimeMillis() in milliseconds; most checks treat 0 as a
     * disarmed timer, so a phase is cancelled by setting its start time back to 0.
     */
    private long start_Bluetooth_scan_Time, start_message_Time, gLocationManger_on_off_time,
                 system_exit_on_off_time, Gps_no_return_Maxtime, start_Gps_return_Time,
                 start_Gps_return_second_Time, stay_distance_time, start_distance_stay_count,
                 start_password_setting_Time, start_Gps_on_fl_message_Time, current_message_Time;
    /**
     * The *_set and no_have_car_tiem_reference values are seconds and are multiplied by 1000
     * before being compared with millisecond differences, e.g. 60 becomes 60,000 ms.
     */
    private int  ScanTime=0, Gps_on_time=0, Gps_off_time=0, no_have_car_tiem_reference,
                 Gps_off_time_set, Gps_on_time_set, Gps_return_time, Gps_return_time_set,
                 Gps_on_fl=0, Gps_off_fl=0, Gps_all_time_fl=0, Gps_return_second_time,
                 Distance_save=0, password_setting_time_set;
    private double  stay_distance, first_stay_distance;
    private boolean Bluetooth_scanfl=false, ReScan_fl=false, Gps_return_fl, no_have_car_end_fl,
                    Gps_return_first_fl, Gps_return_second_fl, start_auto_on_off_time_fl, stay_car_fl,
                    re_stay_car_fl, re_stay_car_second_fl, Gps_return_second_re_fl, distance_stay_fl=false,
                    Location_save_end_fl, isToastMessageVisible, Sening_value_change_fl_end_fl,
                    isVibratorPlay;
    private byte[] serial_byte;
    /**
     * Static, so the value is shared with other classes and outlives a single service instance
     * within the same process; the tick only does scan and GPS work while it is true.
     */
    public static boolean ble_scan_auto=false;  // 블루투스 스캔 여부

    public  GlobalDataExchange         globalDataExchange;
    public  LocationManagerUpdateHandler locationManagerUpdateHandler;
    private LocationListener gLocationListener;
    @Override
    public void onCreate() {
        super.onCreate();


        // Both clocks start at creation, so the hourly self-restart below is counted from when
        // this instance was created.
        gLocationManger_on_off_time = System.currentTimeMillis();
        system_exit_on_off_time = System.currentTimeMillis();

        // The location-save timeout below is measured from service creation, not from when
        // Setting.Location_save2 was set.
        start_password_setting_Time = System.currentTimeMillis();
        //***운영 설정 데이터 읽기 ***//
        OperationConfigData operationConfigData = readOperationConfigData();
        isToastMessageVisible = operationConfigData.ToastMessageVisible;
        //***아이피 주소에서 시리얼 생성*****//
        SharedPreferences basic_config_data = getSharedPreferences("basic_config_data", Activity.MODE_PRIVATE);
        String ip_adress = basic_config_data.getString("ipaddress", "");
        // Needs a stored address of at least 6 characters; the default "" or anything shorter
        // makes substring throw and onCreate fails before the tick is posted.
        String Serial_data = ip_adress.substring(3, 6);
        // getBytes() uses the platform default charset.
        serial_byte = Serial_data.getBytes();


        // Created on the thread running onCreate, so every tick and every trySleep call below run
        // on that thread's looper one after another.
        Handler handlerGatewayOnOff = new Handler() {
            @Override
            public void handleMessage(Message message) {  //핸들러 5초간격실행
                if (message.what == 100) {
                    current_message_Time = System.currentTimeMillis();

                    // Re-arming the next tick first keeps the loop alive through every branch; the
                    // removeMessages(100) calls further down exist to cancel exactly this queued
                    // tick when the loop must end.
                    sendEmptyMessageDelayed(100, 5000);
                    if ( ble_scan_auto == true) {
                        //스캔작업********************************************************************************************
                        if (Bluetooth_scanfl == true) {
                            ToastMessageInfo("스캔중 타이머", false, isToastMessageVisible);

                            // Two-stage timeout of 150 s: the first expiry restarts the scan and
                            // arms ReScan_fl, and a later tick that is still past the limit stops
                            // scanning, clears the far-away flag and treats the car as entered.
                            if (current_message_Time - start_Bluetooth_scan_Time >= 150 * 1000) {  // 스캔시간 초과하여 입차인정 상태로 설정
                                ScanTime = 0;

                                if (ReScan_fl == true) {
                                    ReScan_fl = false;

                                    BleScanLeDevice(false);
                                    globalDataExchange.putIsAutoOpenBleInterLock(false);

                                    globalDataExchange.putCheckFarAway(false);
                                    writeOperationConfigData(globalDataExchange.getCheckFarAway());

                                    vibratorNotification(6, isVibratorPlay);
                                    ToastMessageInfo("스캔시간 초과 입차 인정함", false, isToastMessageVisible);
                                    // Only starts the GPS-off countdown when one is not already
                                    // running, so an existing off phase keeps its start time.
                                    if (Gps_off_fl == 0) {
                                        Gps_on_time = 0;
                                        Gps_off_time = 0;
                                        Gps_off_fl = 1;
                                        Gps_on_fl = 0;
                                        Gps_all_time_fl = 0;
                                        Gps_off_time_set = 60;
                                        start_message_Time = System.currentTimeMillis();
                                    }
                                    // The listener is removed after the off timer is armed, so GPS
                                    // comes back through the off-phase branch 60 s later.
                                    locationManager.removeUpdates(gLocationListener);
                                } else {
                                    // 스캔 재시작
                                    BleScanLeDevice(false);
                                    // The scan is stopped and restarted with a pause in between,
                                    // not left running.
                                    trySleep(1000);
                                    BleScanLeDevice(true);
                                    vibratorNotification(6, isVibratorPlay);
                                    ToastMessageInfo("로케이션 메니져 OFF", false, isToastMessageVisible);
                                    ReScan_fl = true;
                                }
                            }

                        } else {
                            ScanTime = 0;   //스캔을 하지 않고 스캔멈춤 명령 혹은 스캔타임 초과 시
                        }


                        //Gps를 켜주는 장소*************************************************************************************************************************
                        if (Gps_all_time_fl == 0 && no_have_car_end_fl == false) {
                            // On-phase expiry: after Gps_on_time_set seconds GPS is switched off
                            // and a 60 s off phase starts; the "> 10" test only checks that the
                            // timer was armed.
                            if (Gps_on_fl == 1 && current_message_Time - start_Gps_on_fl_message_Time >= Gps_on_time_set * 1000 && start_Gps_on_fl_message_Time > 10) {
                                vibratorNotification(7, isVibratorPlay);
                                start_Gps_on_fl_message_Time = 0;
                                Gps_on_fl = 0;
                                ToastMessageInfo("GPS OFF", false, isToastMessageVisible);
                                locationManager.removeUpdates(gLocationListener);
                                start_message_Time = System.currentTimeMillis();
                                Gps_off_fl = 1;
                                Gps_off_time_set = 60;
                            }

                            // Off-phase expiry: GPS is switched on again, and a response window
                            // opens from start_Gps_return_Time that the checks below use to detect
                            // a GPS that never reports.
                            if (Gps_off_fl == 1 && current_message_Time - start_message_Time >= Gps_off_time_set * 1000 && start_message_Time > 10) {
                                vibratorNotification(6, isVibratorPlay);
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
                                // Failure escalation: a first missed response becomes
                                // second-failure mode at the next GPS on, and that mode is checked
                                // after only 5 s further down.
                                if (Gps_return_first_fl == true) {
                                    Gps_return_first_fl = false;
                                    Gps_return_second_fl = true;     //2차 gps 실패모드 확인용
                                }
                                // The parked state from the stay check likewise moves to its
                                // second stage on the next GPS on, where it is rechecked every 70
                                // s.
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


                            if (locationManagerUpdateHandler.StayOver5000M == false) {
                                if (Gps_return_fl == true && Setting.economy_on_off == true) {
                                    // With the car not beyond 5000 m and economy mode on, GPS must
                                    // answer within 5 s or it is turned off for 180 s. Because
                                    // this clears start_Gps_return_Time, the 20 s check below is
                                    // disarmed for the same window.
                                    if (current_message_Time - start_Gps_return_Time >= 5000 && start_Gps_return_Time > 0) {
                                        start_Gps_return_Time = 0;
                                        Gps_return_fl = false;
                                        Gps_return_first_fl = true;
                                        Gps_off_fl = 1;
                                        locationManager.removeUpdates(gLocationListener);
                                        vibratorNotification(2, isVibratorPlay);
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


                        // Longer 20 s response window used when neither the stay mode nor the
                        // second-failure mode is active.
                        if (Gps_return_fl == true && distance_stay_fl == false && Gps_return_second_re_fl == false && Gps_return_second_fl == false && Setting.economy_on_off == true) {
                            if (current_message_Time - start_Gps_return_Time >= 20 * 1000 && start_Gps_return_Time > 0) {
                                start_Gps_return_Time = 0;
                                Gps_return_fl = false;
                                Gps_return_first_fl = true;
                                Gps_off_fl = 1;
                                locationManager.removeUpdates(gLocationListener);
                                vibratorNotification(2, isVibratorPlay);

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

                                // Runs after the branch above, so when StayLimitRangeUnder is true
                                // its 120 s off phase replaces the 60 s one.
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


                        // 180000 ms is 3 minutes; this fires only while Gps_no_return_Maxtime is
                        // non-zero and no BLE scan is running, and then sets a 120 s off phase.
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
                                vibratorNotification(2, isVibratorPlay);
                                ToastMessageInfo("어떠한 경우에도 3분간 GPS 응답없음", false, isToastMessageVisible);
                        }



                        //백그라운드 주차 장소   //*******************************************************************************************
                        if(Setting.economy_on_off == true && Bluetooth_scanfl==false) {
                            if (stay_car_fl == false && re_stay_car_fl == false && re_stay_car_second_fl == false) {
                                // A distance between 200 and 4999 starts a stay count and saves it
                                // as the baseline the later comparisons use.
                                if (stay_distance < 4999 && stay_distance > 200) {
                                    stay_car_fl = true;  //5K 바깥 상태에서 스테이카운트 시작
                                    first_stay_distance = stay_distance;
                                    stay_distance_time = System.currentTimeMillis();
                                }
                            } else {
                                // no_have_car_tiem_reference is 0 until one of these branches sets
                                // it, so the first comparison runs on the tick after the baseline
                                // is taken. Example: baseline 1000 and now 1040 differ by 40 (<
                                // 60), so the car counts as parked and GPS goes off for 60 s; now
                                // 1100 differs by 100, so the count is released and the interval
                                // becomes 300 s. Equal distances or a difference of exactly 60
                                // match no branch, and the check repeats on the next tick.
                                if (current_message_Time - stay_distance_time >= no_have_car_tiem_reference * 1000 && stay_distance_time > 0 && re_stay_car_second_fl == false && re_stay_car_fl == false) {
                                    if (first_stay_distance < stay_distance && stay_distance - first_stay_distance < 60) { //처음 세이브한 5k바깥과 현재 5k바깥수치보다 컸을때, 그차이가 60보다 않됬을때 주차백그라운드 설정
                                        stay_car_fl = false;
                                        re_stay_car_fl = true;
                                        no_have_car_tiem_reference = 70;   //70초마다 세이브함수 동작시킴
                                        stay_distance_time = System.currentTimeMillis();
                                        start_message_Time = System.currentTimeMillis();
                                        vibratorNotification(6, isVibratorPlay);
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
                                        vibratorNotification(6, isVibratorPlay);
                                        Toast.makeText(getApplicationContext(), "30분 이상 5k이내 머물고 해제(주자창에서 멀어짐)", Toast.LENGTH_SHORT).show();
                                    } else if (first_stay_distance > stay_distance && first_stay_distance - stay_distance < 60) {
                                        stay_car_fl = false;
                                        re_stay_car_fl = true;
                                        no_have_car_tiem_reference = 70;   //70초마다 세이브함수 동작시킴
                                        stay_distance_time = System.currentTimeMillis();
                                        start_message_Time = System.currentTimeMillis();
                                        vibratorNotification(6, isVibratorPlay);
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
                                        vibratorNotification(6, isVibratorPlay);
                                        Toast.makeText(getApplicationContext(), "30분 이상 5k이내 머물고 해제(주차장에서 가까워짐)", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            // Second-stage parked mode: the interval is forced to 70 s on every
                            // tick, and the same four distance branches decide whether to stay
                            // parked or to release.
                            if (re_stay_car_second_fl == true) {  //처음 or 두번째 gps 제어실패 상태에서면 자동으로 70s단위로 동작한다.
                                no_have_car_tiem_reference = 70;   //70초마다 세이브함수 동작시킴
                                if (current_message_Time - stay_distance_time >= no_have_car_tiem_reference * 1000 && stay_distance_time > 0) {
                                    if(Setting.economy_on_off == true) {
                                        if (first_stay_distance < stay_distance && stay_distance - first_stay_distance < 60) { //처음 세이브한 5k바깥과 현재 5k바깥수치보다 컸을때, 그차이가 60보다 않됬을때 주차백그라운드 설정
                                            stay_car_fl = false;
                                            re_stay_car_fl = true;
                                            no_have_car_tiem_reference = 70;   //70초마다 세이브함수 동작시킴
                                            stay_distance_time = System.currentTimeMillis();
                                            start_message_Time = System.currentTimeMillis();
                                            vibratorNotification(6, isVibratorPlay);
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
                                            vibratorNotification(6, isVibratorPlay);
                                            Toast.makeText(getApplicationContext(), "30분 이상 5k이내 머물고 해제", Toast.LENGTH_SHORT).show();
                                        } else if (first_stay_distance > stay_distance && first_stay_distance - stay_distance < 60) {
                                            stay_car_fl = false;
                                            re_stay_car_fl = true;
                                            no_have_car_tiem_reference = 70;   //70초마다 세이브함수 동작시킴
                                            stay_distance_time = System.currentTimeMillis();
                                            start_message_Time = System.currentTimeMillis();
                                            vibratorNotification(6, isVibratorPlay);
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
                                            vibratorNotification(6, isVibratorPlay);
                                            Toast.makeText(getApplicationContext(), "30분 이상 5k이내 머물고 해제", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }




                        // In second-failure mode GPS gets only 5 s to answer;
                        // Gps_return_second_re_fl then blocks this branch and the 20 s check until
                        // the next GPS on clears it.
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
                                vibratorNotification(1, isVibratorPlay);
                                ToastMessageInfo("GPS 응답 계속없음", false, isToastMessageVisible);
                            }
                        } else {
                            Gps_return_second_time = 0;
                        }




                        // Every 3,600,000 ms (1 hour) without an active scan, updates are removed
                        // and the service is stopped; the clock is reset to now so the restart
                        // step below cannot match on this same tick.
                        if(current_message_Time - gLocationManger_on_off_time >= 3600000 && Bluetooth_scanfl == false) {
                            start_auto_on_off_time_fl = true;
                            gLocationManger_on_off_time = current_message_Time;
                            locationManager.removeUpdates(gLocationListener);
                            ToastMessageInfo("바로패스 실행중", false, true);
                            trySleep(6000);
                            Intent intent1 = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                            stopService(intent1); // 서비스 종료
                        }

                        // 서비스 재시작
                        if (current_message_Time - gLocationManger_on_off_time >= 5000 && start_auto_on_off_time_fl == true && Bluetooth_scanfl == false) {
                            start_auto_on_off_time_fl = false;
                            gLocationManger_on_off_time = current_message_Time;
                            trySleep(1000);
                            ToastMessageInfo("바로패스 실행중2", false, true);

                            Intent intent1 = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent1);
                            } else {
                                startService(intent1);
                            }
                            removeMessages(100);
                        }

                    } else {
                        // With auto scan off, the queued tick is removed and the loop ends until
                        // the service is created again.
                        ToastMessageInfo("종료로 오네", false, isToastMessageVisible);
                        removeMessages(100);
                    }
                } else {
                    // Any other message code also re-arms the 5 s tick.
                    sendEmptyMessageDelayed(100, 5000);
                    ToastMessageInfo("타이머 디폴트가 왔나?", false, isToastMessageVisible);
                }


                // The three end checks below run on every message, whatever ble_scan_auto is set
                // to, and each one cancels the tick and stops the service.
                if (Location_save_end_fl == true) {
                        removeMessages(100);
                        locationManager.removeUpdates(gLocationListener);
                        BleScanLeDevice(false);
                        Location_save_end_fl = false;
                        Setting.bleScanerRun = false;
                        Setting.bleScanStop = false;
                        ble_scan_auto = false;
                        ToastMessageInfo("게이트가 열렸습니다.  게이트가 열리지 않았을 경우 가까이서 다시 시도 하여 주시고 반복되면 설치 담당자에 문의하여 주십시요", true, true);
                        ToastMessageInfo("게이트가 열렸습니다.  게이트가 열리지 않았을 경우 가까이서 다시 시도 하여 주시고 반복되면 설치 담당자에 문의하여 주십시요", true, true);
                        Intent intent1 = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                        stopService(intent1); // 서비스 종료
                }

                if(Setting.Location_save2 == true) {  // 기둥설정시 응답없을때 종료
                    // Timeout for the location-save step, password_setting_time_set seconds after
                    // service creation.
                    if (current_message_Time - start_password_setting_Time >= password_setting_time_set * 1000 && start_password_setting_Time * 1000 > 12) {
                        removeMessages(100);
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
                        Intent intent1 = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                        stopService(intent1); // 서비스 종료
                    }
                }


                // Ends the service once the sensitivity change is marked complete.
                if(Sening_value_change_fl_end_fl == true) {     // 감도조절 완료 시 종료
                        removeMessages(100);
                        locationManager.removeUpdates(gLocationListener);
                        BleScanLeDevice(false);
                        Sening_value_change_fl_end_fl = false;
                        ToastMessageInfo("열림감도 설정이 완료 되었습니다", false, true);
                        Intent intent1 = new Intent(getApplicationContext(), BleScanTcpAndBleOpen.class);
                        stopService(intent1); // 서비스 종료
                }
            }
        };


        // Must be decided before the first tick 5 s later, because the tick does no scan or GPS
        // work while ble_scan_auto is false.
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
        handlerGatewayOnOff.sendEmptyMessageDelayed(100, 5000);
        ToastMessageInfo("재실행??", false, isToastMessageVisible);

        //*********************** 포그라운드로 서비스 시작 ***********************************//
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs an existing channel, and a service started with
            // startForegroundService must call startForeground soon after, or the system stops the
            // app.
            NotificationChannel notificationChannel = new NotificationChannel
                    ("channelId", "channelName", NotificationManager.IMPORTANCE_LOW);    //채널
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 1000});
            // VISIBILITY_SECRET keeps this notification off the lock screen.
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
            globalDataExchange.putCheckFarAway(false);
            // The foreground notification id must be non-zero.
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
        // CoordinatesY is used as latitude and CoordinatesX as longitude.
        locationA.setLatitude(readOperationConfigData().CoordinatesY);
        locationA.setLongitude(readOperationConfigData().CoordinatesX);

        //위치 권한 확인
        if (Build.VERSION.SDK_INT >= 29) {
            // Returns only when every listed location permission is denied; any one granted is
            // enough to go on. Returning here skips the location setup below, so locationManager
            // is left unassigned.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // GPS fixes are requested every 3000 ms with a minimum distance of 0, so updates are not
        // filtered by movement.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, gLocationListener);
        locationManagerUpdateHandler.setIntervalMeter = 50;
    }
}
