package net.renmebex.auto_door;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.BluetoothLeScanner;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class BleScanTcpAndBleOpen extends Service   {


    private boolean ipput_parking_fl;
    private LocationListener gLocationListener;

    private int Gps_off_time; // gps 기억
    private int Gps_on_time; // gps 기억
    private int Gps_on_fl; // gps 기억
    private int Gps_off_fl; // gps 기억
    private int Gps_all_time_fl; // gps 기억
    private int Gps_off_time_set; // gps 기억
    private double save_distance1; // gps 기억
    private double save_distance4; // gps 기억
    private double difference_distance;

    private LocationManager locationManager;

    private boolean Tcp_board_tx_fl;
    private boolean wTcpGateOpenFinishedState;
    private boolean wAnyGateOpenFinishedState;
    private TcpOpenThreadShareDataHandler tcpOpenThreadShareDataHandler;
    private BluetoothThreadDeviceShareHandler bluetoothThreadDeviceShareHandler;

    private int distance_stay_count;
    private int distance_stay_count_time;
    private long start_message_Time;

    private boolean isToastMessageVisible;
    private boolean isVibratorPlay;


    /**
     * Holds flags shared between the service and worker threads such as the TCP reader. The
     * accessors only read and write fields, with no locking. CheckFarAway starts true, and the TCP
     * reply path sets it false.
     */
    class GlobalDataExchange extends Handler {

        boolean IsScannig = false;
        boolean IsAutoOpenBleInterLock = false;
        boolean CheckFarAway = true;

        private int exitCount = 0;


        public void putIsScaningData(boolean bData) {
            IsScannig = bData;
        }

        public boolean getIsScaningData() {
            return IsScannig;
        }

        public void putIsAutoOpenBleInterLock(boolean bData) {
            this.IsAutoOpenBleInterLock = bData;
        }

        public boolean getIsAutoOpenBleInterLock() {
            return IsAutoOpenBleInterLock;
        }

        public void putCheckFarAway(boolean bData) {
            this.CheckFarAway = bData;
        }

        public boolean getCheckFarAway() {
            return CheckFarAway;
        }

        public void addOneExitCount() {
            exitCount = exitCount + 1;
        }

        public void resetExitCount() {
            exitCount = 0;
        }

        public int getValueExitCount() {
            return exitCount;
        }
    }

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

        LocationManagerUpdateHandler() {
            StayLimitRangeUnder = true;
            StayBetweenLimitRangeToExitRange = true;
            StayBetweenExitRangeTo1000M = true;
            StayBetween1000MTo2000M = true;
            StayBetween2000MTo5000M = true;
            StayOver5000M = true;
            StayAddCount = true;
        }

        /**
         * Each zone method marks its own flag false and all others true, so exactly one zone flag
         * is false after any call. It also restarts distance_stay_count at 0 and sets a zone limit
         * in distance_stay_count_time: 360 for 1000 to 2000 m, 420 for 2000 to 5000 m, 300 for the
         * rest.
         */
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
         * Unlike the zone methods, this keeps distance_stay_count and distance_stay_count_time as
         * they are and sets every zone flag true.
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
         * Stores the absolute gap between the two saved distances. ipput_parking_fl is true only
         * when save_distance4 is strictly larger. For example 1200 and 900 give 300 and true;
         * equal values give 0 and false.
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


    public GlobalDataExchange globalDataExchange;

    class BluetoothMember extends Handler {

        private BluetoothAdapter wBluetoothAdapter = null;
        private BluetoothLeScanner wLEScanner = null;
        private BluetoothGatt mGatt = null;
    }

    class BleDeviceConnectThread extends Thread {

        public void run() {
            BluetoothDevice mBluetoothDeviceGatt = bluetoothThreadDeviceShareHandler.GetBluetoothDevice();
            // The connectGatt overload taking a transport exists from API 23. TRANSPORT_LE asks
            // for an LE link on dual-mode devices, and autoConnect false asks for a direct
            // connection attempt.
            if (Build.VERSION.SDK_INT >= 23) {
                mBluetoothDeviceGatt.connectGatt(getApplicationContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mBluetoothDeviceGatt.connectGatt(getApplicationContext(), false, gattCallback);
            }

        }

    }

    private final BluetoothGattCallback gattCallback;

    class TcpOpenThreadShareDataHandler extends Handler {

        byte[] StateReadCommandStructureData = new byte[20];
        byte[] OpenCommandStructureData = new byte[20];
        byte[] TcpIoBoardCurrentStateReturnData = new byte[20];


        /**
         * Each setter replaces the array with the one stored in the Bundle under its key. If the
         * key is missing the field becomes null, so the initial 20-byte arrays last only until the
         * first set.
         */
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

    class openSocketAtIoBoard extends Thread {
        public Socket cTcpOpenSocket;
        public String cIpaddress;
        public int cPortnum = 4001;
        public boolean cSocketSucess = false;

        public DataInputStream cDataInputStream;
        public DataOutputStream cDataOutputStream;

        /**
         * The port passed in always replaces the 4001 default.
         */
        openSocketAtIoBoard(String sIpaddress, int iPortnum) {
            cIpaddress = sIpaddress;
            cPortnum = iPortnum;
            cTcpOpenSocket = new Socket();
        }

        /**
         * cSocketSucess reports only the connect, which waits up to 3000 ms. If creating a stream
         * throws, cSocketSucess stays true and that stream field stays null.
         */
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

        /**
         * Checks reachability by connecting with a 500 ms timeout and closing again, using a fresh
         * socket each run. On any connect failure the socket is nulled, so the final close is
         * skipped and wPingSocketCloseSucess keeps its earlier value.
         */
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


    class CloseTcpSocketAtIoBoard extends Thread {

        Socket cSocket;
        DataInputStream cDataInputStream;
        DataOutputStream cDataOutputStream;

        CloseTcpSocketAtIoBoard(Socket TcpSocket, DataInputStream DataInputStreamTemp, DataOutputStream DataOutputStreamTemp) {
            cSocket = TcpSocket;
            cDataInputStream = DataInputStreamTemp;
            cDataOutputStream = DataOutputStreamTemp;
        }

        /**
         * Closing the output stream before the socket flushes any buffered command bytes first.
         */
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

    class ReadInitStateReadAtIoBoardThread extends Thread {

        DataOutputStream cOutputStream;
        byte[] ReadInitCommandTemp = new byte[20];

        ReadInitStateReadAtIoBoardThread(DataOutputStream OutputStreamTemp, byte[] InitCommandTemp) {
            cOutputStream = OutputStreamTemp;
            ReadInitCommandTemp = InitCommandTemp;
        }

        /**
         * Writes exactly the first 20 bytes of the command. A shorter array makes write throw
         * IndexOutOfBoundsException, which the IOException handler does not catch. flush pushes
         * the frame out now rather than leaving it buffered.
         */
        public void run() {
            try {
                cOutputStream.write(ReadInitCommandTemp, 0, 20);
                cOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class SendOpenCommandWritetoTcpIoBoardThread extends Thread {

        DataOutputStream cDataOutputStream;
        byte[] OpenCommandTemp = new byte[20];

        SendOpenCommandWritetoTcpIoBoardThread(DataOutputStream OutPutStreamTemp, byte[] readBufferTemp) {

            OpenCommandTemp = readBufferTemp;
            cDataOutputStream = OutPutStreamTemp;
        }

        /**
         * Same 20-byte frame rule as the init command: the array must hold at least 20 bytes.
         */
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
         * then one more byte. Runs until a 19-length reply arrives or read throws.
         */
        public void run() {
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
                            // Two ASCII digits become the length. For example '1' (0x31) and '9'
                            // (0x39) give (1 * 10) + 9 = 19. Only lengths 19 and 13 are acted on
                            // at ETX; any other length is read but completes nothing.
                            StateCommandTemp = (readBuf[1] - 0x30) * 10 + (readBuf[2] - 0x30);
                            readBuftReady_fl = 0;
                            break;
                        case 0x03:

                            // The length from the STX header stays in StateCommandTemp until the
                            // next STX, so it decides which buffer this ETX completes.
                            if (StateCommandTemp == 19) {
                                TcpBoardStatusBuffer[0] = (byte) readBuf[0];
                                TcpBoardStatusBuffer[1] = (byte) readBuf[1];
                                TcpBoardStatusBuffer[2] = (byte) readBuf[2];

                                // For length 19 the copy fills indexes 3 to 18. Index 18 is then
                                // overwritten with the ETX byte, and index 19 takes the one byte
                                // that follows ETX, so the 20-byte buffer ends up exactly full.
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

                                // Same layout for length 13: payload at 3 to 11, ETX at 12 and the
                                // trailing byte at 13, filling the 14-byte StateBuffer.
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
                            // 0x00, 0x01 and the -1 that read() returns at end of stream are
                            // dropped. The bound makes index 19 the last write into the 20-slot
                            // buffer. ii is cleared only when a 13- or 19-length packet completes,
                            // not at STX.
                            if (dd > 0x01 && ii + 3 < readBufferTemp.length) {
                                ii = ii + 1;
                                readBufferTemp[ii + 2] = dd;

                            }

                            break;
                    }

                    // A 13-length packet is the reply that triggers the auto-open side effects.
                    // readBuftReady_fl is cleared only at the next STX.
                    if (readBuftReady_fl == 2) {

                        tcpOpenThreadShareDataHandler.GetStateReadCommandShareData();


                        // Check_FarAway_fl is local to this run. The 19-length reply below
                        // publishes its status only if a 13-length reply carrying these two bytes
                        // came earlier on the same stream.
                        if ((StateBuffer[9] == 0x47) && (StateBuffer[10] == 0x44))
                            Check_FarAway_fl = 1;
                        else
                            Check_FarAway_fl = 0;
                        vibratorNotification(4, isVibratorPlay);
                        ToastMessageInfo("자동 TCP 보드 열림", false, isToastMessageVisible);
                        BleScanLeDevice(false);
                        globalDataExchange.putIsAutoOpenBleInterLock(false);
                        globalDataExchange.putCheckFarAway(false);
                        writeOperationConfigData(globalDataExchange.getCheckFarAway());
                        Tcp_board_tx_fl = true;
                        globalDataExchange.resetExitCount();

                        // The GPS off timer is armed only while Gps_off_fl is 0, and this block
                        // sets it to 1. Later replies therefore keep the first start time and the
                        // 60 set here.
                        if (Gps_off_fl == 0) {
                            Gps_on_time = 0;
                            Gps_off_time = 0;
                            Gps_off_fl = 1;
                            Gps_on_fl = 0;
                            Gps_all_time_fl = 0;
                            Gps_off_time_set = 60;
                            start_message_Time = System.currentTimeMillis();
                        }

                        // Location updates for gLocationListener stop once the board has sent this
                        // reply.
                        locationManager.removeUpdates(gLocationListener);

                    }

                    if (readBuftReady_fl == 1) {
                        byte[] StateReadCommandBuffer = tcpOpenThreadShareDataHandler.GetStateReadCommandShareData();
                        int Return_fl = 0;

                        // Bytes 6 to 8 of the status reply must equal those of the state-read
                        // command last stored in the handler. Only a reply matching that command
                        // counts.
                        if ((TcpBoardStatusBuffer[6] == StateReadCommandBuffer[6])
                                && (TcpBoardStatusBuffer[7] == StateReadCommandBuffer[7])
                                && (TcpBoardStatusBuffer[8] == StateReadCommandBuffer[8])) Return_fl = 1;
                        else Return_fl = 0;

                        if ((Check_FarAway_fl == 1) && (Return_fl == 1)) { // 자동 OPEN를 처리
                            // The finished flags are set once: wAnyGateOpenFinishedState guards
                            // them, and nothing in this thread clears it.
                            if (((TcpBoardStatusBuffer[12] == 0x0A) || (TcpBoardStatusBuffer[12] == 0x0C)) && !wAnyGateOpenFinishedState) {
                                wAnyGateOpenFinishedState = true;
                                wTcpGateOpenFinishedState = true;
                            }
                            // The status buffer goes to the handler through its setter directly,
                            // not through the message queue.
                            Message msg = tcpOpenThreadShareDataHandler.obtainMessage();
                            Bundle bun = new Bundle();
                            bun.putByteArray("TcpIoBoardCurrentStateReturnData", TcpBoardStatusBuffer);
                            msg.setData(bun);
                            tcpOpenThreadShareDataHandler.SetStateReturnValueShareData(msg);
                        }

                        // The thread ends after the first 19-length reply, whether or not it
                        // matched, so one thread handles one status exchange.
                        thread_fl = 0;
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
