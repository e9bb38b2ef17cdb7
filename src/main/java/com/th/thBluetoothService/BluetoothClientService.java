/*
 * Bound Android service that finds and connects to a device over classic Bluetooth sockets or BLE
 * GATT, driven by numbered messages a client sends through the Messenger returned from onBind.
 * IncomingHandler starts discovery or LE scans, filters results by a local name list and a
 * server-side whitelist, opens connections on the worker handler, and answers through whichever
 * reply Messenger arrived last. Incoming frames, read by ConnectedMyThread or reassembled in
 * onCharacteristicChanged, are forwarded every tenth frame as message 10, which also steps the
 * timed program parsed by RunProgramReceiver. Timeouts, skips and reconnects coordinate through
 * shared flags on the service and on the application object.
 */
package com.th.thBluetoothService;

import com.th.th_api.CommonApi;
import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.th.th_entity.BlueToothWhitelistEntity;
import com.th.th_entity.CustomProgramEntity;
import com.th.th_entity.ErrorLog;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_kgc_remotecontrol.BlueDisDialogActivity;
import com.th.th_kgc_remotecontrol.Th_Application;
import com.th.th_kgc_utils.ConstantValues;
import com.th.th_kgc_utils.NetWorkUtil;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.UtilTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Lint's newer-API warning is silenced for the whole class; the only run-time SDK check is the one
 * around receiver registration in onCreate.
 */
@SuppressLint("NewApi")
public class BluetoothClientService extends Service {

    /**
     * Static handler on the worker HandlerThread started in onCreate; it stays null until onCreate
     * runs, and each new service instance replaces it. Connection runnables and timeOutRunnable
     * are posted here, so socket connects do not run on the main thread.
     */
    public static Handler mbleueHandler = null; // 子线程的Handler

