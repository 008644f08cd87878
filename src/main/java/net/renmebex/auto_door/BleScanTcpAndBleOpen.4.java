package net.renmebex.auto_door;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleScanTcpAndBleOpen extends Service {
    private LocationManager locationManager;

    private TcpOpenThreadShareDataHandler tcpOpenThreadShareDataHandler;

    private int wTcpCommandSerialNumberCount = 0;

    public GlobalDataExchange globalDataExchange;
    private boolean Bluetooth_scanfl;
    private boolean ReScan_fl;


    private long start_Bluetooth_scan_Time;
    private long startTime;
    private boolean Gps_return_fl;

    private LocationListener gLocationListener;
    private final BluetoothAdapter.LeScanCallback mLeScanCallback;
    private ScanCallback mScanCallback;
    private final BluetoothGattCallback gattCallback;

    //Setting Information
    class OperationConfigData{
        boolean GateOpenOperationMode = false;
        boolean doUseCertificationServer = false;
        int PollingInterval = 120;
        int LimitRange = 100;
        int ExitRange = 300;
        double CoordinatesX = 0;
        double CoordinatesY = 0;
        String BleUUID = "4200";
        boolean ToastMessageVisible = false;
        boolean VibratorPlay = false;
    }

    class BasicConfigData{
        String ipAddress;
        boolean ipCheckSucess;
        boolean bootAutoScanstart;
    }

    class BluetoothMember extends Handler{
        private BluetoothAdapter wBluetoothAdapter = null;
        private BluetoothLeScanner wLEScanner = null;
        private BluetoothGatt mGatt = null;
    }
    BluetoothMember bluetoothMember;

    class SendOpenCommandWritetoTcpIoBoardThread extends Thread{
        byte OpenCommandTemp[]= new byte[20];
        DataOutputStream cDataOutputStream;
        SendOpenCommandWritetoTcpIoBoardThread(DataOutputStream cDataOutputStream, byte [] wCommand ){
            OpenCommandTemp  = wCommand;
            this.cDataOutputStream = cDataOutputStream;
        }

        @Override
        public void run() {
            try {
                cDataOutputStream.write(OpenCommandTemp, 0, 20);
                cDataOutputStream.flush();
            }catch(IOException wException){
                wException.printStackTrace();
            }
        }
    }

    class ReadInitStateReadAtIoBoardThread extends Thread{
        byte ReadInitCommandTemp[] = new byte[20];
        DataOutputStream cOutputStream;
        ReadInitStateReadAtIoBoardThread(DataOutputStream cOutputStream, byte [] wCommand ){
            this.cOutputStream = cOutputStream;
            ReadInitCommandTemp = wCommand;
        }

        @Override
        public void run() {
            try {
                cOutputStream.write(ReadInitCommandTemp, 0, 20);
                cOutputStream.flush();
            }catch(IOException wException){
                wException.printStackTrace();
            }
        }
    }

    private void startService(Notification notification){
        new NotificationCompat.Builder(this)
                .setOngoing(false)
                .setContentTitle("자동입차 감지가 실행중입니다.")
                .setPriority(2)
                .setSmallIcon(R.drawable.barocon_notifycation_ready_yellow_icon)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
    }

    private void locationManager_removeUpdates(){
        if(Build.VERSION.SDK_INT >= 29){
            if((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)){
            }else
                return;
        }else if(Build.VERSION.SDK_INT >= 23){
            if((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
            }else
                return;
        }
        locationManager.removeUpdates(gLocationListener);
    }

    private void gLocationMangerStart(long minTime, float minDistance){
        Gps_return_fl =true;
        if(Build.VERSION.SDK_INT >= 29){
            if((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)){
            }else
                return;
        }else if(Build.VERSION.SDK_INT >= 23){
            if((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
            }else
                return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,minTime,minDistance,gLocationListener);
    }

    public void setStateBarNotificationDispalyIcon(boolean mode){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Context context = getApplicationContext();
            NotificationCompat.Builder wStateBarbuilder = new NotificationCompat.Builder(context, "channelId");

            if(mode == true) {
                wStateBarbuilder
                        .setOngoing(true)
                        .setContentTitle("주차차단기 자동감지 실행중입니다.")
                        .setPriority(2)
                        .setSmallIcon(R.drawable.barocon_notifycation_run_blue_icon)
                        .setCategory(Notification.CATEGORY_SERVICE);
                startForeground(1, wStateBarbuilder.build());
            }else{
                wStateBarbuilder
                        .setOngoing(true)
                        .setContentTitle("주차차단기 자동감지 실행중입니다.")
                        .setPriority(2)
                        .setSmallIcon(R.drawable.barocon_notifycation_ready_yellow_icon)
                        .setCategory(Notification.CATEGORY_SERVICE);
                startForeground(1, wStateBarbuilder.build());
            }
        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothMember.wBluetoothAdapter= bluetoothManager.getAdapter();

        return START_STICKY;
    }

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
                            .setServiceUuid( ParcelUuid.fromString("0000" + readOperationConfigData().BleUUID  + "-0000-1000-8000-00805F9B34FB"))
                            .build();
                scanFilters.add(scanFilter);

                scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                        bluetoothMember.wLEScanner.startScan(scanFilters, scanSettings, mScanCallback);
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


    public void connectToDevice(BluetoothDevice device) throws UnsupportedEncodingException, InterruptedException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothMember.mGatt = null;
            bluetoothMember.mGatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothMember.mGatt = null;
            bluetoothMember.mGatt = device.connectGatt(this, false, gattCallback);
        }
    }

    public void BleGattDisconnectAll(){
        if (bluetoothMember.wBluetoothAdapter == null || bluetoothMember.mGatt == null) {
            return;
        }
        if(bluetoothMember.mGatt != null){
            bluetoothMember.mGatt.disconnect();
            bluetoothMember.mGatt.close();
            SyncDelay(100);
            bluetoothMember.mGatt = null;
        }
        globalDataExchange.putIsAutoOpenBleInterLock(false);
        startTime =System.currentTimeMillis();

        globalDataExchange.putCheckFarAway(false);
    }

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
        Thread.sleep(400);
    }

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
        Thread.sleep(400);
    }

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
        String mOpenCommand = " 19B01" + getSharedPreferences("basic_config_data", MODE_PRIVATE).getString("ipaddress", "") + "00" + "GATE UP  ";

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
            cCommandArrays[19] = (byte) (0x39);
        }else if (temp == 0x03) {
            cCommandArrays[19] = (byte) (0x66);
        }else{
            cCommandArrays[19] = temp;
        }

        return cCommandArrays;
    }

    private byte[] makeCommand (byte[] cChannelSelect,byte[] cOnOffTimeSelect,byte[] cEnterKeyNumber) throws IOException {
        byte cCommandArrays[] = null;
        String mOpenCommand = " 19B01" + getSharedPreferences("basic_config_data", MODE_PRIVATE).getString("ipaddress", "") + "00" + "GATE UP  ";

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
            cCommandArrays[19] = (byte) (0x39);
        }else if (temp == 0x03) {
            cCommandArrays[19] = (byte) (0x66);
        }else{
            cCommandArrays[19] = temp;
        }

        return cCommandArrays;
    }

    protected String[] getCheckValueMysqlDbPhoneNumber(String id, String phonumber) {
        GetMysqlDbData task = new GetMysqlDbData();
        String[] result = new String[2];

        String resultJ ="";

        try{
            String postURL = "http://auth-server.example/blue_certification/blue_android_checkperm.php";
            String present_info = id;
            String phonenumber = phonumber;

            resultJ = task.execute(postURL,present_info,phonenumber).get();
        } catch ( InterruptedException e) {
            e.printStackTrace();
        }catch (ExecutionException e) {
            e.printStackTrace();
        }

        if(resultJ.contains("founddata")){
            JSONArray jsonArr = null;
            try {
                JSONObject jsonObj = new JSONObject(resultJ);
                jsonArr = jsonObj.getJSONArray("founddata");
                for(int i = 0; i < jsonArr.length(); i++){
                    JSONObject obj = jsonArr.getJSONObject(i);

                    result[0] = obj.getString("phonenumber");
                    result[1]= obj.getString("userpermission");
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

    public boolean checkPermissionFuction(String strMacAddress, String  strPhoneNumber){
        String phoneCheckData[];

        phoneCheckData = getCheckValueMysqlDbPhoneNumber(strMacAddress, strPhoneNumber);

        if(phoneCheckData[0] == "notfound_server"){
            return true;
        }else if(phoneCheckData[0] == "notfound_data" ||  phoneCheckData[0] == "notfound_db"){
            return false;
        }else if (strPhoneNumber.equals(phoneCheckData[0]) && phoneCheckData[1].equals("10")){
            return true;
        }else{
            return false;
        }
    }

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

    public void writeBasicConfigData(boolean bootautoscanstart){
        SharedPreferences pref = getSharedPreferences("basic_config_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("bootautoscanstart",bootautoscanstart);

        editor.commit();
    }

    public void writeBasicConfigData(){
        SharedPreferences pref = getSharedPreferences("basic_config_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("ipaddress","");
        editor.putBoolean("bootautoscanstart",false);

        editor.commit();
    }

    public void writeBasicConfigData_door_open_sen(int door_open_sen){
        SharedPreferences pref = getSharedPreferences("basic_config_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("door_open_sen",door_open_sen);

        editor.commit();
    }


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

    public boolean readOperationConfigDataExitRangBoot(){
        SharedPreferences pref = getSharedPreferences("operation_config_data",MODE_PRIVATE);
        return pref.getBoolean("exit_rang_boot",false);
    }

    public void writeOperationConfigData(boolean exit_rang_boot){
        SharedPreferences pref = getSharedPreferences("operation_config_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("exit_rang_boot",exit_rang_boot);

        editor.commit();
    }




}
