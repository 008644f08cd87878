package net.renmebex.auto_door;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class BleScanTcpAndBleOpen extends Service {



    private double door_latitude;
    private double door_longitude;

    Handler ToastMessageHandler;


    /**
     * Returning null means clients cannot bind, so this service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }



    /**
     * All overloads write the same preference file and key names, including the mixed-case
     * "polling_Interval". Readers must use these exact names. commit writes synchronously and
     * blocks the caller until the file is saved.
     */
    public void writeOperationConfigData(OperationConfigData oData){

        SharedPreferences sharedPreferences = getSharedPreferences("operation_config_data", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // ToastMessageVisible and VibratorPlay are not stored by this overload.
        editor.putBoolean("use_permission_server",oData.doUseCertificationServer);
        editor.putBoolean("gate_open_operation_mode",oData.GateOpenOperationMode);
        editor.putInt("polling_Interval",oData.PollingInterval);
        editor.putInt("limit_range",oData.LimitRange);
        editor.putInt("exit_range",oData.ExitRange);
        // Coordinates are stored as float, so a double keeps only about seven significant digits.
        // For example, 127.1234567 is stored as roughly 127.12346.
        editor.putFloat("coordinates_x",(float)oData.CoordinatesX);
        editor.putFloat("coordinates_y",(float)oData.CoordinatesY);
        editor.putString("ble_uuid",oData.BleUUID);
        editor.commit();

    }
    /**
     * Writes fixed defaults, but takes the coordinates from door_longitude (as x) and
     * door_latitude (as y). Both are 0.0 until they are assigned.
     */
    public void writeOperationConfigData(){

        SharedPreferences sharedPreferences = getSharedPreferences("operation_config_data", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("use_permission_server",false);
        editor.putBoolean("gate_open_operation_mode",false);
        editor.putInt("polling_Interval",120);
        editor.putInt("limit_range",100);
        editor.putInt("exit_range",150);
        // Longitude goes to x and latitude goes to y, matching the coordinates_x / coordinates_y
        // pairing used by the other overloads.
        editor.putFloat("coordinates_x",(float)door_longitude );
        editor.putFloat("coordinates_y",(float)door_latitude);
        editor.putString("ble_uuid","4200");
        editor.commit();

    }


    /**
     * packetData must hold at least 18 bytes, because indexes 10, 11, 14, 16 and 17 are read, and
     * argData must hold at least 3 entries. If an entry is not a number, Float.parseFloat throws
     * NumberFormatException; if it is null, it throws NullPointerException. Either exception is
     * thrown before commit, so nothing is stored.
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
     * Updates only the five packet-derived keys. Coordinates and ble_uuid keep whatever was stored
     * before.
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


    boolean valueChangeGateOpenOperationMode(byte dataPacket) {

        // Only 0x31 gives true. 0x30 and every other byte give false.
        if(dataPacket==0x30)
            return false;
        else if(dataPacket==0x31)
            return true;
        else
            return false;

    }

    // Maps a packet byte to a polling interval in milliseconds
    int valueChangePollintInterval(byte dataPacket) {

        // Any byte not listed gives 5000 ms. Example: 0x31 gives 120000 ms, which is 2 minutes,
        // and 0x39 gives 1080000 ms, which is 18 minutes.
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

        // 0x35 has no case, so it falls to the default of 100, which continues the 10-step
        // sequence from 50 (0x30) to 160 (0x3B). Any other unlisted byte also gives 100.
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

        // 0x48 has no case, so it falls to the default of 300, which continues the 20-step
        // sequence from 160 (0x41) to 600 (0x57). Any other unlisted byte also gives 300.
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

    class BasicConfigData{
        boolean bootAutoScanstart;
        String ipAddress;
        boolean ipCheckSucess;
    }

    public void vibratorNotification (final int Part, boolean VibratorOnOff){
        Vibrator vibrator =  (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);

        // The Vibrator is looked up even when vibration is off.
        if( VibratorOnOff == false ) { return; }
        // Any Part outside 1..7 does nothing.
        switch (Part){
            // vibrate returns without waiting for the pulse, so SyncDelay spaces the pulses. In
            // case 1 the second 100 ms pulse starts 300 ms after the first, leaving a 200 ms gap.
            // This blocks the calling thread for the whole pattern.
            case 1: vibrator.vibrate(100); SyncDelay(300); vibrator.vibrate(100); break;
            case 2: vibrator.vibrate(350); break;
            case 3: vibrator.vibrate(150); break;
            case 4: vibrator.vibrate(1000); break;
            case 5: vibrator.vibrate(150); SyncDelay(300); vibrator.vibrate(150); SyncDelay(300); vibrator.vibrate(150); break;
            case 6: vibrator.vibrate(400); SyncDelay(600); vibrator.vibrate(400);  break;
            case 7: vibrator.vibrate(400); SyncDelay(600); vibrator.vibrate(400); SyncDelay(600); vibrator.vibrate(400);  break;
        }
    }


    /**
     * Waits on this service's own monitor, so a notify on this object ends the wait early. wait(0)
     * waits until notified, and a negative Delay throws IllegalArgumentException. An interrupt is
     * caught and logged, and the thread's interrupted flag is cleared.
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
    void trySleep(int Delay){
        try {
            Thread.sleep(Delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void ToastMessageInfo ( final String StringMessage, final boolean longTime, final boolean doPop){


        // ToastMessageHandler must be assigned before any toast method is called. The view and
        // Toast are built on the handler's thread, so that thread needs a Looper.
        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                TextView toastMessage = new TextView(getApplicationContext());
                // A null message is concatenated as the text "null". An empty message makes the
                // 23..length spans zero-length.
                String toastStringSet = "【 Barocon Blue 알림 】" +"\n  " +"\n"+StringMessage;
                SpannableString spannableString = new SpannableString(toastStringSet);
                // The offsets are fixed to the heading's length: "【 Barocon Blue 알림 】" is 19
                // chars, so 1..18 covers the text inside the brackets, 19..23 the "\n  \n" spacer,
                // and the message starts at 23. Editing the heading or the spacer shifts every
                // span.
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 1, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),1, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.1f), 1, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.7f), 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 23, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),23, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.f), 23, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                toastMessage.setText(spannableString);
                toastMessage.setBackgroundResource(R.drawable.toastbackgroundinfo);
                toastMessage.setPadding(70,35,70,35);
                toastMessage.setTextColor(Color.WHITE);
                toastMessage.setTextSize(16);

                // When doPop is false the view is still built but nothing is shown.
                if(doPop) {
                    if (longTime) {
                        // The " " text is a placeholder, because setView replaces the toast's
                        // content with the styled TextView.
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
     * Same layout as the single-message form, with the second message on its own line after the
     * first. Both lines fall in the 23..length span.
     */
    public void ToastMessageInfo ( final String StringMessage1,final String StringMessage2, final boolean longTime, final boolean doPop){


        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                TextView toastMessage = new TextView(getApplicationContext());
                String toastStringSet = "【 Barocon Blue 알림 】" +"\n  " +"\n" + StringMessage1 + "\n" + StringMessage2;
                SpannableString spannableString = new SpannableString(toastStringSet);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 1, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),1, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.1f), 1, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.7f), 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 23, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),23, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.f), 23, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                toastMessage.setText(spannableString);
                toastMessage.setBackgroundResource(R.drawable.toastbackgroundinfo);
                toastMessage.setPadding(70,35,70,35);
                toastMessage.setTextColor(Color.WHITE);
                toastMessage.setTextSize(16);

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
    public void ToastMessageError ( final String StringMessage, final boolean longTime, final boolean doPop){


        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                TextView toastMessage = new TextView(getApplicationContext());
                String toastStringSet = "【 Barocon Blue 알림 】" +"\n  " +"\n"+StringMessage;
                SpannableString spannableString = new SpannableString(toastStringSet);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 1, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),1, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.1f), 1, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.7f), 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 23, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),23, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.f), 23, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                toastMessage.setText(spannableString);
                toastMessage.setBackgroundResource(R.drawable.toastbackgrounderror);
                toastMessage.setPadding(70,35,70,35);
                toastMessage.setTextColor(Color.WHITE);
                toastMessage.setTextSize(16);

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

    public void ToastMessageError ( final String StringMessage1, final String StringMessage2, final boolean longTime, final boolean doPop){


        ToastMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                TextView toastMessage = new TextView(getApplicationContext());
                String toastStringSet = "【 Barocon Blue 알림 】" +"\n  " +"\n" + StringMessage1 + "\n" + StringMessage2;
                SpannableString spannableString = new SpannableString(toastStringSet);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 1, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),1, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.1f), 1, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // This variant scales the spacer to 0.5 rather than 0.7.
                spannableString.setSpan(new RelativeSizeSpan(0.5f), 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 23, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),23, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.f), 23, toastStringSet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                toastMessage.setText(spannableString);
                toastMessage.setBackgroundResource(R.drawable.toastbackgrounderror);
                toastMessage.setPadding(70,35,70,35);
                toastMessage.setTextColor(Color.WHITE);
                toastMessage.setTextSize(16);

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
     * Bytes are printed as signed decimals, so 0xFF appears as -1 after its index.
     */
    public void  printf(String Cmd, byte[] a){
        System.out.printf("\r\n%s : ",Cmd);
        for(int i=0; i<a.length;i++)
            System.out.printf("%02d-%02d,",i,a[i]);
        System.out.printf("\r\n");
    }
    public void  printf(String Cmd, boolean a){

        if(a == true)
            System.out.printf("\r\n----------------[%s] : [true] ----------------\r\n",Cmd);
        if(a == false)
            System.out.printf("\r\n----------------[%s] : [false] ----------------\r\n",Cmd);
    }
    public void  printf(String Cmd, int a){
        System.out.printf("\r\n----------------[%s] : [%d] ----------------\r\n",Cmd,a);
    }
    public void  printf(String Cmd, byte a){
        // A negative byte sign-extends when cast to char, so values above 0x7F print as unrelated
        // characters.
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

    public void __DebugRed(String Cmd, String a){
        Log.e(Cmd,"■■"+a);
    }
    public void __DebugRed(String Cmd, byte[] a){
        Log.e(Cmd,"■■"+a);
    }
    public void __DebugRed(String a){
        Log.e("","■■"+a);
    }



    class BluetoothThreadDeviceShareHandler extends Handler{

        /**
         * Holds a single device. GetBluetoothDevice returns null until SetBluetoothDevice is
         * called.
         */
        BluetoothDevice bluetoothDeviceTemp = null;

        public void  SetBluetoothDevice(BluetoothDevice BDTemp){
            bluetoothDeviceTemp = BDTemp;
        }
        public BluetoothDevice GetBluetoothDevice(){
            return bluetoothDeviceTemp;
        }

    }


    private class GetMysqlDbData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // params must hold at least three entries in this order: server URL, table name, and
            // the id sent as "phonenumber". Fewer entries throw outside the try block.
            String serverURL = params[0];
            String tablename =params[1];
            String macId = params[2];


            try {

                URL url = new URL(serverURL);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();


                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");


                // Example body: "tablename=T&phonenumber=ID". Values are appended exactly as
                // passed.
                StringBuffer sb = new StringBuffer();

                sb.append("tablename").append("=").append(tablename).append("&").append("phonenumber").append("=").append(macId);

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream(),"UTF8");
                PrintWriter writer = new PrintWriter(outputStreamWriter);
                writer.write(sb.toString());
                writer.flush();

                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.setConnectTimeout(5000);

                int responseStatusCode = httpURLConnection.getResponseCode();

                InputStream inputStream;
                // A non-200 response returns the error body through the same path as a success.
                // The result string alone does not tell the two apart.
                if (responseStatusCode == HttpURLConnection.HTTP_OK) {
                    inputStream = httpURLConnection.getInputStream();
                } else {
                    inputStream = httpURLConnection.getErrorStream();
                }

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder sp = new StringBuilder();
                String line;

                // Lines are joined with no separator, then the whole result is trimmed.
                while ((line = bufferedReader.readLine()) != null) {
                    sp.append(line);
                }

                bufferedReader.close();

                return sp.toString().trim();
            } catch (Exception e) {

                e.printStackTrace();

                // Every exception maps to this one sentinel, whether from a bad URL, a failed
                // connection or a read failure. This includes a null error stream, which makes the
                // InputStreamReader constructor throw.
                return "servernotfound";

            }
        }



        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }
    }


}