    /**
     * GATT service looked up in onServicesDiscovered; both characteristics below are fetched from
     * it, so a device without this service never gets a BLE connection reported.
     */
    private static final UUID uuid = UUID
            .fromString("000018f0-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic whose notifications carry device frames into onCharacteristicChanged.
     */
    private static final UUID UUID_READ = UUID
            .fromString("00002af0-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic stored as writeGattCharacteristic; it and the read characteristic must both
     * be found before a BLE connection is reported to the client.
     */
    private static final UUID UUID_WRITE = UUID
            .fromString("00002af1-0000-1000-8000-00805f9b34fb");

    /**
     * Private preferences named config, opened in onCreate.
     */
    private SharedPreferences sharedPreferences;
    /**
     * One editor kept for the service's lifetime; each isCommercialPublic update is followed by
     * commit, which writes synchronously on the calling thread.
     */
    private SharedPreferences.Editor edit;

    /**
     * Static output stream that message 4 writes to when the service-level my_socket is set;
     * message 90 and colseSocket close it and set it back to null.
     */
    public static OutputStream tmpOut = null;

    /**
     * Timestamp pattern for the line appended to the disconnect record file when a BLE link closes
     * for good.
     */
    private DateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss");

    /**
     * Static input stream closed and cleared by message 90 and colseSocket.
     */
    public static InputStream tmpIn = null;

    /**
     * Messages 1, 2, 3, 4, 16, 20 and 102 replace it with msg.replyTo, so replies go to the client
     * that sent most recently; it is null until one of them arrives.
     */
    Messenger toActivityMessenger = null; // 初始化回复主Activity的信使

    /**
     * Handler built during construction, so it runs on the thread that creates the service; it
     * processes both client messages and the service's own internal messages such as 5, 10, 14,
     * 25, 37, 40 and 120.
     */
    IncomingHandler myH = new IncomingHandler();

    /**
     * Wraps myH; its binder is what clients receive from onBind, and the service also sends itself
     * messages 5, 10 and 14 through it so that they reach myH's thread from timer, reader and
     * binder threads.
     */
    final Messenger mMessenger = new Messenger(myH);
    /** *****搜索使用变量************************ */
    private List<BluetoothDevice> discoveredDevices = new ArrayList<BluetoothDevice>();
    /**
     * Service-wide socket that message 4 requires before writing and that colseSocket, message 90
     * and the reader's error path clear; SocketCennectThread keeps its own socket in a field with
     * the same name, so connecting does not set this one.
     */
    public BluetoothSocket my_socket = null;
    /**
     * Paired devices captured when the search countdown reaches zero.
     */
    private Set<BluetoothDevice> bondedDevices; // 已经配对的连接列表

    /**
     * Default adapter, fetched once when the service object is built; every scan, discovery and
     * device lookup goes through it.
     */
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
            .getDefaultAdapter();
    /** *****搜索使用变量结束************************ */
    private BluetoothDevice tmpDevice = null;

    /** ***********子线程变量开始***************** */

    boolean isTrue = true;

    /** ***********子线程变量结束***************** */

    private Th_Application session;

    /**
     * Set to the service itself in onCreate and used as the Context for database, toast and
     * network helpers.
     */
    private Context context;

    /**
     * Diagnostic trace shared with session.Search_Error; messages 1 and 102 empty it and rebind
     * this field, and the discovery receiver binds it lazily. Almost every scan, connect and
     * whitelist step appends a line, so its content follows the order of events.
     */
    private StringBuffer Search_Error = null;


    /** **********************数据传输变量********************* */
    private ArrayList<String> blueToolNames = null; // 蓝牙名列表

    /** **********************数据传输结束********************* */

    /** ********************4.0 连接使用变量****************************************************** */


    private BluetoothGattService myGattService = null; // 蓝牙服务
    /**
     * Current GATT client; connect() replaces it, and the disconnect handling closes it before
     * reconnecting or giving up.
     */
    private BluetoothGatt myBluetoothGatt = null; // 蓝牙连接
    /**
     * Built in onCreate only when BLE is reported supported at that moment; StartStopScan passes
     * it to both startLeScan and stopLeScan, and a scan can only be stopped with the same callback
     * instance that started it.
     */
    private BluetoothAdapter.LeScanCallback myReLeScanCallback = null; // 蓝牙搜索回调
    /**
     * Notify characteristic found in onServicesDiscovered; stays null until services are
     * discovered on a device that has it.
     */
    private BluetoothGattCharacteristic readGattCharacteristic = null; // 通道读
    /**
     * Write characteristic found alongside the read one; both must exist before a BLE connection
     * is reported.
     */
    private BluetoothGattCharacteristic writeGattCharacteristic = null; // 通道写
    /**
     * GATT callback built in onCreate under the same BLE condition as the scan callback; connect()
     * hands it to connectGatt.
     */
    private BluetoothGattCallback myGattCallback = null; // 蓝牙服务回调

    /**
     * Set true whenever a classic connection to the user's chosen address starts, from a discovery
     * match or from message 20.
     */
    public boolean isjinruLIANJIE = false;
    /** ********************4.0 连接使用变量结束*************************************************** */
    /** ************************连接时间************************************************************** */
    private Timer blueTimer;
    /**
     * Countdown task paired with blueTimer; every stop site checks both for non-null, cancels both
     * and nulls both, so they must always be set and cleared together.
     */
    private MyBlueTimerTask blutTask;

    /** *******************蓝牙解析开始******************************************************* */
    private int program_run_time;
    /**
     * Set from UtilTools.myJudg(data[2], 0) on every tenth classic frame; the area logic in
     * RunNewProgram only sends its outward move while this is false.
     */
    private boolean shanghang;
    /**
     * Companion to shanghang, from myJudg(data[2], 1); the area logic checks it before sending the
     * return move at the end position.
     */
    private boolean xiaxing;
    /**
     * Board position from data byte 7 of the classic frame; Java bytes are signed, so raw values
     * 128 to 255 arrive as -128 to -1. RunNewProgram compares it with the area's start and end
     * positions.
     */
    private int position;

    /**
     * Largest end_timer in CustomProgramlist, computed only when the program string has an area
     * section; RunNewProgram treats step max_end_time + 1 as the end of the schedule.
     */
    public int max_end_time;

    /** *******************蓝牙解析结束******************************************************* */

    /** *****下载程序使用开始**************************** */
    public String[] split;
    /**
     * Schedule entries built by RunProgramReceiver; RunNewProgram sets an entry's start_timer or
     * end_timer to -1 once that edge has fired, so each edge fires once per list.
     */
    public ArrayList<CustomProgramEntity> CustomProgramlist;
    public boolean isProgramThread;

    /**
     * Clients reach the service only through messages: the returned binder delivers them to myH,
     * and msg.replyTo becomes the reply channel.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Turns on local notifications for the characteristic and, for the read or write UUID, writes
     * ENABLE_NOTIFICATION_VALUE into one of its descriptors so the device starts sending.
     * onServicesDiscovered calls it for the read characteristic once both characteristics are
     * found; myBluetoothGatt must be the connection the characteristic came from.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        myBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        if (UUID_READ.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = null;

            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();

            // The null check keeps only the first descriptor of the list, which is then fetched
            // again by its own UUID. Example: descriptors [D1, D2] select D1.
            for (BluetoothGattDescriptor bluetoothGattDescriptor : descriptors) {
                if (descriptor == null) {
                    descriptor = characteristic
                            .getDescriptor((UUID
                                    .fromString(bluetoothGattDescriptor.getUuid()
                                            .toString())));
                }
            }

            // With no descriptors nothing is written, and only the local notification switch above
            // takes effect.
            if (descriptor != null) {
                descriptor
                        .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                myBluetoothGatt.writeDescriptor(descriptor);
            }

            return;
        }
        // Same selection for the write characteristic; a characteristic with any other UUID only
        // gets the local switch.
        if (UUID_WRITE.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = null;
            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
            for (BluetoothGattDescriptor bluetoothGattDescriptor : descriptors) {
                if (descriptor == null) {
                    descriptor = characteristic
                            .getDescriptor(UUID.fromString(bluetoothGattDescriptor.getUuid().toString()));
                }
            }
            descriptor
                    .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            myBluetoothGatt.writeDescriptor(descriptor);

            return;
        }
    }

    /**
     * 连接 BLE 设备
     *
     * @param address
     * @return 始终返回 true，表示连接开始
     */
    public boolean connect(String address) {
        // Begins a one-shot GATT connection (autoConnect false) and returns before it completes;
        // the outcome arrives in onConnectionStateChange. The address is remembered in
        // mBluetoothDeviceAddress so the disconnect handler can reconnect to it.
        System.out.println("连接进入connect");
        // A fresh attempt clears the classic error flag and the timeout flag, so the disconnect
        // handler may reconnect again until the new timeout fires.
        iserror2 = false;
        istimeOut = false;
        // Arms the 15-second watchdog on the worker handler; if onServicesDiscovered has not set
        // connectBlueTimeout by then, timeOutRunnable marks the attempt skipped and disconnects.
        mbleueHandler.postDelayed(timeOutRunnable, 15000);
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);// 将参数address中的蓝牙地址赋值给BluetoothDevice
        // The previous client is replaced here; the reconnect path disconnects and closes it
        // before calling connect.
        myBluetoothGatt = null;
        myBluetoothGatt = device.connectGatt(getApplicationContext(), false,
                myGattCallback);
        mBluetoothDeviceAddress = device.getAddress();

        return true;
    }


    /**
     * Program broadcast receiver, registered in onCreate and unregistered in onDestroy.
     */
    private RunProgramReceiver runProgramReceiver;

    /**
     * Registers both receivers, binds the application object, opens preferences and starts the
     * worker thread, then builds the LE scan and GATT callbacks only if the application reports
     * BLE support at this point; messages 1 and 102 later recompute that flag but do not build the
     * callbacks.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter02 = new IntentFilter(); // 下载程序广播接收
        intentFilter02.addAction("com.th.newprgram"); // 自定义下载提示
        intentFilter02.addAction("com.th.autoprgram"); // 系统下载提示
        runProgramReceiver = new RunProgramReceiver();
        // From API 33 the receiver is registered as not exported, so only this app and the system
        // can deliver the two program actions; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(runProgramReceiver, intentFilter02, Context.RECEIVER_NOT_EXPORTED); // 注册下载接收
        } else {
            registerReceiver(runProgramReceiver, intentFilter02); // 注册下载接收
        }

        // Only ACTION_FOUND is acted on in discoveryReceiver; the started and finished actions are
        // registered but lead to no work.
        IntentFilter intentFilter = new IntentFilter();
        // 每次开始搜索都发出广播
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // 每次搜索完毕都发出广播
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // session must be set before any message or callback runs, because nearly every handler
        // reads or writes its fields.
        session = (Th_Application) getApplication();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND); // 每次发现一个新设备都发出广播


        context = this;

        sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        edit = sharedPreferences.edit();

        // Registered with no export flag on every API level.
        registerReceiver(discoveryReceiver, intentFilter);// 注册广播接收器

        // Worker thread whose looper backs mbleueHandler.
        HandlerThread mHandlerThread = new HandlerThread("MyHandlerThread");
        mHandlerThread.start();

        mbleueHandler = null;
        mbleueHandler = new Handler(mHandlerThread.getLooper());

        // Without BLE support the scan and GATT callbacks are not built and stay null.
        if (!session.isSupportBlueoothBle) {
            if (timer != null) {
                timer.cancel();// 取消计时器
                timer = null;
            }
            boolean isStartTime = session.isStartTime;
        } else {
            // Scan callback with two modes chosen by smac: blank smac means a manual search that
            // collects devices whose names are on the local list, a non-blank smac means
            // scan-to-connect, which waits for that exact address.
            myReLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                // BluetoothDevice device 在连接的时候可以用来连接，在搜索的时候可以显示设备名称
                // rssi 设备连接的强度，int rssi 没有用
                // scanRecord 搜到蓝牙设备的时候发送的设备信息，byte[] scanRecord 没有用
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    System.out.println(device.getAddress());
                    System.out.println("进入搜索");
                    if (UtilTools.isBlankString(smac)) {

                        Search_Error.append("蓝牙4.0开始搜索:\n");
                        Search_Error.append("搜索到:" + device.getName() + ":" + device.getAddress() + "\n");
                        // A manual LE search switches scan mode off in the shared session, so
                        // later steps take the manual branches.
                        session.isSao = false; // 关闭扫描虚拟

                        // The allowed-name list is read from a file in the app's data directory on
                        // first need and cached for the service's lifetime; a null or empty list
                        // means no device is collected.
                        if (blueToolNames == null) {
                            blueToolNames = UtilTools.readBlueToolName("/data/data/com.th.th_kgc_remotecontrol/BlueName/BlueTooName.txt");
                        }
                        if (blueToolNames != null && blueToolNames.size() > 0) {
                            String blueTooName = device.getName();
                            String address = device.getAddress();
                            for (int i = 0; i < blueToolNames.size(); i++) {
                                address = device.getAddress();

                                System.out.println(address);
                                System.out.println(device.getAddress() + "--" + device.getName());
                                String name = blueToolNames.get(i);

                                // Names compare case-insensitively and unnamed devices never
                                // match. A match is added only if its address is not already
                                // listed; adding to an empty list and then running the duplicate
                                // check still leaves one copy. Example: empty list, device X
                                // found, X added, the loop finds X itself, so no second add.
                                if (blueTooName != null && blueTooName.equalsIgnoreCase(name)) {
                                    if (discoveredDevices.size() == 0) {
                                        discoveredDevices.add(device);
                                    }
                                    if (discoveredDevices.size() > 0) {
                                        Boolean flag = true;
                                        for (int j = 0; j < discoveredDevices.size(); j++) {
                                            if (device.getAddress().equals(discoveredDevices.get(j).getAddress())) {
                                                flag = false;
                                            }
                                        }
                                        if (flag) {
                                            discoveredDevices.add(device);
                                        }
                                    }
                                    // Stops at the first matching name so one callback adds a
                                    // device at most once.
                                    return;
                                }
                            }
                        }

                    } else {
                        Search_Error.append("蓝牙4.0开始扫描搜索" + smac + ":\n");
                        Search_Error.append("扫描搜索到:" + device.getName() + ":" + device.getAddress() + "\n");
                        // Scan-to-connect: the trimmed target must equal the reported address
                        // exactly, letter case included.
                        if(device!=null  && !UtilTools.isBlankString(device.getAddress())){

                            if (smac.trim().equals(device.getAddress())) {
                                try {
                                    // Message 19 tells the client the target was seen; send
                                    // failures are ignored so the connection still proceeds.
                                    toActivityMessenger.send(Message.obtain(null, 19));
                                } catch (Exception e) {

                                }
                                session.setDeviece(device);// 将获取到的蓝牙设备保存在session中
                                // Message 120 makes myH record the hit in isSaoNull and start a
                                // classic socket connection to smac, so a device found by the LE
                                // scan is connected over RFCOMM.
                                myH.sendEmptyMessage(120);
                                Search_Error.append("蓝牙4.0扫描搜索完" + smac + "==" + device.getAddress() + "\n");
                                // Passing true stops the LE scan; StartStopScan only starts
                                // scanning when given false.
                                StartStopScan(true); // 停止搜索
                            }
                        }

                    }
                }
            };

            // GATT callbacks are invoked on a Bluetooth binder thread rather than on myH's thread,
            // and they read and write the same service and session flags as the handlers.
            myGattCallback = new BluetoothGattCallback() {

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    System.out.println("连接 " + newState);
                    // On connect, waits 100 ms on the callback thread, then asks for service
                    // discovery; the result arrives in onServicesDiscovered.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        System.err.println("连接上GATT！");
                        Search_Error.append("蓝牙4.0连接上GATT\n");

                        try {
                        	Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                        Search_Error.append("蓝牙4.0开始获取上Servieces\n");
                        myBluetoothGatt.discoverServices();// 发现服务 然后到
                        // onServicesDiscovered 接收发现服务到消息
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        System.out.println("连接断开！");
                        Search_Error.append("蓝牙4.0进入连接断开-\n");

                        // Reconnect branch: runs while session.isConnectStase is true and the
                        // 15-second watchdog has not fired. Attempts are counted in chonglianCount
                        // and stop after eight; the count returns to zero when services are found
                        // or when the other branch runs. Example: the ninth drop in a row finds
                        // chonglianCount at 8 and does nothing.
                        if (session.isConnectStase == true && !istimeOut) { // session.isConnectStase属于主动断开，相反为通信中断 例如搜索页面点击断开
                            // An empty remembered address, meaning connect() was never called,
                            // skips reconnecting.
                            if (!mBluetoothDeviceAddress.equals("") && chonglianCount < 8) { // 普通断开重连
                                chonglianCount++;
                                Search_Error.append("蓝牙4.0进入重连--size" + chonglianCount + "\n");

                                System.out.println("进入重连" + chonglianCount);
                                // Disconnects and closes the old client before connect builds a
                                // new one, so each attempt leaves a single open client.
                                if (myGattCallback != null) // 先调用断开函数关闭连接，之后调用close 关闭服务
                                {
                                    myBluetoothGatt.disconnect();
                                    myBluetoothGatt.close();
                                }
                                connect(mBluetoothDeviceAddress); // 重新连接
                            }
                        } else { // 在搜索页面手动点击断开连接，进入此处

                            // Final disconnect: the reconnect counter starts over.
                            chonglianCount = 0;
                            // With no skip requested and session.isTimeout set, message 25 takes
                            // over (retry or disconnect dialog) and an ErrorLog with code 40007 is
                            // stored or uploaded through Th_Dao; otherwise only the disconnect
                            // broadcast goes out.
                            if ((iSSkip == false) && session.isTimeout) {
                                myH.sendMessage(myH.obtainMessage(25));
                                ErrorLog log = new ErrorLog();
                                log.LogCode = "40007";
                                log.OS = "Android";
                                log.UserID = session.user.getUID();
                                log.ULogin = session.user.getULogin();
                                log.Device = UtilTools.printDeviceInf();
                                log.Network = NetWorkUtil.getCurrentNetworkType(context);
                                log.LogInfo = "正确断开连接";
                                // IsRoot is Y or N according to UtilTools.isRoot.
                                if (UtilTools.isRoot()) {
                                    log.IsRoot = "Y";
                                } else {
                                    log.IsRoot = "N";
                                }
                                log.AppVersion = UtilTools.getVersionName(context);
                                Th_Dao.AddErrorLogOrUploadLog(context, log);
                            } else {
                                sendBroadcast(new Intent("com.th.Bluetoth_DisconnectReceiver"));
                            }
                            // The client is closed but kept in the field; the next connect
                            // replaces it.
                            if (myGattCallback != null) {
                                myBluetoothGatt.close();// 调用close 关闭服务
                            }
                            // When external storage is mounted, a timestamped line is appended to
                            // a text file in a crash directory there; the directory is created
                            // when missing and write errors are ignored.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                long timemillins = System.currentTimeMillis();
                                StringBuffer sb = new StringBuffer();
                                String time = formatter.format(new java.util.Date());
                                sb.append("\n" + time + "----");
                                sb.append("sussess");
                                String path = "/sdcard/crash/";
                                File dir = new File(path);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                try {
                                    // Append mode keeps every earlier line in the file.
                                    FileOutputStream fos = new FileOutputStream(path + "bluecolse.txt", true);
                                    fos.write(sb.toString().getBytes());
                                    fos.close();
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }

                // Runs after discoverServices. Looks the service up by uuid, fetches both
                // characteristics, enables notifications on the read one, and when both exist
                // resets the retry counters, reports message 20 to the client and sets
                // connectBlueTimeout so the pending watchdog leaves the link alone.
                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);
                    // connectTimeout only records that this callback was reached.
                    connectTimeout = true; //进入连接时间解除
                    Search_Error.append("蓝牙4.0进入获取Servieces回调\n");
                    System.err.println("连接上onServicesDiscovered！");

                    if (myBluetoothGatt != null) {
                        List<BluetoothGattService> services = myBluetoothGatt.getServices();
                        System.err.println(services);
                        if (services != null) {
                            System.err.println(services.size());
                            Search_Error.append("蓝牙4.0获取BluetoothGattService size=" + services.size() + "\n");
                        } else {
                            Search_Error.append("蓝牙4.0获取BluetoothGattService size=null\n");
                        }
                        for (int i = 0; i < services.size(); i++) {
                            System.out.println("services--uuid" + services.get(i).getUuid());
                        }
                        // Null when the device lacks the service, in which case the characteristic
                        // lookups below are skipped.
                        myGattService = myBluetoothGatt.getService(uuid);// 获得服务
                        Search_Error.append("蓝牙4.0通过UUID获取Servieces对象==" + myGattService + "\n");
                    }

                    if (myGattService != null) // 如果上面的服务不是空的服务对
                    {
                        System.err.println("连接上myGattService！");
                        String uuid = myGattService.getUuid().toString();// 如果上面的服务不是空的，再获得这个服务的
                        // UUid
                        System.out.println("获得BLE GATT Services 成功 : " + uuid);

                        readGattCharacteristic = myGattService
                                .getCharacteristic(UUID_READ);// 获得特征
                        if (readGattCharacteristic != null) { // 判断服务是不是有读特征
                            System.err.println("连接上readGattCharacteristic！");
                            String uuidRead = readGattCharacteristic.getUuid()
                                    .toString();
                            // Local notification switch only; the descriptor write that asks the
                            // device to send comes from setCharacteristicNotification below.
                            myBluetoothGatt.setCharacteristicNotification(
                                    readGattCharacteristic, true); // 设置服务监听
                            System.out.println("获得BLE GATT red成功 : " + uuidRead);
                        }
                        writeGattCharacteristic = myGattService
                                .getCharacteristic(UUID_WRITE); // 获得写特征

                    }

                    // Both characteristics are needed before the connection counts as established.
                    if (readGattCharacteristic != null
                            && writeGattCharacteristic != null) {
                        System.out.println("找到了READ和WRITE");
                        setCharacteristicNotification(readGattCharacteristic, true);
                      byte[] red=   readGattCharacteristic.getValue();
                        try {
                            // Success resets the GATT reconnect counter so a later drop gets eight
                            // fresh attempts.
                            chonglianCount = 0;
                            ReadDataNullCount = 0;
                            // Manual connections report the chosen address; scan connections
                            // report smac, after normalizing it and storing it in
                            // session.blue4Mac.
                            if (!session.isSao) {
                                toActivityMessenger.send(Message.obtain(
                                        null,
                                        20,
                                        address));

                            } else {
                                // A 17-character address is six two-digit octets joined by colons,
                                // so characters 3 to 5 are the second octet. When it is 04, the
                                // first 04 in the string becomes 03. Example: xx:04:yy becomes
                                // xx:03:yy in the second octet.
                                if (!UtilTools.isBlankString(smac) && !UtilTools.isBlankString(smac) && smac.length() == 17) {
                                    if (smac.substring(3, 5).contains("04")) {
                                        smac = smac.replaceFirst("04", "03");
                                    }
                                }
                                session.blue4Mac = smac;
                                toActivityMessenger
                                        .send(Message
                                                .obtain(null,
                                                20,
                                                smac));
                            }
                            // Tells timeOutRunnable the link is up; the runnable sets this back to
                            // false after it runs.
                            connectBlueTimeout = true;
                        } catch (Exception e) {

                        }



                    }
                }

                // Explicit reads do not deliver data here; device frames arrive through
                // onCharacteristicChanged.
                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);

                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // Server 端返回的数据
                        byte[] data = characteristic.getValue();

                        if (data != null) {

                            int length = data.length;
                        }
                    }
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicWrite(gatt, characteristic, status);
                    // status SUCCESS 表示SERVER 接受数据成功

                }

                // Reassembles device frames from notification chunks into a 19-byte buffer. A
                // chunk whose first byte is 3 or 6 starts a frame; later chunks continue it
                // without a header. Once at least 18 bytes are buffered the frame is complete.
                // Example: a 10-byte chunk starting with 3, then an 8-byte chunk, gives count 18
                // and a finished frame.
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);
                    byte[] data = characteristic.getValue(); // server 主动发的数据
                    String s = UtilTools.getHexString(data, 0, data.length);
                    if ((data != null) && (data.length > 0)) {

                        // Only the first byte of a chunk is checked, so a 3 or 6 inside a chunk
                        // does not restart assembly.
                        if (data[0] == 3 || data[0] == 6) {
                            isheadO3 = true;
                        }
                        if (isheadO3) {
                            if (tempdata == null) {
                                tempdata = new byte[19];
                            }
                            // Bytes beyond the 19-byte buffer discard the partial frame and reset
                            // the count. Example: one 20-byte chunk fills 19 slots, then the
                            // twentieth byte triggers the reset, so it never completes a frame.
                            if (count < 19) {
                                for (int i = 0; i < data.length; i++) {
                                    if (count >= tempdata.length) {
                                        count = 0;
                                        tempdata = null;
                                        break;
                                    }
                                    tempdata[count] = data[i];
                                    count++;
                                }
                            }
                            // Complete frame: it is kept in sendtempdata for the forwarding step,
                            // its pause flag (myJudg on byte 3) is queued in pauses, and assembly
                            // state is reset for the next header.
                            if (tempdata != null && count >= 18) {
                                sendtempdata = tempdata; // 18 长度的数据指令
                                pase_status_index++;
                                Boolean pause_status = UtilTools.myJudg(sendtempdata[3], 1); // 接收到的state
                                pauses.add(pause_status);
                                String getHexString = UtilTools.getHexString(sendtempdata, 0, 18);
                                tempdata = null; // 清空初次记录的data
                                count = 0; // 清空计数
                                isheadO3 = false;

                                // flag is a one-shot request set by message 3: the first complete
                                // frame after it goes to myH as message 14 with arg1 1.
                                if (flag == 1) {
                                    try {
                                        byte[] m_data = null;
                                        // The copy is two bytes shorter than the frame and takes
                                        // frame bytes 2 to 16; for a 19-byte frame that is 17
                                        // slots with indexes 0 to 14 filled.
                                        m_data = new byte[sendtempdata.length - 2];
                                        for (int i = 2; i < sendtempdata.length - 2; i++) {
                                            m_data[i - 2] = sendtempdata[i];
                                        }
                                        mMessenger.send(Message.obtain(myH, 14, 1, 0, m_data));
                                        flag = 0;
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }

                        // timeindex grows by 100 for every non-empty notification, not only
                        // complete frames, and is shared with the classic reader; the exact
                        // comparison with 1000 fires forwarding on every tenth notification, so it
                        // must be reset each time.
                        timeindex += 100;
                        if (timeindex == 1000) {
                            boolean isNext = false;
                            // Pause state for the last batch: session.isPause becomes true if any
                            // queued flag was true, then the queue empties.
                            if (pauses != null && pauses.size() > 0) {
                                for (int i = 0; i < pauses.size(); i++) {
                                    if (pauses.get(i) != null) {
                                        if (pauses.get(i)) {
                                            isNext = true;
                                        }
                                    }
                                }
                            }
                            if (isNext) {
                                session.isPause = true;
                            } else {
                                session.isPause = false;
                            }
                            pase_status_index = 0;
                            pauses.clear();
                            // 去掉开始和结尾的两位后发送蓝牙数据
                            byte[] m_data = new byte[sendtempdata.length - 2];
                            // Same trimming as above: bytes 2 to 16 of the last complete frame.
                            for (int i = 2; i < sendtempdata.length - 2; i++) {
                                m_data[i - 2] = sendtempdata[i];
                            }
                            if (m_data == null || m_data.length < 1) {
                                return;
                            } else {
                                try {


                                    // Reset before the header check so the next batch counts from
                                    // zero.
                                    timeindex = 0;
                                    // Message 10 goes out only when the last complete frame had
                                    // header 3 or 6; myH relays it to the client and advances any
                                    // running program.
                                    if ((sendtempdata[0] == 3) || (sendtempdata[0] == 6)) {
                                        mMessenger.send(Message.obtain(myH, 10, m_data));
                                    } else {
                                        return;
                                    }

                                } catch (Exception e) {
                                }
                            }

                        }

                    }
                }
            };
        }
    }


    // 开始搜索和停止搜索
    public void StartStopScan(boolean enable) {
        // true stops the LE scan. false clears the collected devices, disconnects any GATT client,
        // turns the adapter on if it is off, then stops and restarts the scan so only one scan
        // with this callback is active.
        System.out.println("进入连接4.0" + enable);
        if (enable) {
            System.out.println("关闭");
            bluetoothAdapter.stopLeScan(myReLeScanCallback);
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
            if (discoveredDevices != null) {
                discoveredDevices.clear();
            }
            if (myBluetoothGatt != null) {
                myBluetoothGatt.disconnect();
            }

            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(myReLeScanCallback);
                bluetoothAdapter.startLeScan(myReLeScanCallback);
                System.out.println("开始重新查找蓝牙设备");
            }
        }
    }

    // 发现设备的广播接收器，用于搜索都设备接收
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        // Handles classic discovery results. In a manual search it collects devices whose names
        // are on the list or, once message 20 has set an address, connects when that address is
        // found; in scan mode it connects when the found address matches smac.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            System.out.println(" 进入搜索");

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 如果是寻找搜索到经典设备
                tmpDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Binds the shared trace if no search message has done so yet.
                if (Search_Error == null) {
                    Search_Error = session.Search_Error;
                }
                // session.isSao false means a manual search or a manual connect.
                if (!session.isSao) { // 手动搜索
                    if (blueToolNames == null) {
                        blueToolNames = UtilTools.readBlueToolName("/data/data/com.th.th_kgc_remotecontrol/BlueName/BlueTooName.txt");
                    }
                    if (tmpDevice != null) {
                        Search_Error.append("蓝牙2.0开始搜索:\n");
                        Search_Error.append("搜索到:"+tmpDevice.getName()+":"+tmpDevice.getAddress()+"\n");
                        // Blank address means collect mode; a non-blank address, set by message
                        // 20, switches to connect-on-sight.
                        if (UtilTools.isBlankString(BluetoothClientService.this.address)) {

                            try {
                                if (blueToolNames != null && blueToolNames.size() > 0) {
                                    String blueTooName = tmpDevice.getName();
                                    if (!UtilTools.isBlankString(blueTooName)) {
                                        String address2 = tmpDevice.getAddress();
                                        if (!UtilTools.isBlankString(address2)) {
                                            // The found address is normalized only for comparison:
                                            // a second octet of 04 turns every 04 in the string
                                            // into 03, so the 04 and 03 forms of one device count
                                            // as the same. The stored device keeps its real
                                            // address.
                                            if (address2.length() == 17) {
                                                if (address2.substring(3, 5).contains("04")) {
                                                    address2 = address2.replace("04", "03");
                                                }
                                            }
                                        }


                                        for (int i = 0; i < blueToolNames.size(); i++) {
                                            System.out.println(address2);
                                            System.out.println(tmpDevice.getAddress() + "--" + tmpDevice.getName());
                                            String name = blueToolNames.get(i);
                                            System.out.println(blueTooName + "--" + name);

                                            if (blueTooName.equalsIgnoreCase(name)) {

                                                if (discoveredDevices.size() == 0) {
                                                    discoveredDevices.add(tmpDevice);
                                                }
                                                // The duplicate check normalizes both sides, so a
                                                // device already listed under either form is not
                                                // added again.
                                                if (discoveredDevices.size() > 0) {
                                                    Boolean flag = true;
                                                    for (int j = 0; j < discoveredDevices.size(); j++) {
                                                        String address_discovered = discoveredDevices.get(j).getAddress();
                                                        if (!UtilTools.isBlankString(address_discovered)) {
                                                            if (address_discovered.length() == 17) {
                                                                if (address_discovered.substring(3, 5).contains("04")) {
                                                                    address_discovered = address_discovered.replace("04", "03");
                                                                }
                                                            }
                                                        }

                                                        if (address2.equals(address_discovered)) {
                                                            flag = false;
                                                        }
                                                    }
                                                    if (flag) {
                                                        discoveredDevices.add(tmpDevice);
                                                    }
                                                }
                                                // Returns after the first matching name; the
                                                // remaining names are not checked.
                                                return;
                                            }
                                        }
                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure while collecting clears session.isTimeout, which
                                // later keeps disconnect paths from sending message 25.
                                session.isTimeout = false;
                            }


                        } else {
                            try {
                                // Exact, case-sensitive address match; a match sets
                                // isCommercialPublic to false in session and preferences before
                                // the socket connect starts.
                                if (BluetoothClientService.this.address.equals(tmpDevice.getAddress())) {

                                    session.isCommercialPublic = false; // 将标志位改为假，否则当用
                                    // 户点击硬件连接时候不进入连接操作
                                    edit.putBoolean("isCommercialPublic", false);
                                    edit.commit();
                                    /** 通过搜索蓝牙连接为家庭用户 蓝牙连接 开始 */

                                    System.out
                                            .println("process 搜索完毕 进入相等通过搜索蓝牙为连接为家庭用户");
                                    isjinruLIANJIE = true;

                                    // The connect runnable goes to the worker handler;
                                    // connectThread keeps it so colseSocket can remove it while
                                    // still queued.
                                    connectThread = new SocketCennectThread();// 新建连接蓝牙
                                    mbleueHandler.post(connectThread);

                                }
                            } catch (Exception e) {
                                try {
                                    // On failure the client gets message 21 with the devices
                                    // collected so far.
                                    toActivityMessenger.send(Message
                                            .obtain(null,
                                                    21,
                                                    discoveredDevices));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }

                        }
                    }
                } else { // 当前是扫一扫蓝牙
                    // Scan mode over classic discovery: a match is accepted only while no reader
                    // loop runs, that is while isTrue is false.
                    if (tmpDevice != null) {
                        Search_Error.append("蓝牙2.0开始扫描搜索"+smac+":\n");
                        String address = tmpDevice.getAddress();
                        System.out.println("process 搜索完毕 进入相等通过扫一扫蓝牙为连接为商业用户" + address + "--" + smac);
                        System.out.println(address + "--" + smac);
                        // The target is also tried with its first 03 turned into 04, and both
                        // forms compare case-insensitively against the found address.
                        String blue = smac.replaceFirst("03", "04");
                        if (!isTrue) {
                        	Search_Error.append("扫描搜索到:"+tmpDevice.getName()+":"+tmpDevice.getAddress()+"\n");
                            if (smac.equalsIgnoreCase(tmpDevice.getAddress()) || 
                            		blue.equalsIgnoreCase(tmpDevice.getAddress())) {
                                try {
                                    // Message 40 tells the client the target was found; send
                                    // errors are ignored.
                                    toActivityMessenger.send(Message.obtain(null,
                                            40, null));
                                } catch (Exception e) {
                                }
                                // Stops the countdown so it does not later report a failed scan.
                                if (blueTimer != null && blutTask != null) {
                                    blueTimer.cancel();
                                    blutTask.cancel();
                                    blueTimer = null;
                                    blutTask = null;
                                }
                                session.isCommercialPublic = true;
                                edit.putBoolean("isCommercialPublic", true);
                                edit.commit();
                                Search_Error.append("扫描搜索完毕"+smac+"=="+tmpDevice.getAddress()+"\n");

                                // Connects to the 03 form of the target; the device is rebuilt
                                // from that address instead of using the one found.
                                smac = smac.replaceFirst("04", "03");
                                tmpDevice = bluetoothAdapter.getRemoteDevice(smac);

                                connectThread = new SocketCennectThread();

                                mbleueHandler.post(connectThread);



                            }
                        }
                    }
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

            }
        }
    };

    /**
     * Reader and writer for the current classic socket, null when there is none; Write,
     * WriteOneMessage and message 3 send through it.
     */
    private ConnectedMyThread connectedMyThread = null;

    // **********************socket通信线程***********************************************************************************************************/

    class SocketCennectThread implements Runnable {
        /**
         * Shadows the service's my_socket, so connecting here leaves the service field untouched;
         * the socket is handed to ConnectedMyThread instead.
         */
        private BluetoothSocket my_socket = null;

        /**
         * Runs on the worker handler. Switches the service into classic mode, arms an 8-second
         * watchdog, opens an insecure RFCOMM socket to tmpDevice using ConstantValues.PRIVATE_UUID
         * and blocks in connect. On success it starts the reader and, 500 ms later on the main
         * thread, either closes it again (a skip arrived) or reports message 20.
         */
        @Override
        public void run() {
            try {

                // Forces the classic branch in timeOutRunnable and later handlers, even when an LE
                // scan found the device.
                session.isSupportBlueoothBle = false;
                Search_Error.append("蓝牙2.0建立通信线程");

                iserror2 = false;
                // The watchdog is queued on the same worker thread that runs this connect, so it
                // can only run after connect returns or throws.
                mbleueHandler.postDelayed(timeOutRunnable, 8000);// 启动连接监听
                System.out.println("process 搜索完毕 进入连接socket");
                my_socket = null;

                BluetoothDevice tp = bluetoothAdapter
                        .getRemoteDevice(tmpDevice.getAddress());

                my_socket = tp
                        .createInsecureRfcommSocketToServiceRecord(ConstantValues.PRIVATE_UUID);
                // Discovery is cancelled before connecting because an ongoing inquiry competes
                // with the connection attempt.
                bluetoothAdapter.cancelDiscovery();
                System.out.println(" 启动连接");
                my_socket.connect();
                System.out.println(" 启动连接2");

                // Only a successful connect records the device in session.
                session.setDeviece(tmpDevice);

                // The reader loop runs only while isTrue is true, so it is set before the thread
                // starts.
                isTrue = true;
                // 新建连接了 传蓝牙连接对象
                connectedMyThread = new ConnectedMyThread(my_socket);// 新建工作线程
                connectedMyThread.start();// 启动工作线程

                // Marks the link as confirmed for the pending watchdog.
                connectBlueTimeout = true;// 只要新建了，就当做连接成功

                new Handler(getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                    	 // A skip that arrived during connect (iSSkip set and no connect error)
                    	 // tears the new link down and sends message 17.
                    	 if (iSSkip && !iserror2) { // 连接超时后断开连接，或直接断开
                             if (connectedMyThread != null) {
                                 System.out.println("进入连接关闭");
                                 connectedMyThread.colseSocket();
                                 connectedMyThread = null;
                             }

                             iSSkip = false;
                             try {
                                 System.out.println("进入连接发送中断connectedMyThread");
                                 toActivityMessenger.send(Message.obtain(null,
                                         17, null));
                             } catch (RemoteException e) {
                                 e.printStackTrace();
                             }
                         } else {
                             try {
                                 // Otherwise session.isConnectStase is cleared and message 20
                                 // reports the address; when error_count is non-zero, meaning this
                                 // connect was a retry from message 25, no report is sent and the
                                 // counter returns to 0.
                                 session.isConnectStase = false;
                                 if (error_count == 0) {
                                     toActivityMessenger.send(Message.obtain(null, 20, tmpDevice.getAddress()));
                                 } else {
                                     error_count = 0;
                                 }
                             } catch (Exception e) {
                             }
                         }
                    
                       
                    }
                }, 500);

            } catch (Exception e) {

                System.out.println(" 进入连接 线程异常");
                try {
                    // A failure whose message is exactly Device or resource busy is ignored
                    // completely: no flag, no broadcast, no retry.
                    String message = e.getMessage();
                    // 出现 Device or resource busy 异常时不做处理
                    if (!"Device or resource busy".equals(message)) {
                        Search_Error.append("蓝牙2.0连接错误"+e.getMessage());
                        System.out.println(message);
                        // iserror2 keeps the watchdog from also sending message 17.
                        iserror2 = true;
                        // error_count decides what a failure does. Example: a first connect fails
                        // with error_count 0, so only the disconnect broadcast goes out; a retry
                        // started by message 25 fails with error_count 1, so message 25 runs
                        // again, raises the count to 2 and opens the disconnect dialog.
                        if (error_count != 1) {
                            sendBroadcast(new Intent("com.th.Bluetoth_DisconnectReceiver")); // 给主界面发送广播
                        } else {
                            System.out.println("进入发送连接错误");
                            myH.sendMessage(myH.obtainMessage(25));
                        }
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                e.printStackTrace();

            }

        }

    }

    BluetoothServerSocket temp = null;
    /**
     * Set when a classic connect fails; connect() and SocketCennectThread clear it at the start of
     * each attempt.
     */
    boolean iserror2 = false; // 检测是否进入错误2
    /**
     * Watchdog posted on mbleueHandler by connect (15 s) and SocketCennectThread (8 s). If
     * connectBlueTimeout is still false it marks the attempt skipped and stops it: the classic
     * branch closes the reader and sends message 17 unless a connect error already occurred, the
     * BLE branch stops scanning and disconnects. It then clears its queued copies and resets
     * connectBlueTimeout.
     */
    Runnable timeOutRunnable = new Runnable() {

        @Override
        public void run() {
            // Set on every run, even after a successful connection, so a later GATT disconnect
            // skips the automatic reconnect until connect() clears it.
            istimeOut = true;
            System.out.println("进入timeOutRnanable");
            if (!connectBlueTimeout) // 连接超时时进入超时判断
            {
                System.out.println("进入timeOutRnanable" + connectBlueTimeout + "---" + session.isConnectStase);
                iSSkip = true;
                Blue4iSSkip = true;
                isjieshu = true;
                if (!session.isSupportBlueoothBle)// 当为蓝牙2.0连接时
                {
                    // The classic teardown only runs when session.isConnectStase is true and no
                    // search countdown is active.
                    if (session.isConnectStase && (blueTimer == null)) {
                        isTrue = false;
                        bluetoothAdapter.cancelDiscovery();
                        if (connectedMyThread != null) {
                            System.out.println("进入关闭");
                            connectedMyThread.colseSocket();
                            connectedMyThread = null;
                        }
                        try {
                            System.out.println("进入连接发送中断");
                            if (!iserror2) // 若都出现错误2，不再发送中断信号
                            {
                                System.out.println("进入连接发送中断" + iserror2);
                                bluetoothAdapter.cancelDiscovery();
                                toActivityMessenger.send(Message.obtain(null, 17, null));
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else{
                    
                    if(session.isConnectStase){
                    StartStopScan(true); // 停止搜索
                    if (myBluetoothGatt != null) {
                        Search_Error.append("蓝牙4.0进入连接时间到\n");
                        myBluetoothGatt.disconnect();
                    }
                    System.out.println("进入连接发送中断");
                }
                }

                // An abandoned attempt also clears session.isTimeout, which keeps later disconnect
                // paths from sending message 25.
                if (session.isConnectStase) {
                    session.isTimeout = false;
                }
            }
            // Removes any other queued copy, since both connect paths post this same Runnable
            // instance.
            mbleueHandler.removeCallbacks(timeOutRunnable);
            // Resets confirmation so the next attempt starts unconfirmed.
            connectBlueTimeout = false;
        }
    };

    /**
     * Set by message 120; the BLE branch of message 102 checks it 5 seconds after starting the
     * scan and reports message 37 while it is still false.
     */
    boolean isSaoNull = false; // 判断扫描搜索在超时后判断搜索结果 true=搜索到结果

    /**
     * Parses program broadcasts. com.th.newprgram carries NewProgramValue as entries joined by _
     * plus an optional area section after #; each entry is start|end|key|type and each area is
     * start|end|startPosition|endPosition. It fills CustomProgramlist and sends a first key
     * command; any other action stops a running program.
     */
    class RunProgramReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.th.newprgram".equals(intent.getAction())) {
                String NewProgramValue = intent.getStringExtra("NewProgramValue");
                System.out.println("NewProgramValue" + NewProgramValue);
                if (!UtilTools.isBlankString(NewProgramValue)) {
                    // -1 so the first message 10 after this advances the step to 0.
                    program_time = -1;
                    cxValue = NewProgramValue.trim();
                    String[] split = cxValue.split("#");
                    CustomProgramlist = new ArrayList<CustomProgramEntity>();
                    cxValue = split[0];
                    cxValue = cxValue.trim();
                    String[] cxValueplit = cxValue.split("_");
                    // Entries before # are added only when there are at least two of them; a lone
                    // entry is used only by the no-area branch below.
                    if (cxValueplit.length > 1) {
                        for (int i = 0; i < cxValueplit.length; i++) {

                            CustomProgramEntity custom = new CustomProgramEntity();

                            String[] split3 = cxValueplit[i].split("\\|");
                            if (split3 != null) {
                                for (int j = 0; j < split3.length; j++) {
                                    // Fields always come from fixed positions 0 to 3, so each
                                    // entry needs four parts; the loop repeats the same assignment
                                    // once per non-empty part.
                                    if (!split3[j].equals("")) {
                                        custom.start_timer = Integer
                                                .parseInt(split3[0]);
                                        custom.end_timer = Integer
                                                .parseInt(split3[1]);
                                        custom.jian_zhi = Integer
                                                .parseInt(split3[2]);
                                        custom.type = split3[3];
                                    }
                                }
                            }
                            CustomProgramlist.add(custom);
                        }
                    }
                    // Area section: each area becomes an entry of type area whose positions drive
                    // the movement logic in RunNewProgram.
                    if (split.length > 1) {
                        String area = split[1];
                        String[] areaValueplit = area.split("_");
                        for (int i = 0; i < areaValueplit.length; i++) {

                            CustomProgramEntity custom = new CustomProgramEntity();

                            String[] split3 = areaValueplit[i].split("\\|");
                            if (split3 != null) {
                                for (int j = 0; j < split3.length; j++) {
                                    if (!split3[j].equals("")) {
                                        custom.start_timer = Integer
                                                .parseInt(split3[0]);
                                        custom.end_timer = Integer
                                                .parseInt(split3[1]);
                                        custom.start_position = Integer
                                                .parseInt(split3[2]);
                                        custom.end_position = Integer
                                                .parseInt(split3[3]);
                                        if (custom.start_position == custom.end_position) {
                                            custom.type = "area";
                                        } else {
                                            custom.type = "area";
                                        }
                                    }
                                }
                            }
                            CustomProgramlist.add(custom);
                        }
                    }
                    // Example: NewProgramValue 0|5|12|doubleclick_6|9|20|longclick#10|30|2|5 gives
                    // three entries, the last an area from position 2 to 5 between steps 10 and
                    // 30, and max_end_time 30.
                    if (split.length > 1) {
                        max_end_time = CustomProgramlist.get(0).end_timer;

                        for (int i = 0; i < CustomProgramlist.size(); i++) {
                            if (max_end_time < CustomProgramlist.get(i).end_timer) {
                                max_end_time = CustomProgramlist.get(i).end_timer;
                            }
                        }
                    }
                    // With an area section the program runs: the first command uses the value
                    // stored for this sku under th_time15, or 50 when none is stored, and
                    // isRunProgram_status lets message 10 step the schedule.
                    if (split.length > 1) {
                        ArrayList<MainBoardInstructioEntiy> queryCodeProgram = Th_Dao.queryCodeProgram(context, new String[]{session.sku, "th_time15"});
                        if (queryCodeProgram != null && queryCodeProgram.size() > 0) {
                            // Byte.parseByte accepts only -128 to 127 and throws on anything else.
                            byte x = Byte.parseByte(queryCodeProgram.get(0).MBInsValue);
                            byte[] workmodel = new byte[5];
                            workmodel[0] = 6;
                            workmodel[1] = 2;
                            workmodel[2] = x;
                            workmodel[3] = 0;
                            // Command frame: 6, 2, value, 0 and a checksum that is the sum of the
                            // first four bytes cut to a byte. Example: value 50 gives 6 + 2 + 50 +
                            // 0 = 58.
                            workmodel[4] = (byte) (workmodel[0] + workmodel[1] + workmodel[2] + workmodel[3]);
                            Write(workmodel);
                        } else {
                            byte x = Byte.parseByte("50");
                            byte[] workmodel = new byte[5];
                            workmodel[0] = 6;
                            workmodel[1] = 2;
                            workmodel[2] = x;
                            workmodel[3] = 0;
                            workmodel[4] = (byte) (workmodel[0] + workmodel[1] + workmodel[2] + workmodel[3]);
                            Write(workmodel);

                        }
                        isRunProgram_status = true;

                    } else {
                        // No area section: the program does not step, and only the key value of
                        // the first entry is sent once. Example: 0|5|12|singleclick sends value
                        // 12.
                        isRunProgram_status = false;
                        int auto_jian_zhi = 0;
                        String[] split3 = cxValueplit[0].split("\\|");
                        if (split3 != null) {
                            for (int j = 0; j < split3.length; j++) {
                                if (!split3[j].equals("")) {
                                    auto_jian_zhi = Integer.parseInt(split3[2]);
                                }
                            }
                        }

                        // The cast keeps the low eight bits, so 300 would become 44.
                        byte x = (byte) auto_jian_zhi;
                        byte[] workmodel = new byte[5];
                        workmodel[0] = 6;
                        workmodel[1] = 2;
                        workmodel[2] = x;
                        workmodel[3] = 0;
                        workmodel[4] = (byte) (workmodel[0] + workmodel[1] + workmodel[2] + workmodel[3]);
                        Write(workmodel);

                    }
                }
            } else {
                // Any other action, such as com.th.autoprgram, stops stepping and resets the step
                // counter.
                isRunProgram_status = false;
                program_time = -1;
            }
        }
    }

    /**
     * GATT reconnect attempts since the last success; capped at 8 in onConnectionStateChange.
     */
    private int chonglianCount = 0;
    int ReadDataNullCount = 0; // 发送数据服务失败连接次数
    boolean connectTimeout = false; // 进入连接后监听连接

    /**
     * Set true by a successful classic connect or BLE service discovery; reset to false by every
     * timeOutRunnable run and by message 1.
     */
    boolean connectBlueTimeout = false; // 连接超时防止接受完数据后还要监听超时，屏蔽连接超时监听
    /**
     * Set by timeOutRunnable and cleared by connect(); while true, a GATT disconnect does not
     * reconnect.
     */
    boolean istimeOut = false;

    /**
     * Last address passed to connect(); empty until then, which blocks the GATT reconnect.
     */
    private String mBluetoothDeviceAddress = "";
    /**
     * Shared by the classic reader and the BLE callback; grows by 100 per frame or notification,
     * fires forwarding at exactly 1000 and then returns to 0.
     */
    int timeindex = 0;// 定时器需要使用记录值
    /** ********************** time start ***************************************** **/
    private Timer timer = null; // 计时器
    /**
     * Seconds left in the search countdown; every start sets it to 6.
     */
    private int bluetime = 6;
    /**
     * Empty means a manual search; messages 102 and 120 and the discovery receiver turn a second
     * octet 04 into 03 before connecting to it.
     */
    private String smac = ""; // 扫描的address
    /**
     * Copy of arg1 from messages 1, 20 and 102.
     */
    int ischongxin = 0;

    private boolean isjieshu = true; // 是否在进入连续发送蓝牙
    /**
     * Address chosen by the client in message 20; a non-blank value makes the discovery receiver
     * connect on sight. Messages 1 and 90 clear it.
     */
    private String address = "";
    /**
     * Set by timeOutRunnable and message 44, cleared by messages 1, 20 and 102. While set, the
     * reader stops reading and the countdown sends message 17.
     */
    public boolean iSSkip = false;// 是否直接断开蓝牙显示重连界面没,直接断开不走重连

    public boolean Blue4iSSkip = false; // 是否直接断开蓝牙显示重连界面

    /**
     * Counts message 25 runs; messages 1 and 102 and a retried connect's success check reset it.
     * The run that raises it to 1 may retry; raising it to 2 or more opens the disconnect dialog.
     */
    private int error_count = 0;

    /**
     * Search countdown scheduled at once and then every second. In a manual search it sends each
     * remaining value to the client as message 5, handles a pending skip, and at zero ends the
     * search. Example: bluetime starts at 6, the first run at time 0 makes it 5, so the sixth run,
     * about five seconds in, reaches 0.
     */
    class MyBlueTimerTask extends TimerTask {
        /**
         * Makes the end-of-search step run only once per task.
         */
        public boolean isBLUETOOTH_SEARCH_OUT = true;

        @Override
        public void run() {
            bluetime--;

            // A skip cancels and resets the countdown and, in a manual search, cancels discovery
            // and sends message 17.
            if (iSSkip) {
                if (blueTimer != null && blutTask != null) {
                    blueTimer.cancel();
                    blutTask.cancel();
                    blueTimer = null;
                    blutTask = null;
                }
                bluetime = 6;
                iSSkip = false;
                try {
                    if (!session.isSao) {
                        System.out.println("进入发送中断");
                        bluetoothAdapter.cancelDiscovery();
                        toActivityMessenger.send(Message.obtain(null,
                                17,
                                null));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (!session.isSao) {
                    mMessenger.send(Message.obtain(myH,
                            5, bluetime));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // End of search: discovery stops and the countdown is cancelled; a manual search goes
            // on to message 40 for the whitelist check, a scan search to message 37 because the
            // target was not seen.
            if (bluetime == 0 && isBLUETOOTH_SEARCH_OUT) {
                session.connecttime = bluetime;
                isBLUETOOTH_SEARCH_OUT = false;
                bluetoothAdapter.cancelDiscovery();

                if (blueTimer != null && blutTask != null) {
                    blueTimer.cancel();
                    blutTask.cancel();
                    blueTimer = null;
                    blutTask = null;
                }
                System.out.println(bluetime + "---" + session.isSao);
                bondedDevices = bluetoothAdapter.getBondedDevices();
                if (!session.isSao) {
                    Search_Error.append("搜索时间到\n");
                    myH.sendEmptyMessage(40);

                } else { // 发送扫一扫搜索结束
                    Search_Error.append("扫描搜索时间到:未搜索到指定按摩椅\n");
                    myH.sendMessage(myH.obtainMessage(37, null));
                }

                // On BLE-capable devices the LE scan is stopped as well.
                if (session.isSupportBlueoothBle) {
                    StartStopScan(true);
                }
                System.out.println(bluetime + "---");
            }
        }
    }

    /**
     * Owns the connected classic socket's streams: run reads and parses device frames, write sends
     * commands, colseSocket stops and closes.
     */
    class ConnectedMyThread extends Thread {
        public BluetoothSocket mmSockets = null;
        public InputStream mmInputStream = null;
        public OutputStream mmOutputStream = null;

        /**
         * Stream errors are ignored and leave the matching field null.
         */
        public ConnectedMyThread(BluetoothSocket mmSockets) {

            System.out.println("process 2 :启动线程ConnectedMyThread");
            this.mmSockets = mmSockets;
            InputStream tmpInputStream = null;
            OutputStream tmpOutputStream = null;
            try {
                tmpInputStream = mmSockets.getInputStream();
                tmpOutputStream = mmSockets.getOutputStream();
            } catch (Exception e) {
            }

            mmInputStream = tmpInputStream;
            mmOutputStream = tmpOutputStream;

        }

        /**
         * Reads 17-byte frames: header 0x03 or 0x06, then 0x02, then 15 data bytes. Any other
         * first byte is dropped, which resynchronizes on the next header. Each frame queues its
         * pause flag and may answer a one-shot request as message 14; every tenth frame updates
         * position state, broadcasts th.com.titimeRecevice with the data and sends message 10.
         */
        public void run() {
            // 读取变量定义 开始
            int aByteRead = 0, bByteRead = 0;
            byte[] my_data = new byte[15];
            byte[] my_head = new byte[2];
            // 读取变量定义 结束
            while (isTrue) {
                try {
                    if ((mmInputStream != null) && (iSSkip == false)) {
                        aByteRead = mmInputStream.read(); // 读取接口数据
                    }
                    switch (aByteRead) {
                        case 0x03:
                            if (mmInputStream != null) {
                                bByteRead = mmInputStream.read();
                            }

                            // A wrong second byte drops the pair, and the next byte is read as a
                            // fresh header.
                            if (bByteRead == 0x02) {
                                for (int j = 0; j < 15; j++) {
                                    my_data[j] = (byte) mmInputStream.read();
                                }
                                my_head[0] = (byte) aByteRead;
                                my_head[1] = (byte) bByteRead;
                                pase_status_index++;
                                // Pause flag from myJudg(data[1], 1), collected until the next
                                // forwarding step.
                                Boolean pause_status = UtilTools.myJudg(my_data[1], 1); // 接收到的state
                                pauses.add(pause_status);

                                // One-shot: the first frame after message 3 with a positive source
                                // goes to myH as message 14 with arg1 1.
                                if (flag == 1) {
                                    try {
                                        mMessenger.send(Message
                                                .obtain(myH,
                                                        14,
                                                        1, 0, my_data));
                                        flag = 0;
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                timeindex += 100;
                                // Every tenth frame: session.isPause becomes true if any queued
                                // flag was true, then the queue empties.
                                if (timeindex == 1000) {
                                    boolean isNext = false;
                                    if (pauses != null && pauses.size() > 0) {
                                        for (int i = 0; i < pauses.size(); i++) {
                                            if (pauses.get(i) != null) {
                                                if (pauses.get(i)) {
                                                    isNext = true;
                                                }
                                            }
                                        }
                                    }
                                    if (isNext) {
                                        session.isPause = true;
                                    } else {
                                        session.isPause = false;
                                    }
                                    pase_status_index = 0;
                                    pauses.clear();
                                    if (my_data == null || my_data.length < 1) {
                                        return;
                                    } else {
                                        try {

                                            // myJudg on data byte 2 with indexes 0 and 1 gives
                                            // shanghang and xiaxing for the area logic.
                                            shanghang = UtilTools.myJudg(my_data[2], 0);
                                            xiaxing = UtilTools.myJudg(my_data[2], 1);
                                            position = my_data[7];
                                            timeindex = 0;
                                            // Data bytes 13 and 14 both zero stop a running
                                            // program and reset its step.
                                            program_run_time = my_data[13];
                                            int lowBite = my_data[14];
                                            if (program_run_time == 0 && lowBite == 0) {
                                                isRunProgram_status = false;
                                                program_time = -1;
                                            }
                                            // The broadcast carries the 15 data bytes of this
                                            // frame.
                                            Intent intent = new Intent();
                                            intent.setAction("th.com.titimeRecevice");
                                            intent.putExtra("data", my_data);
                                            sendBroadcast(intent);
                                            // Message 10 goes through myH, which steps any running
                                            // program and relays the frame to the client.
                                            mMessenger.send(Message.obtain(myH, 10, my_data));

                                        } catch (Exception e) {
                                        }

                                    }
                                }

                            }

                            break;

                        // Header 0x06 is processed exactly like 0x03.
                        case 0x06:
                            if (mmInputStream != null) {
                                bByteRead = mmInputStream.read();
                            }

                            if (bByteRead == 0x02) {

                                for (int j = 0; j < 15; j++) {
                                    my_data[j] = (byte) mmInputStream.read();
                                }
                                my_head[0] = (byte) aByteRead;
                                my_head[1] = (byte) bByteRead;
                                pase_status_index++;
                                Boolean pause_status = UtilTools.myJudg(my_data[1], 1); // 接收到的state
                                pauses.add(pause_status);

                                if (flag == 1) {
                                    try {
                                        mMessenger.send(Message
                                                .obtain(myH,
                                                        14,
                                                        1, 0, my_data));
                                        flag = 0;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                timeindex += 100;
                                if (timeindex == 1000) {
                                    boolean isNext = false;
                                    if (pauses != null && pauses.size() > 0) {
                                        for (int i = 0; i < pauses.size(); i++) {
                                            if (pauses.get(i) != null) {
                                                if (pauses.get(i)) {
                                                    isNext = true;
                                                }
                                            }
                                        }
                                    }
                                    if (isNext) {
                                        session.isPause = true;
                                    } else {
                                        session.isPause = false;
                                    }
                                    pase_status_index = 0;
                                    pauses.clear();
                                    if (my_data == null || my_data.length < 1) {
                                        return;
                                    } else {
                                        try {

                                            shanghang = UtilTools.myJudg(my_data[2], 0);
                                            xiaxing = UtilTools.myJudg(my_data[2], 1);
                                            position = my_data[7];
                                            program_run_time = my_data[13];
                                            int lowBite = my_data[14];
                                            if (program_run_time == 0 && lowBite == 0) {
                                                isRunProgram_status = false;
                                                program_time = -1;
                                            }

                                            timeindex = 0;
                                            Intent intent = new Intent();
                                            intent.setAction("th.com.titimeRecevice");
                                            intent.putExtra("data", my_data);
                                            sendBroadcast(intent);
                                            mMessenger.send(Message.obtain(myH, 10, my_data));

                                        } catch (Exception e) {
                                        }
                                    }
                                }

                            }

                            break;

                        default:
                            break;
                    }
                } catch (IOException e) {

                    // Read failure, including the one caused by closing the socket: the loop ends,
                    // the socket closes, and message 25 follows unless a skip was requested or
                    // session.isTimeout is false.
                    isTrue = false;
                    if (connectedMyThread != null) {
                        connectedMyThread.colseSocket();
                        connectedMyThread = null;
                    }
                    try {
                        m_data = null; // 数据清空
                        my_socket = null;

                        if ((iSSkip == false) && session.isTimeout) {
                            myH.sendMessage(myH.obtainMessage(25));
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();

                    }
                    e.printStackTrace();

                }
            }
            // This thread was built without a Runnable, so super.run() does nothing.
            super.run();
        }

        /**
         * Returns the bytes readable without blocking, or 0 if the stream throws.
         */
        public int readIn() { // 读取接口方法
            int readableSize = 0;
            try {
                System.out.println("进入 readIn ");
                readableSize = mmInputStream.available();
                System.out.println("出 readIn " + readableSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return readableSize;
        }

        /**
         * Writes and flushes in one step; errors are printed and not reported to the caller.
         */
        public void write(byte[] bytes) { // 写入接口方法
            try {
                mmOutputStream.write(bytes);
                mmOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Stops the read loop at once, then 500 ms later on the main looper closes both streams,
         * the socket and the service's my_socket. Closing makes a blocked read throw, which ends
         * run. It also clears connectedMyThread and removes a queued connect runnable.
         */
        public void colseSocket() { // 关闭线程
            isTrue = false;
            final Handler sendhandler = new Handler(context.getMainLooper());
            // 延迟500毫秒关闭连接
            sendhandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (mmInputStream != null) {
                            mmInputStream.close();
                            mmInputStream = null;
                        }
                        if (mmOutputStream != null) {
                            mmOutputStream.close();
                            mmOutputStream = null;
                            System.out.println("process -tmpOut--close");
                        }
                        if (mmSockets != null) {
                            mmSockets.close();
                            if (my_socket != null) {
                                my_socket.close();
                            }
                            mmSockets = null;
                            my_socket = null;

                            System.out.println("process -my_socket--close");
                        }
                        connectedMyThread = null;
                        mbleueHandler.removeCallbacks(connectThread);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }

    /**
     * Thread that clears results, enables the adapter and restarts classic discovery; a Thread
     * object can be started only once.
     */
    Thread discovery_bluetooth = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                discoveredDevices.clear();
                bluetoothAdapter.enable();
                bluetoothAdapter.cancelDiscovery();
                bluetoothAdapter.startDiscovery();
            } catch (Exception e) {
                Log.i("my_blue", "discover error");
            }
        }
    });

    /**
     * Pause flags from frames since the last forwarding step, shared by the classic reader and the
     * BLE callback.
     */
    public ArrayList<Boolean> pauses = new ArrayList<Boolean>();
    /**
     * arg1 of message 2; the value 2 means a silent stop, which suppresses message 25 and any
     * retry inside it.
     */
    private int closeFlag;
    int pase_status_index = 0;

    /**
     * Number of bytes already placed in tempdata; reset when a frame completes or overflows.
     */
    int count = 0; // 记录m_data位置
    /**
     * Stays true across chunks until a frame completes, so continuation chunks are accepted.
     */
    boolean isheadO3 = false; // 是否收到包头
    /**
     * 19-byte assembly buffer, allocated when a header chunk arrives and dropped on completion or
     * overflow.
     */
    private byte[] tempdata = null;
    /**
     * Last complete BLE frame, read again when the tenth notification triggers forwarding.
     */
    private byte[] sendtempdata = null;
    /**
     * One-shot request set by message 3 with a positive source; cleared once the next frame is
     * sent as message 14.
     */
    int flag = 0;// 标记

    byte[] m_data = null;
    /**
     * Most recently posted connect runnable, removed from the worker queue by colseSocket.
     */
    private SocketCennectThread connectThread = null;
    /**
     * Dispatches client and internal messages by what: 1 starts a search, 102 a scan-to-connect,
     * 20 a manual connect, 120 connects to a scan match, 2 and 90 close, 3 and 4 send data, 40 and
     * 32 filter results, 25 retries or reports a drop, 44 skips, 16 registers a reply channel, and
     * 5, 10, 14 and 37 relay to the client.
     */
    public class IncomingHandler extends Handler {
        /**
         * arg2 of message 2, reset to -1 by message 1; message 25 only retries while it is not 0.
         */
        private int arg2 = -1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 数据收发的在这个模块
                case 1:

                    // Message 1, start a search: BLE support is recomputed, the trace and error
                    // count reset, any pending watchdog removed, iSSkip and the BLE assembly state
                    // cleared. arg1 2 or a blank obj string means a manual search; otherwise obj
                    // is the scan target.
                    session.isSupportBlueoothBle = getPackageManager().hasSystemFeature(
                            PackageManager.FEATURE_BLUETOOTH_LE);

                    session.Search_Error.setLength(0);
                    Search_Error = session.Search_Error;
                    error_count = 0;
                    Search_Error.append("接受到搜索消息\n");
                    closeFlag = 0;
                    arg2 = -1;
                    // A watchdog left from an earlier connect must not fire during the new search.
                    mbleueHandler.removeCallbacks(timeOutRunnable);
                    connectBlueTimeout = false;
                    iSSkip = false;
                    session.istiaoguo = false;

                    session.CxName = "";
                    address = "";

                    isheadO3 = false;
                    count = 0;
                    tempdata = null;

                    int end_arg1 = msg.arg1;
                    smac = (String) msg.obj;

                    System.out.println("process ---蓝牙启动搜索" + smac + "address" + address);
                    // Example: arg1 2 with a non-blank obj still runs as a manual search and
                    // clears smac.
                    if (end_arg1 == 2 || smac == null || smac.equals("")) {
                        session.isSao = false;
                        smac = "";
                    } else {
                        session.isSao = true;
                    }
                    // Stops any running reader loop before searching.
                    isTrue = false;
                    toActivityMessenger = msg.replyTo;
                    // Classic path: after 1 s the old socket is closed and session.isSao forced
                    // false, so this path always searches manually; after 1 s more, discovery
                    // starts with the six-second countdown, or the client gets message 55 when the
                    // adapter is off.
                    if (!session.isSupportBlueoothBle) {

                        new Handler(getLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                isjieshu = true;
                                session.isSao = false;

                                if (connectedMyThread != null) {
                                    connectedMyThread.colseSocket();
                                    connectedMyThread = null;
                                }

                                // 注意 搜索的时候check状态
                                new Handler(getLooper()).postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // end_arg1 was captured when the message arrived, because
                                        // the Looper recycles msg after handleMessage returns.
                                        ischongxin = end_arg1;
                                        discoveredDevices.clear();
                                        boolean isenabled = bluetoothAdapter.isEnabled();
                                        if (isenabled) {
                                            session.Bluebooth_isopen = true;
                                            bluetoothAdapter.startDiscovery();
                                            if (!session.isSao) {
                                                if (blueTimer != null && blutTask != null) {
                                                    blueTimer.cancel();
                                                    blutTask.cancel();
                                                    blueTimer = null;
                                                    blutTask = null;
                                                }

                                                blueTimer = new Timer();
                                                blutTask = new MyBlueTimerTask();
                                                bluetime = 6;
                                                blueTimer.schedule(blutTask, 0, 1000);
                                            }

                                        } else {
                                            session.Bluebooth_isopen = false;

                                            try {
                                                toActivityMessenger.send(Message.
                                                        obtain(null, 55));
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                }, 1000);

                            }
                        }, 1000);
                    } else {
                        // BLE path: after 500 ms, a manual search starts the countdown, any GATT
                        // client disconnects, and the LE scan restarts.
                        new Handler(getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!session.isSao) {
                                    if (blueTimer != null && blutTask != null) {
                                        blueTimer.cancel();
                                        blutTask.cancel();
                                        blueTimer = null;
                                        blutTask = null;
                                    }
                                    blueTimer = new Timer();
                                    blutTask = new MyBlueTimerTask();
                                    bluetime = 6;
                                    blueTimer.schedule(blutTask, 0, 1000);
                                }
                                if (myBluetoothGatt != null) {
                                    System.out.println("进入连接断开");
                                    myBluetoothGatt.disconnect();

                                }
                                StartStopScan(false);

                            }
                        }, 500);

                    }
                    break;
                // Message 2, close: arg1 2 closes at once and again 500 ms later without message
                // 25; any other arg1 closes after 500 ms and then runs message 25. Example: arg1 0
                // and arg2 0 send message 25 with retry blocked, so a first such close only raises
                // error_count to 1, and a second opens the disconnect dialog.
                case 2:
                    System.out.println("进入CLOSE_BLUEOOTH_CONNECTION");
                    closeFlag = msg.arg1;
                    arg2 = msg.arg2;

                    // Stops the reader loop and forgets the scan target.
                    isTrue = false;
                    session.CxName = "";
                    smac = "";

                    if (closeFlag == 2) {

                        if (connectedMyThread != null) {
                            connectedMyThread.colseSocket();
                            connectedMyThread = null;
                        }
                        if (myBluetoothGatt != null) {
                            myBluetoothGatt.disconnect();
                        }
                    }

                    new Handler(getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            isRunProgram_status = false;
                            program_time = -1;
                            if (connectedMyThread != null) {
                                connectedMyThread.colseSocket();
                                connectedMyThread = null;
                            }
                            if (myBluetoothGatt != null) {
                                myBluetoothGatt.disconnect();
                            }

                            // 标志位为2时停止蓝牙时不再提示蓝牙断开
                            if (closeFlag != 2) {

                                myH.sendMessage(myH.obtainMessage(25));
                            }
                        }
                    }, 500);

                    toActivityMessenger = msg.replyTo;

                    break;
                // Message 40, end of a manual search: collected addresses, with a second octet 04
                // sent as 03, are posted as a JSON array to a whitelist service on a new thread.
                // Devices whose normalized address matches a returned BluetoothMacAddr are removed
                // and the rest go to the client as message 40. Scan mode and an empty list go
                // straight to message 37.
                case 40:

                    Search_Error.append("进入白名单对比\n");
                    if (!session.isSao) { // 手动搜索
                        isjieshu = false;
                        // Discovery is stopped before the network call.
                        bluetoothAdapter.cancelDiscovery();
                        if (discoveredDevices != null && discoveredDevices.size() > 0) {
                            Search_Error.append("进入白名单对比:Devices_size" + discoveredDevices.size() + "\n");
                            StringBuffer macs = new StringBuffer();
                            for (int i = 0; i < discoveredDevices.size(); i++) {
                                String address = discoveredDevices.get(i).getAddress();
                                if (!UtilTools.isBlankString(address)) {
                                    if (address.length() == 17) {
                                        if (address.substring(3, 5).contains("04")) {
                                            address = address.replace("04", "03");
                                        }
                                    }
                                }
                                // Builds the JSON string array by hand: the first address opens it
                                // with [ and a quote, later ones add a comma and a quoted address,
                                // and the last closes it with ].
                                if (i == 0) {
                                    macs.append("[\"");
                                    macs.append(address + "\"");
                                    if (i == discoveredDevices.size() - 1) {
                                        macs.append("]");
                                    }
                                } else if (i != 0 && i != discoveredDevices.size()) {
                                    macs.append(",\"" + address + "\"");
                                    if (i == discoveredDevices.size() - 1) {
                                        macs.append("]");
                                    }
                                }
                            }
                            final String Macs = macs.toString();
                            System.out.println(Macs); 
                            Search_Error.append("白名单对比参数:" + Macs + "\n");
                            // Network I/O runs on a new thread so myH's thread is not blocked by
                            // it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    URL url = null;
                                    HttpURLConnection conn = null;
                                    try {
                                        url = new URL(CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/ValideBluetooth");
                                        conn = (HttpURLConnection) url.openConnection();
                                        // 5-second connect timeout; the request body is the JSON
                                        // array.
                                        conn.setConnectTimeout(5000);
                                        conn.setDoOutput(true);
                                        conn.setRequestMethod("POST");
                                        conn.setRequestProperty("User-Agent", "Fiddler");
                                        conn.setRequestProperty("Content-Type", "application/json");
                                        conn.setRequestProperty("Charset", "utf-8");
                                        OutputStream os = conn.getOutputStream();
                                        os.write(Macs.getBytes());
                                        os.close();
                                        int code = conn.getResponseCode();
                                        StringBuffer resultData = new StringBuffer();
                                        // Only status 200 reads and parses the body; any other
                                        // status sends message 37 through myH.
                                        if (code == 200) {
                                            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                                            BufferedReader buffer = new BufferedReader(isr);
                                            String inputLine = null;
                                            while (((inputLine = buffer.readLine()) != null)) {
                                                resultData.append(inputLine);
                                                resultData.append("\n");
                                            }
                                            buffer.close();
                                            isr.close();
                                            try {

                                                String mStrContent = resultData.toString();

                                                Search_Error.append("服务器返回白名单:" + mStrContent + "\n");
                                                System.out.println("服务器返回" + mStrContent);
                                                // A blank body or an empty JSON array removes
                                                // nothing.
                                                if (!UtilTools.isBlankString(mStrContent) && !mStrContent.trim().equals("[]")) {
                                                    Gson gsons = new Gson();
                                                    Type type = new TypeToken<ArrayList<BlueToothWhitelistEntity>>() {
                                                    }.getType();
                                                    ArrayList<BlueToothWhitelistEntity> listWhites = gsons.fromJson(mStrContent, type);
                                                    if (listWhites != null && listWhites.size() > 0) {

                                                        discoveredDevices.removeAll(listWhites);
                                                        // 倒序删除白名单中的设备
                                                        if (discoveredDevices != null && discoveredDevices.size() > 0) {
                                                            // Walks from the end so removals do not shift
                                                            // entries not yet visited; the inner break removes a
                                                            // device at most once.
                                                            for (int i = discoveredDevices.size() - 1; i >= 0; i--) {
                                                                String discoverAddress = discoveredDevices.get(i).getAddress();
                                                                if (!UtilTools.isBlankString(discoverAddress)) {
                                                                    if (discoverAddress.length() == 17) {
                                                                        if (discoverAddress.substring(3, 5).contains("04")) {
                                                                            discoverAddress = discoverAddress.replace("04", "03");
                                                                        }
                                                                    }
                                                                }

                                                                for (int j = listWhites.size() - 1; j >= 0; j--) {
                                                                    if (discoverAddress.equalsIgnoreCase(listWhites.get(j).BluetoothMacAddr)) {
                                                                        discoveredDevices.remove(discoveredDevices.get(i));
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }

                                                    }
                                                }
                                                Search_Error.append("白名单对比完Devices:" + discoveredDevices.size() + "\n");
                                                if ((discoveredDevices != null) && discoveredDevices.size() > 0 && (session.isSupportBlueoothBle)) {
                                                    for (int i = 0; i < discoveredDevices.size(); i++) {
                                                        if (!UtilTools.isBlankString(discoveredDevices.get(i).getAddress())) {
                                                            if ((discoveredDevices.get(i).getAddress().length() == 17)) {
                                                                if (discoveredDevices.get(i).getAddress().substring(3, 5).contains("03")) {
                                                                    discoveredDevices.get(i).getAddress().replaceFirst("03", "04");
                                                                }
                                                                Search_Error.append(discoveredDevices.get(i).getName() + "-" + discoveredDevices.get(i).getAddress() + "\n");
                                                            } else {
                                                                Search_Error.append(discoveredDevices.get(i).getName() + "-" + discoveredDevices.get(i).getAddress() + "\n");

                                                            }
                                                        }
                                                    }
                                                }
                                                // Remaining devices go to the client as message 40,
                                                // and the thread returns so message 37 is not sent
                                                // as well.
                                                toActivityMessenger.send(Message.obtain(null, 40, discoveredDevices));
                                                return;
                                            } catch (Exception e) {

                                                // Parse or send errors empty the list, show a toast
                                                // and send message 37 with error to the client.
                                                Search_Error.append("白名单出错" + e.getMessage());
                                                discoveredDevices.clear();
                                                UtilTools.showToast(context, new Handler(context.getMainLooper()), "网络请求出错");
                                                try {
                                                    toActivityMessenger.send(Message.obtain(null, 37, "error"));
                                                } catch (Exception e2) {

                                                }
                                                return;
                                            }
                                        }


                                        Search_Error.append("白名单对比调用接口状态码:" + code + "--Devices-" + discoveredDevices.size() + "\n");
                                        myH.sendMessage(myH.obtainMessage(37, null));

                                    } catch (Exception e) {
                                        // Connection or stream errors take the same route.
                                        Search_Error.append("调用白名单出错" + e.getMessage() + "\n");
                                        discoveredDevices.clear();
                                        UtilTools.showToast(context, new Handler(context.getMainLooper()), "网络请求出错啦");
                                        try {
                                            toActivityMessenger.send(Message.obtain(null, 37, "error"));
                                        } catch (Exception ed) {

                                        }
                                        e.printStackTrace();
                                    } finally {
                                        conn.disconnect();
                                    }

                                }
                            }).start();
                        } else {
                            Search_Error.append("白名单对比完Devices:" + discoveredDevices.size() + "\n");
                            myH.sendMessage(myH.obtainMessage(37, null));
                        }

                    } else {
                        Search_Error.append("未进入白名单对比完Devices:" + discoveredDevices.size() + "\n");
                        myH.sendMessage(myH.obtainMessage(37, null));

                    }
                    break;
                // Message 37 relays a nothing-found result to the client after 500 ms and clears
                // session.bluedevicelist.
                case 37:
                    try {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    toActivityMessenger.send(Message.obtain(null, 37, null));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                        session.bluedevicelist = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Message 20, connect over classic Bluetooth to the address in obj: BLE mode and
                // scan mode are switched off, the adapter enabled if needed, a second octet 04
                // becomes 03, and SocketCennectThread runs on the worker handler. Failing to build
                // the device sends message 21 with the collected devices.
                case 20:

                    session.istiaoguo = false;
                    iSSkip = false;
                    System.out.println("LINK_CONNECTION_BLUETOOTH"+ msg.obj);
                    try {

                        session.isSupportBlueoothBle = false;
                        address = (String) msg.obj; // 页面点击蓝牙 家用
                        isjieshu = true;
                        session.isSao = false;
                        toActivityMessenger = msg.replyTo;
                        ischongxin = msg.arg1; // 用来告诉主UI是否重连 =1重连
                        boolean enabled = bluetoothAdapter.isEnabled();
                        if (!enabled) {
                            bluetoothAdapter.enable();
                        }

                        if (!session.isSao && !UtilTools.isBlankString(address)) {
                            try {
                                Search_Error.append("进入蓝牙2.0连接" + msg.obj);
                                session.isCommercialPublic = false; // 将标志位改为假，否则当用
                                // 户点击硬件连接时候不进入连接操作 手动连接也改为false
                                edit.putBoolean("isCommercialPublic", false);
                                edit.commit();
                                System.out
                                        .println("process 搜索完毕 进入相等通过搜索蓝牙为连接为家庭用户");
                                isjinruLIANJIE = true; // 判断是否进入2.0相等蓝牙连接

                                // split on colons yields the second octet at index 1; replaceFirst
                                // then changes the first 04 found in the string.
                                String moren = address.split(":")[1];
                                if ("04".equals(moren)) {
                                    address = address.replaceFirst("04", "03");
                                }
                                // getRemoteDevice throws IllegalArgumentException for a malformed
                                // address, which the catch below turns into message 21.
                                tmpDevice = bluetoothAdapter.getRemoteDevice(address);
                                if (tmpDevice != null) {
                                    connectThread = new SocketCennectThread();// 新建连接蓝牙
                                    mbleueHandler.post(connectThread);
                                } else {
                                    try {
                                        toActivityMessenger.send(Message.obtain(null, 21,
                                                discoveredDevices));
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                            } catch (Exception e) {
                                try {
                                    toActivityMessenger.send(Message.obtain(null, 21,
                                            discoveredDevices));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }

                        }
                        System.out.println("LINK_CONNECTION_BLUETOOTH--开始搜索" + address);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Message 90 stops the reader loop, clears the targets and closes the static
                // streams and the service-level socket.
                case 90:

                    isTrue = false;
                    session.CxName = "";
                    address = "";
                    System.out.println("process ---close");
                    try {

                        if (tmpIn != null) {
                            tmpIn.close();
                            tmpIn = null;
                            System.out.println("process ---close");
                        }
                        if (tmpOut != null) {
                            tmpOut.close();
                            tmpOut = null;
                            System.out.println("process ---close");
                        }
                        if (my_socket != null) {
                            my_socket.close();
                            my_socket = null;
                            System.out.println("process ---close");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    System.out.println("process ---close");

                    break;
                // Message 102, scan-to-connect with the address in obj: resets the trace and
                // counters, enters scan mode and, after 1 s, either starts classic discovery with
                // the countdown or starts an LE scan that reports message 37 to the client if no
                // match has arrived 5 seconds later.
                case 102:
                    session.Search_Error.setLength(0);
                    Search_Error = session.Search_Error;
                    error_count = 0;
                    session.isSupportBlueoothBle = getPackageManager().hasSystemFeature(
                            PackageManager.FEATURE_BLUETOOTH_LE);

                    Search_Error.append("接受到扫描搜索消息\n");
                    isSaoNull = false;
                    session.istiaoguo = false;

                    iSSkip = false;
                    Search_Error.append("接受到扫描对象:" + msg.obj + "\n");
                    System.out.println("LINK_SaoSao_BLUETOOTH"+ msg.obj);
                    isTrue = false;
                    smac = (String) msg.obj; // 扫描上来的地址
                    session.isSao = true; // 支持蓝牙扫一扫连接
                    toActivityMessenger = msg.replyTo;
                    ischongxin = msg.arg1; // 用来告诉主UI是否重连 =1重连
                    discoveredDevices.clear();

                    bluetoothAdapter.cancelDiscovery();
                    new Handler(getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Classic branch: in scan mode the countdown sends no message 5, and
                            // at zero it sends message 37.
                            if (!session.isSupportBlueoothBle) {
                                if (connectedMyThread != null) {
                                    connectedMyThread.colseSocket();
                                    connectedMyThread = null;
                                }
                                isjieshu = true;

                                boolean enabled = bluetoothAdapter.isEnabled();
                                if (!enabled) {
                                    bluetoothAdapter.enable();
                                }

                                if (blueTimer != null && blutTask != null) {
                                    blueTimer.cancel();
                                    blutTask.cancel();
                                    blueTimer = null;
                                    blutTask = null;
                                }

                                blueTimer = new Timer();
                                blutTask = new MyBlueTimerTask();
                                bluetime = 6;
                                blueTimer.schedule(blutTask, 0, 1000);

                                bluetoothAdapter.cancelDiscovery();
                                bluetoothAdapter.startDiscovery();
                            } else {
                                StartStopScan(false);
                                new Handler(getMainLooper()).postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        System.out.println("进入扫描搜索结束" + isSaoNull);
                                        // isSaoNull is set by message 120 when the scan callback
                                        // matches the target.
                                        if (!isSaoNull) {
                                            StartStopScan(true);
                                            Search_Error.append("进入蓝牙4.0搜索为空\n");
                                            System.out.println("进入扫描为空");

                                            try {
                                                toActivityMessenger
                                                        .send(Message.obtain(null,
                                                                37,
                                                                null));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }, 5000);
                            }
                        }
                    }, 1000);
                    break;
                // Message 4 writes raw bytes to the static output stream, only when the
                // service-level my_socket is set.
                case 4: // 发送数据
                    toActivityMessenger = msg.replyTo;
                    if (my_socket != null) {
                        try {
                            byte[] m_data = (byte[]) msg.obj;
                            tmpOut.write(m_data); // 发送
                            tmpOut.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Message 5 relays the countdown value to the client.
                case 5:
                    if (toActivityMessenger != null) {
                        try {
                            toActivityMessenger.send(Message.obtain(null,
                                    5,
                                    msg.obj));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                // Message 3 sends the obj bytes through the reader thread. A positive arg1 arms
                // the one-shot status reply; a positive arg1 other than 3 also appends the fixed
                // frame 3, 2, 0, 0, 5, whose checksum is 3 + 2.
                case 3:
                    toActivityMessenger = msg.replyTo;
                    int source = msg.arg1;
                    if (source > 0) {
                        flag = 1; // 下一帧数据到达时回传状态
                    }
                    try {
                        byte[] m_data = (byte[]) msg.obj;
                        if (source > 0 && source != 3) {
                            byte[] workmodel = new byte[5];
                            workmodel[0] = 3;
                            workmodel[1] = 2;
                            workmodel[2] = 0;
                            workmodel[3] = 0;
                            workmodel[4] = (byte) (workmodel[0] + workmodel[1] + workmodel[2] + workmodel[3]);
                            connectedMyThread.write(m_data);
                            connectedMyThread.write(workmodel);
                        } else {
                            connectedMyThread.write(m_data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Message 10, a forwarded frame: a running program advances one step per frame
                // (from -1 the first step is 0) and RunNewProgram runs that step before the frame
                // is relayed.
                case 10:
                    System.out.println(isRunProgram_status + "--" + program_time);
                    if (isRunProgram_status) {
                        program_time = program_time + 1;
                        RunNewProgram(program_time);
                    }
                    try {
                        if (toActivityMessenger != null) {
                            toActivityMessenger.send(Message.obtain(null, 10, msg.obj));
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                // Message 14 relays the one-shot status frame.
                case 14:
                    try {
                        if (toActivityMessenger != null) {
                            toActivityMessenger.send(Message.obtain(null, 14, msg.obj));
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                // Message 16 only registers the reply Messenger.
                case 16:
                    toActivityMessenger = msg.replyTo;
                    break;
                // Message 120, scan match from the LE callback: records success for the 102 check,
                // stores isCommercialPublic as true, stops the countdown and connects over classic
                // Bluetooth to smac with a second octet 04 turned into 03.
                case 120:
                    isSaoNull = true;
                    session.isSao = true; // 支持蓝牙扫一扫连接
                    edit.putBoolean("isCommercialPublic", true);
                    edit.commit();
                    session.isCommercialPublic = true;

                    // 停止计时器
                    if (blueTimer != null && blutTask != null) {
                        blueTimer.cancel();
                        blutTask.cancel();
                        blueTimer = null;
                        blutTask = null;
                    }
                    session.isCommercialPublic = true;
                    edit.putBoolean("isCommercialPublic", true);
                    edit.commit();
                    smac = smac.replaceFirst("04", "03");
                    System.out.println("进入连接");
                    tmpDevice = bluetoothAdapter.getRemoteDevice(smac);

                    connectThread = new SocketCennectThread();

                    mbleueHandler.post(connectThread);

                    break;
                // Message 32 filters discoveredDevices by the whitelist in obj, walking backwards
                // and comparing raw addresses case-insensitively, then after 2 s sends message 40
                // with the distinct result; session.bluedevicelist keeps the list itself.
                case 32:
                    final ArrayList<BlueToothWhitelistEntity> blueToothlists = (ArrayList<BlueToothWhitelistEntity>) msg.obj;
                    if (blueToothlists != null && blueToothlists.size() > 0) {
                        discoveredDevices.removeAll(blueToothlists);

                        if (discoveredDevices != null && discoveredDevices.size() > 0) {
                            for (int i = discoveredDevices.size() - 1; i >= 0; i--) {
                                for (int j = 0; j < blueToothlists.size(); j++) {
                                    if (discoveredDevices.get(i).getAddress().equalsIgnoreCase(blueToothlists.get(j).BluetoothMacAddr)) {
                                        discoveredDevices.remove(discoveredDevices.get(i));
                                        break;
                                    }
                                }
                            }
                        }

                    }
                    try {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    toActivityMessenger.send(Message.obtain(null, 40,
                                            distinct(discoveredDevices)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                        session.bluedevicelist = discoveredDevices;
                    } catch (Exception ed) {
                        ed.printStackTrace();
                    }
                    break;
                // Each run raises error_count. Unless closeFlag is 2, the run that raises it to 1
                // retries after 600 ms when arg2 is not 0, using address or smac by mode; from 2
                // on, a disconnect broadcast goes out and BlueDisDialogActivity opens. Example: a
                // drop gives count 1 and a retry; a failed retry gives count 2 and the dialog.
                case 25: // 主动或重连已经超过次数

                    // If enable() reports failure, the broadcast and dialog follow at once.
                    if (bluetoothAdapter.enable()) {
                        error_count++;
                        /**
                         * 标志位为2时不再重新连接
                         */
                        if (closeFlag != 2) {
                            System.out.println(" 进入断开重连 " + error_count);
                            if (error_count < 2 && arg2 != 0) {
                                if (!session.isSao) {
                                    tmpDevice = bluetoothAdapter.getRemoteDevice(address);
                                } else {
                                    tmpDevice = bluetoothAdapter.getRemoteDevice(smac);
                                }

                                if (tmpDevice != null) {
                                    // 延时重新连接
                                    mbleueHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            System.out.println(" 进入断开重连 线程");
                                            connectThread = new SocketCennectThread();

                                            mbleueHandler.post(connectThread);
                                        }
                                    }, 600);

                                }
                            }
                            System.out.println(" 进入断开重连 " + error_count);
                            if (error_count > 1) {
                                sendBroadcast(new Intent(
                                        "com.th.Bluetoth_DisconnectReceiver"));
                                Intent tiaozhaunintent = new Intent();
                                // NEW_TASK is required to start an activity from a service
                                // context.
                                tiaozhaunintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                tiaozhaunintent.setClass(getApplicationContext(), BlueDisDialogActivity.class);
                                startActivity(tiaozhaunintent);
                                System.out.println("BLUETOOTH_DISCONNECT");
                            }
                        }
                    } else { // 简单判断意外关闭
                        sendBroadcast(new Intent("com.th.Bluetoth_DisconnectReceiver"));
                        Intent tiaozhaunintent = new Intent();
                        tiaozhaunintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        tiaozhaunintent.setClass(getApplicationContext(), BlueDisDialogActivity.class);
                        startActivity(tiaozhaunintent);
                        System.out.println("BLUETOOTH_DISCONNECT");
                    }

                    break;
                // Same teardown as timeOutRunnable, run now with the pending watchdog removed;
                // unlike the watchdog it sends message 17 without checking iserror2.
                case 44: // 跳过连接，直接断开
                    mbleueHandler.removeCallbacks(timeOutRunnable);
                    iSSkip = true;
                    Blue4iSSkip = true;
                    isjieshu = true;
                    if (!session.isSupportBlueoothBle) {
                        if (session.isConnectStase && (blueTimer == null)) {
                            isTrue = false;
                            bluetoothAdapter.cancelDiscovery();
                            if (connectedMyThread != null) {
                                connectedMyThread.colseSocket();
                                connectedMyThread = null;
                            }
                            try {
                                System.out.println("进入连接发送中断");
                                bluetoothAdapter.cancelDiscovery();
                                toActivityMessenger.send(Message.obtain(null, 17, null));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (session.isConnectStase) {
                        StartStopScan(true);
                        if (myBluetoothGatt != null) {
                            myBluetoothGatt.disconnect();
                        }
                    }
                    if (session.isConnectStase) {
                        session.isTimeout = false;
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    // 去除地址重复及地址相邻的设备
    public List<BluetoothDevice> distinct(List<BluetoothDevice> list) {
        // Returns devices with unique addresses and, among devices whose first octets match and
        // whose second octets are decimal numbers one apart, keeps the lower one. The first pass
        // also removes duplicates from the list passed in. Example: [A, B, A] leaves the input as
        // [A, B] and collects [A, B]; second octets 03 and 04 under one first octet keep only the
        // 03 device.
        List<BluetoothDevice> strList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(i).getAddress().equals(list.get(j).getAddress())) {
                    if (i != j) {
                        list.remove(j);
                        j--;
                    } else {
                        strList.add(list.get(i));
                    }
                }
            }
        }
        if (strList.size() > 0) {
            for (int i = strList.size() - 1; i >= 0; i--) {
                System.out.println(strList.get(i).getAddress());
                if (list.size() > 1) {
                    for (int j = i - 1; j >= 0; j--) {
                        System.out.println(strList.get(i).getAddress() + "-size-" + list.size() + "-i-" + i);
                        // Only second octets that UtilTools.isNumber accepts are compared, and
                        // they are parsed as decimal.
                        if (UtilTools.isNumber(strList.get(i).getAddress().split(":")[1]) && UtilTools.isNumber(strList.get(j).getAddress().split(":")[1])) {

                            int iMac = Integer.parseInt(strList.get(i).getAddress().split(":")[1]);
                            int jMac = Integer.parseInt(strList.get(j).getAddress().split(":")[1]);
                            String iMac1 = strList.get(i).getAddress().split(":")[0];
                            String jMac1 = strList.get(j).getAddress().split(":")[0];

                            // flag picks the device with the larger or equal second octet for
                            // removal; break then moves on to the next i.
                            int flag = i;
                            if (iMac <= jMac) {
                                flag = j;
                            }
                            if (iMac1.equals(jMac1)) {
                                if (iMac + 1 == jMac || jMac - 1 == iMac || iMac - 1 == jMac || jMac + 1 == iMac) {
                                    strList.remove(flag);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return strList;
        } else {
            return strList;
        }
    }

    /**
     * Returning true asks the system to call onRebind when a client binds again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Toast.makeText(getApplicationContext(), "servicononUnbind", Toast.LENGTH_SHORT).show();
        System.out.println("process ---close");

        return true;
    }

    /**
     * Cancels the leftover timer, closes the static streams and service socket through
     * colseSocket, and unregisters both receivers registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();// 取消计时器
            timer = null;
        }

        System.out.println("service onDestroy");

        colseSocket(); // 关闭所有连接参数

        UtilTools.showToast2(context, "service onDestroy");

        unregisterReceiver(discoveryReceiver);
        unregisterReceiver(runProgramReceiver);

    }

    /**
     * Service-level close of the static streams and my_socket, plus removal of any queued connect
     * runnable; errors are printed.
     */
    public void colseSocket() {

        try {

            if (tmpIn != null) {
                tmpIn.close();
                tmpIn = null;
                System.out.println("process -tmpIn--close");
            }
            if (tmpOut != null) {
                tmpOut.close();
                tmpOut = null;

                System.out.println("process -tmpOut--close");
            }
            if (my_socket != null) {
                my_socket.close();
                my_socket = null;
                System.out.println("process -my_socket--close");
            }
            mbleueHandler.removeCallbacks(connectThread);
            connectThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only logs; the value returned by the Service default decides restart behavior.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        System.out.println("进入onStartCommand");

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Program step, -1 when idle; message 10 adds one per forwarded frame while
     * isRunProgram_status is set.
     */
    public int program_time = -1;
    /**
     * True only while a program with an area section runs; cleared when the board reports zero run
     * time, by message 2, by another program action or at the end of the schedule.
     */
    public boolean isRunProgram_status = false;
    public String cxValue = "";
    /**
     * Area entry currently being executed, null between areas; set on its first step and cleared
     * at its end_timer.
     */
    public CustomProgramEntity areaCustomProgramEntity = null;

    /**
     * Until true, RunNewProgram moves the board toward the area's start position.
     */
    private boolean arrive_position_status = false; // 是否已到达开始点位

    private boolean th_up_status = true; // 双速上行
    private boolean th_down_status = true; // 双速下行
    private boolean th_up_status2 = true; // 定点到开始点点位上行
    private boolean th_down_status2 = true;// 定点到开始点点位下行
    /**
     * th_up_status3 and th_down_status3 guard the moves between start and end once the start is
     * reached, so each move is sent once per pass.
     */
    private boolean th_up_status3 = true;
    private boolean th_down_status3 = true;
    /**
     * Makes the arrival reset run once per area.
     */
    private boolean arrive_start_status = true;
    /**
     * True while waiting to reach the start position again before the next outward move.
     */
    private boolean is_down = true;
    /**
     * Guards the single point command for an area whose start and end positions are equal.
     */
    private boolean th_point_status = true;

    /**
     * Executes one step of the custom program. Each entry fires its start command when value
     * equals start_timer, and area entries are checked every step; firing sets start_timer to -1.
     * At end_timer the closing command is sent and end_timer becomes -1. At max_end_time + 1 the
     * schedule restarts if the board still reports run time, otherwise the program stops.
     */
    public void RunNewProgram(int value) {
        for (int i = 0; i < CustomProgramlist.size(); i++) {

            // && binds tighter than ||, so this reads (value == start_timer and start_timer != -1)
            // or type is area, and area entries enter on every step.
            if (value == CustomProgramlist.get(i).start_timer // 开始和结束时间都可预置
                    && CustomProgramlist.get(i).start_timer != -1
                    || CustomProgramlist.get(i).type.equals("area")
                    ) {

                // Click entries send their key value once through Write, which also appends the
                // fixed trailing frame.
                if (CustomProgramlist.get(i).type.equals("doubleclick") || ("singleclick").equals(CustomProgramlist.get(i).type)) {

                    byte x = (byte) CustomProgramlist.get(i).jian_zhi;
                    byte[] workmodel = new byte[5];
                    workmodel[0] = 6;
                    workmodel[1] = 2;
                    workmodel[2] = x;
                    workmodel[3] = 0;
                    workmodel[4] = (byte) (workmodel[0] + workmodel[1] + workmodel[2] + workmodel[3]);
                    Write(workmodel);
                    CustomProgramlist.get(i).start_timer = -1;
                } else if (CustomProgramlist.get(i).type.equals("point")) {
                    System.out.println("进入定点");
                    // The point command value is looked up for this sku once and cached in
                    // th_point_mute.
                    if (th_point_mute == null) {
                        ArrayList<MainBoardInstructioEntiy> th_simulateProgram1 = Th_Dao.queryCodeProgram(context, new String[]{session.sku, "th_point_mute"});
                        if (th_simulateProgram1 != null && th_simulateProgram1.size() > 0) {
                            th_point_mute = th_simulateProgram1.get(0).MBInsValue;
                        }
                    }
                    if (!UtilTools.isBlankString(th_point_mute)) {
                        String muteCode = th_point_mute + "";
                        byte x = Byte.parseByte(muteCode);
                        byte[] workmodel = new byte[5];
                        workmodel[0] = 6;
                        workmodel[1] = 2;
                        workmodel[2] = x;
                        workmodel[3] = 0;
                        workmodel[4] = (byte) (workmodel[0] + workmodel[1] + workmodel[2] + workmodel[3]);
                        Write(workmodel);
                    }
                    CustomProgramlist.get(i).start_timer = -1;
                } else if (CustomProgramlist.get(i).type.equals("longclick")) // 脉冲只发一次数据
                {
                    // Long-click sends only the command frame, without the trailing frame; at
                    // end_timer a zero key ends it.
                    byte x = (byte) CustomProgramlist.get(i).jian_zhi;
                    byte[] workmodel = new byte[5];
                    workmodel[0] = 6;
                    workmodel[1] = 2;
                    workmodel[2] = x;
                    workmodel[3] = 0;
                    workmodel[4] = (byte) (workmodel[0] + workmodel[1] + workmodel[2] + workmodel[3]);
                    WriteOneMessage(workmodel);
                    CustomProgramlist.get(i).start_timer = -1;
                } else if (CustomProgramlist.get(i).type.equals("area")) {
                    // An area stays active until its end_timer has fired.
                    if (CustomProgramlist.get(i).end_timer != -1) {
                        // First step of an area: all guards reset, the entry becomes current, and
                        // the th_all_mute value for this sku, if any, is sent once.
                        if (areaCustomProgramEntity == null) {
                            arrive_position_status = false;
                            th_up_status = true; // 双速上行
                            th_down_status = true; // 双速下行
                            th_up_status2 = true; // 定点到开始点点位上行
                            th_down_status2 = true;// 定点到开始点点位下行
                            th_up_status3 = true;
                            th_down_status3 = true;
                            arrive_start_status = true;
                            is_down = true;
                            th_point_status = true;
                            areaCustomProgramEntity = CustomProgramlist.get(i);
                            if (th_all_mute == null) {
                                ArrayList<MainBoardInstructioEntiy> th_simulateProgram = Th_Dao.queryCodeProgram(context, new String[]{session.sku, "th_all_mute"});
                                if (th_simulateProgram != null && th_simulateProgram.size() > 0) {
                                    th_all_mute = th_simulateProgram.get(0).MBInsValue;
                                }
                            }
                            if (!UtilTools.isBlankString(th_all_mute)) {
                                // 设置静音时间
                                String muteCode = th_all_mute + "";
                                byte x = Byte.parseByte(muteCode);
                                byte[] workmodel = new byte[5];
                                workmodel[0] = 6;
                                workmodel[1] = 2;
                                workmodel[2] = x;
                                workmodel[3] = 0;
                                workmodel[4] = (byte) (workmodel[0] + workmodel[1] + workmodel[2] + workmodel[3]);
                                Write(workmodel);
                            }

                        }
                        if (areaCustomProgramEntity != null) { // 不为关闭的时候进行运行
                            // Once the board has reached the start position, it is driven back and
                            // forth between start and end.
                            if (arrive_position_status) { // 已到达开始点
                                if (arrive_start_status) { // 进入开始点
                                    arrive_start_status = false;
                                    th_up_status = true;
                                    th_down_status = true;
                                }
                                // Start below end: at the start position the outward move is
                                // armed; when shanghang is false, th_up is sent once; at the end
                                // position with xiaxing false, th_down is sent once and the cycle
                                // re-arms. Example: start 2 and end 5: position 2 arms and sends
                                // th_up, position 5 sends th_down, position 2 again repeats.
                                if (areaCustomProgramEntity.start_position < areaCustomProgramEntity.end_position) { // 双速 定点到开始点到结束点
                                    if (position == areaCustomProgramEntity.start_position && is_down) { // 开始点位
                                        th_down_status3 = true;
                                        is_down = false;
                                    }
                                    if (shanghang == false && th_down_status3 == true) {
                                        th_down_status3 = false;
                                        th_up_status3 = true;
                                        send_area(th_up_status3, "th_up");
                                        System.out.println("发送开始下行的指令");
                                    }
                                    if (position == areaCustomProgramEntity.end_position) { // 终点位置
                                        if (xiaxing == false && th_up_status3 == true) {
                                            th_up_status3 = false;
                                            is_down = true;
                                            send_area(true, "th_down");
                                        }
                                    }
                                } else if (areaCustomProgramEntity.start_position > areaCustomProgramEntity.end_position // 开始点位大于结束点位
                                        ) {
                                    // Start above end: the same cycle with th_down outward and
                                    // th_up for the return.
                                    if (position == areaCustomProgramEntity.start_position && is_down
                                            ) { // 开始点位
                                        th_down_status3 = true;
                                        is_down = false;
                                        System.out.println("开始定点==主板定点-" + areaCustomProgramEntity.start_position + "---" + position);
                                    }
                                    if (shanghang == false && th_down_status3 == true) {
                                        th_down_status3 = false;
                                        th_up_status3 = true;
                                        send_area(th_up_status3, "th_down");
                                        System.out.println("发送开始下行的指令");
                                    }
                                    if (position == areaCustomProgramEntity.end_position) { // 终点位置
                                        if (xiaxing == false && th_up_status3 == true) {
                                            th_up_status3 = false;
                                            is_down = true;
                                            send_area(true, "th_up");
                                            System.out.println("终点定点==主板定点-" + areaCustomProgramEntity.end_position + "---" + position);
                                        }
                                    }
                                } else {
                                    // Equal positions: only the point command is sent, once per
                                    // area.
                                    if (th_point_status) {
                                        th_point_status = false;
                                        if (th_point_mute == null) {
                                            ArrayList<MainBoardInstructioEntiy> th_simulateProgram1 = Th_Dao.queryCodeProgram(context, new String[]{session.sku, "th_point_mute"});
                                            if (th_simulateProgram1 != null && th_simulateProgram1.size() > 0) {
                                                th_point_mute = th_simulateProgram1.get(0).MBInsValue;
                                            }
                                        }
                                        if (!UtilTools.isBlankString(th_point_mute)) {
                                            String muteCode = th_point_mute + "";
                                            System.out.println("进入定点- 开始点位" + areaCustomProgramEntity.end_position + "  结束点位" + areaCustomProgramEntity.end_position + "--主板点位-" + position);
                                            byte x = Byte.parseByte(muteCode);
                                            byte[] workmodel = new byte[5];
                                            workmodel[0] = 6;
                                            workmodel[1] = 2;
                                            workmodel[2] = x;
                                            workmodel[3] = 0;
                                            workmodel[4] = (byte) (workmodel[0] + workmodel[1]
                                                    + workmodel[2] + workmodel[3]);
                                            Write(workmodel);
                                        }
                                    }
                                }
                            } else {
                                // Before arrival: a board position past the start sends th_down
                                // once, a position short of it sends th_up once, and equality
                                // marks arrival. Example: start 2 and position 4 sends th_down;
                                // when a frame reports 2, arrival is set and the cycle begins on
                                // the next step.
                                if (areaCustomProgramEntity.start_position < position) {
                                    if (areaCustomProgramEntity.start_position != position) {
                                        if (th_up_status2) {
                                            th_up_status2 = false;
                                            send_area(th_up_status, "th_down");
                                            System.out.println("开始上行-" + areaCustomProgramEntity.start_position + "--" + position);
                                        }
                                    } else {
                                        System.out.println("进入相等" + areaCustomProgramEntity.start_position + "--" + position);
                                        arrive_position_status = true;
                                    }
                                } else if (areaCustomProgramEntity.start_position > position) {
                                    if (areaCustomProgramEntity.start_position != position &&
                                            th_down_status2) {
                                        th_down_status2 = false;
                                        send_area(th_down_status, "th_up");
                                        System.out.println("开始下行-" + areaCustomProgramEntity.start_position + "--" + position);

                                    }
                                } else {
                                    arrive_position_status = true;
                                    System.out.println("进入相等-" + areaCustomProgramEntity.start_position + "--" + position);
                                }
                            }
                        }
                    }
                }
            }
            // End edge: double-click resends the key, long-click sends key 0 as a single frame,
            // and an area is released so the next area can start.
            if (value == CustomProgramlist.get(i).end_timer && CustomProgramlist.get(i).end_timer != -1) {
                if (CustomProgramlist.get(i).type.equals("doubleclick")) {
                    byte x = (byte) CustomProgramlist.get(i).jian_zhi;
                    byte[] workmodel = new byte[5];
                    workmodel[0] = 6;
                    workmodel[1] = 2;
                    workmodel[2] = x;
                    workmodel[3] = 0;
                    workmodel[4] = (byte) (workmodel[0] + workmodel[1] + workmodel[2] + workmodel[3]);
                    Write(workmodel);
                } else if (CustomProgramlist.get(i).type.equals("longclick")) {
                    byte[] workmodel = new byte[5];
                    workmodel[0] = 6;
                    workmodel[1] = 2;
                    workmodel[2] = 0;
                    workmodel[3] = 0;
                    workmodel[4] = (byte) (workmodel[0] + workmodel[1] + workmodel[2] + workmodel[3]);
                    WriteOneMessage(workmodel);
                } else if (CustomProgramlist.get(i).type.equals("area")) {
                    areaCustomProgramEntity = null;
                }
                CustomProgramlist.get(i).end_timer = -1;
            }
            // Example: max_end_time 30 makes step 31 the end: program_time returns to -1 if the
            // board reports run time in byte 13, otherwise stepping stops.
            if (value == max_end_time + 1) {

                if (program_run_time > 0) {
                    program_time = -1;
                } else {
                    isRunProgram_status = false;
                }
            }
        }
    }

    /**
     * Sends the command followed by the fixed frame 3, 2, 0, 0 with checksum 5; does nothing
     * without a classic connection.
     */
    public void Write(byte[] data) {

        byte[] workmodel2 = new byte[5];
        workmodel2[0] = 3;
        workmodel2[1] = 2;
        workmodel2[2] = 0;
        workmodel2[3] = 0;
        workmodel2[4] = (byte) (workmodel2[0] + workmodel2[1] + workmodel2[2] + workmodel2[3]);
        if (connectedMyThread != null) {
            System.out.println("指令-" + data[2]);
            connectedMyThread.write(data);
            connectedMyThread.write(workmodel2);
        }
    }

    /**
     * Sends only the command frame; used for long-click presses.
     */
    public void WriteOneMessage(byte[] data) {
        if (connectedMyThread != null) {
            connectedMyThread.write(data);
        }
    }

    /**
     * Sends the th_up or th_down command for this sku when status is true. Each value is looked up
     * once from Th_Dao and then reused; a blank value sends nothing, and any other side leaves the
     * code empty so nothing is sent.
     */
    public void send_area(boolean status, String side) {

        if (status) {
            String muteCode = "";
            if (side.equals("th_up")) {
                if (th_up_mute == null) {
                    ArrayList<MainBoardInstructioEntiy> th_simulateProgram1 = Th_Dao.queryCodeProgram(context, new String[]{session.sku, "th_up_mute"});
                    if (th_simulateProgram1 != null && th_simulateProgram1.size() > 0) {
                        th_up_mute = th_simulateProgram1.get(0).MBInsValue;
                    }
                }
                muteCode = th_up_mute + "";
            } else if (side.equals("th_down")) {

                if (th_down_mute == null) {
                    ArrayList<MainBoardInstructioEntiy> th_simulateProgram1 = Th_Dao.queryCodeProgram(context, new String[]{session.sku, "th_down_mute"});
                    if (th_simulateProgram1 != null && th_simulateProgram1.size() > 0) {
                        th_down_mute = th_simulateProgram1.get(0).MBInsValue;
                    }
                }

                muteCode = th_down_mute + "";
            }
            if (!UtilTools.isBlankString(muteCode)) {

                // Same frame as elsewhere: 6, 2, value, 0 and the byte sum of those four.
                byte x = Byte.parseByte(muteCode);
                byte[] workmodel = new byte[5];
                workmodel[0] = 6;
                workmodel[1] = 2;
                workmodel[2] = x;
                workmodel[3] = 0;
                workmodel[4] = (byte) (workmodel[0] + workmodel[1] + workmodel[2] + workmodel[3]);
                Write(workmodel);
            }
        }
    }

    /**
     * Cached command values, looked up by session.sku and a key on first use and kept for the
     * service's lifetime, so a later sku change does not refresh them.
     */
    private String th_up_mute = null;
    private String th_down_mute = null;
    private String th_point_mute = null;
    private String th_all_mute = null;
}
