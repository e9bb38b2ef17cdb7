/*
 * Drives the screen where the phone is linked to a chair over Bluetooth. It binds
 * BluetoothClientService and talks to it only through Messenger messages. IncomingHandler takes
 * the service's replies (countdown, error, device list, success), and mHandler takes UI commands
 * and the results of the UtilTools.post calls. A search or connect request starts from the popup
 * menu, from onRestart, or from FlickingAReceiver after a QR scan. On success the activity asks
 * the server for a price and a score, keeps them in shared preferences and the Th_Application
 * session, and opens Th_tabhostMian. Sends guarded by mBound are skipped until onServiceConnected
 * has run.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;
import com.th.thBluetoothService.BluetoothClientService;
import com.th.th_entity.User;
import com.th.th_kgc_adapter.th_BluetoothAdapter;
import com.th.th_kgc_utils.ActionItem;
import com.th.th_kgc_utils.TitlePopup;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.CustomProgressDialog;
import com.th.zxing.CaptureActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class Th_LinkActivity extends AbActivity {

    @AbIocView(id = R.id.chooseBlue_blueList)
    ListView chooseBlue_blueList;

    @AbIocView(id = R.id.connect_time)
    TextView connect_time;

    @AbIocView(id=R.id.chooseBlue_tv)
    TextView chooseBlue_tv;

    @AbIocView(id=R.id.connect_errorTv)
    TextView connect_errorTv;

    /**
     * Holds the device-choice dialog built in mHandler case 9, so that a later success in
     * IncomingHandler case 20 can dismiss it. It stays null when the list had a single device.
     */
    private AlertDialog create = null;

    @AbIocView(id=R.id.show_box)
    ImageView show_box;

    @AbIocView(id=R.id.link_error)
    ImageView link_error;


    @AbIocView(id=R.id.tishi)
    TextView tishi;

    @AbIocView(id=R.id.link_button_relink)
    ImageView link_button_relink;

    /**
     * The click attribute names the public tiaoguo(View) method below as the handler for this
     * button.
     */
    @AbIocView(id=R.id.tiaoguo,click = "tiaoguo")
    Button tiaoguo;




    /**
     * Replies from the service arrive on this handler. The Messenger wrapping it is set as replyTo
     * on each request, which is how the service knows where to answer.
     */
    IncomingHandler toActivityhandler = new IncomingHandler();
    final Messenger toActivityMessenger = new Messenger(toActivityhandler);
    /**
     * mService and mBound are set in onServiceConnected and cleared in onServiceDisconnected.
     * mService is null until binding completes, which is why each direct send first checks mBound.
     */
    Messenger mService = null;
    boolean mBound;
    /**
     * The shared Application object. It carries the user, MAC, score and the flags isSao,
     * click_shao, isTimeout, isCommercialPublic and istiaoguo that this screen writes.
     */
    private Th_Application session;

    private Context context;

    private CustomProgressDialog CustomprogressDialog = null;

    public BluetoothSocket my_socket = null;
    int i = 0;
    ArrayList<BluetoothDevice> discoveredDevicess = null;
    private FlickingAReceiver flickingAReceiver;

    //闪扫自定义广播
    class FlickingAReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // Handles broadcasts with action th.com.FlickingAReceiver, registered in onCreate.
            // result carries the scanned QR text; blue_dis carries an extra that selects a plain
            // search instead.
            String stringExtra = intent.getStringExtra("result");
            String blue_dis = intent.getStringExtra("blue_dis");

            // This what-16 request, also sent by onCreate and onResume, goes out on every
            // broadcast, before the result is examined.
            utilTools.seedMessage(mBound,mService,toActivityMessenger,null,16,0);
            System.out.println("进入广播" + stringExtra);

            //如果扫描到二维码
            if (stringExtra != null && !stringExtra.equals("")) {
                try {
                    if(mBound) {

                        Message link_msg = Message.obtain(null, 102, 0, 0);
                        link_msg.obj = stringExtra;//结果
                        link_msg.replyTo = toActivityMessenger;
                        link_msg.arg1 = 1;
                        mService.send(link_msg);
                        startProgressDialog();

                    }
                } catch (Exception e) {

                }

            } else {//如果未读取到二维码
                // With no QR text, a non-blank blue_dis sends the same search-and-connect request
                // as the popup's connect item (what 1, arg1 2). It returns silently when unbound.
                // Otherwise the user is told that no QR content was read.
                if (!UtilTools.isBlankString(blue_dis)) {
                    if (!mBound) return;
                    Message msg = Message.obtain(null, 1, 0, 0);
                    msg.replyTo = toActivityMessenger;
                    msg.arg1 = 2;
                    try {
                        mService.send(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    UtilTools.showToast2(context, "未读取到二维码内容");
                }
            }
        }
    }

    //接收蓝牙服务返回的消息
    @SuppressLint("NewApi")
    public class IncomingHandler extends Handler{
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            // Dispatches service replies by msg.what. The handler is created as a field
            // initializer during construction, so it uses the main thread's Looper and its cases
            // may touch views directly.
            switch (msg.what) {

                case 5:
                    // The service sends the remaining countdown as an Integer in obj. It is kept
                    // in time because onKeyDown only reacts to back while time is 0.
                    time = (Integer) msg.obj;
                    connect_time.setText("按摩椅连接中（"+time+"）");
                    break;

                case 6:
                    Toast.makeText(getApplicationContext(), "11---", Toast.LENGTH_SHORT).show();
                    break;
                // A connection error zeroes time, so back can offer exit again, and closes the
                // progress dialog.
                case 21:
                    UtilTools.showToast2(context, "按摩椅连接出错啦");
                    stopProgressDialog();
                    connect_time.setText("按摩椅连接出错啦");
                    time = 0;
                    isshow = false;
                    break;
                case 37://没有查询到按摩椅
                    stopProgressDialog();
                    isshow = false;
                    connect_time.setText("未搜索到您的按摩椅");
                break;
                // Success: obj holds the connected MAC. The price request (answered as what 6) is
                // sent only for a link started by a scan (isSao). The score request (what 8) is
                // sent every time. Both answers reach mHandler later, possibly after
                // Th_tabhostMian has already been started below.
                case 20://连接成功
                    if(session.isSao){
                        String mac = (String) msg.obj;
                        session.MAC =mac;
                        //获得成功连接上的mac地址
                        Map<String,String> jsonMap  = new HashMap<String,String>();
                        // session.user must be non-null here, because getSessionID is called
                        // outside any try in this case.
                        jsonMap.put("Mac",session.MAC);
                        jsonMap.put("SessionID",session.user.getSessionID());
                        Gson gson = new Gson();
                        String jsonpice_type = gson.toJson(jsonMap);
                        //获得连接的mac地址换算成金额
                        UtilTools.post(Th_LinkActivity.this, CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetMacPrice", jsonpice_type, mHandler, 6);
                    }

                    //获取商业模式下的比例
                    Gson gs = new Gson();
                    String url2 = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetCoreByPointValue";
                    Map<String, String> jsonObject2 = new HashMap<String, String>();
                    jsonObject2.clear();
                    jsonObject2.put("SessionID",session.user.getSessionID());
                    String json_score = gs.toJson(jsonObject2);
                    UtilTools.post(Th_LinkActivity.this, url2, json_score, mHandler, 8);

                    System.out.println("link---连接成功");
                    session.click_shao = false;

                    //提示值按摩椅连接上
                    UtilTools.showToast2(context, "连接成功");
                    // Marks this path with isTimeout true, in the session and in the intent extra.
                    // tiaoguo passes false for both instead.
                    session.isTimeout = true;
                    if(create != null){
                        create.dismiss();
                    }
                    stopProgressDialog();
                    Intent intent = new Intent(context,Th_tabhostMian.class);
                    intent.putExtra("isTimeout",true);
                    startActivity(intent);
                    break;
                // obj is the service's device list after whitelist matching, per the logs. Exactly
                // one device is connected at once by sending what 20 with its MAC. More than one
                // is handed to mHandler case 9 as a chooser. An empty list tells the user to enter
                // through the scan feature.
                case 40: {//经白名单比对后的蓝牙设备集合
                    System.out.println("jirnu通过白名单比对完的标识跟蓝牙对象集合");
                    List<BluetoothDevice> discoveredDevices = (List<BluetoothDevice>) msg.obj;
                    System.out.println("接受到蓝牙搜索完并且通过白名单比对完" + discoveredDevices.size());
                    for (int i = 0; i < discoveredDevices.size(); i++) {
                        System.out.println(discoveredDevices.get(i).getAddress() + "--白名单比对完link");
                    }
                    if (discoveredDevices != null && discoveredDevices.size() > 0) {
                        //只有一台设备时直接连接
                        if (discoveredDevices.size() == 1) {
                            // What 1 to mHandler sets isShowDiaog and shows the progress dialog.
                            // While time is 0, a back press then closes this dialog instead of
                            // offering exit.
                            mHandler.sendMessage(Message.obtain(mHandler, 1));
                            connect_errorTv.setVisibility(View.GONE);
                            BluetoothDevice bluetoothDevice = discoveredDevices.get(0);
                            try {
                                // setDeviece runs before the send, so the session holds the device
                                // even when unbound, and again after a send that did not throw.
                                session.isCommercialPublic = false;
                                session.setDeviece(bluetoothDevice);
                                if (mBound) {
                                    Message link_msg = Message.obtain(null, 20, 0, 0);
                                    link_msg.obj = bluetoothDevice.getAddress();
                                    link_msg.replyTo = toActivityMessenger;
                                    link_msg.arg1 = 1;
                                    mService.send(link_msg);
                                    session.setDeviece(bluetoothDevice);
                                }
                            } catch (Exception e) {
                                // A failed send shows the error state through mHandler case 2 and
                                // zeroes time, so back can offer exit.
                                mHandler.sendMessage(Message.obtain(mHandler, 2));
                                time = 0;
                                isshow = false;
                                e.printStackTrace();
                            }
                            break;
                        }
                        //多台设备时显示选择列表
                        if (discoveredDevices.size() != 0 && discoveredDevices.size() > 1) {
                            System.out.println("发送到9");
                            // The list travels in obj. Case 9 casts it to ArrayList, so the
                            // service must deliver an ArrayList, not just any List.
                            mHandler.sendMessage(Message.obtain(mHandler, 9, discoveredDevices));
                            break;
                        }
                        connect_errorTv.setVisibility(View.VISIBLE);
                        isshow = false;
                        break;
                    }
                    connect_errorTv.setVisibility(View.GONE);
                    connect_time.setText("请用扫一扫功能扫描进入");
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * The private config preferences, opened in onCreate. Case 6 of mHandler writes the formatted
     * price under the key BPice.
     */
    private SharedPreferences sharedPreferences;
    private TitlePopup titlePopup;
    /**
     * Handles UI commands posted from this class and the server replies. The codes passed to
     * UtilTools.post here (6, 7, 8, 20) match its cases, except 20, which has no case and falls to
     * default.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1://显示
                    isShowDiaog = true;
                    startProgressDialog();
                    break;
                case 2://隐藏
                    // View updates are skipped once the activity is finishing, since the reply can
                    // arrive after it has closed.
                    isShowDiaog = false;
                    if(!isFinishing()){
                        connect_time.setText("按摩椅连接出错啦");
                        stopProgressDialog();
                    }

                    break;
                case 3:
                    //判断当前activity存在
                    if(!isFinishing()){


                    }
                    break;
                case 4:
                    connect_errorTv.setVisibility(View.GONE);
                    isshow = true;
                    Intent intent = new Intent(context,Th_tabhostMian.class);
                    intent.putExtra("isTimeout",true);
                    startActivity(intent);
                    break;
                case 5:
                    if(!isFinishing()){

                    }
                    break;
                // obj is the price as text. It is parsed as a double and formatted with at most
                // two decimals: "3.456" gives "3.46", "12.5" gives "12.5", "0.00" gives "0". A
                // zero price clears isCommercialPublic. Blank input stores "0". Unparsable text
                // throws into the catch, so nothing is stored.
                case 6://返回给每个价格
                    try{
                        String picejson = (String) msg.obj;
                        System.out.println(picejson+"----");
                        if(!UtilTools.isBlankString(picejson)){
                            DecimalFormat df=new DecimalFormat("#.##");
                            String pice = df.format(Double.parseDouble(picejson));
                            if(pice.equals("0.00")||pice.equals("0")){
                                session.isCommercialPublic= false;
                            }

                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString("BPice",pice);
                            edit.commit();

                        }else {
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString("BPice","0");
                            edit.commit();
                        }


                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    break;
                case 7://获取会员积分返回的
                    if(!isFinishing()){


                    }

                    break;
                // Minus signs are stripped from the score text, so "-120" becomes "120". A blank
                // reply sets session.score to an empty string.
                case 8:
                    String result = (String) msg.obj;
                    if(!UtilTools.isBlankString(result)){
                        String replace = result.replace("-", "");
                        session.score = replace;
                    }else{
                        session.score = "";
                    }
                    System.out.println("result--"+result);
                    break;
                // Builds a chooser dialog over the found devices. Tapping a row sends what 20 with
                // that device's MAC, the same request as the single-device path of IncomingHandler
                // case 40. The dialog stays open until case 20 dismisses it through create.
                case 9://如果搜索的列表大于1
                    final ArrayList<BluetoothDevice> discoveredDevices = (ArrayList<BluetoothDevice>) msg.obj;
                    System.out.println("数据长度--"+discoveredDevices.size());
                    try{
                        connect_errorTv.setVisibility(View.GONE);
                        isshow = true;
                        AlertDialog.Builder bg = new AlertDialog.Builder(Th_LinkActivity.this,AlertDialog.THEME_HOLO_LIGHT);
                        View bluetoothlist_layout = getLayoutInflater().inflate(R.layout.bluetoothlist_layout, null);
                        AbViewUtil.scaleContentView((RelativeLayout) bluetoothlist_layout.findViewById(R.id.linkRe));
                        //设置listView
                        ListView bluetoothList = (ListView) bluetoothlist_layout.findViewById(R.id.BluetoothList_dialog);
                        bg.setView(bluetoothlist_layout);
                        th_BluetoothAdapter th_BluetoothAdapter = new th_BluetoothAdapter(Th_LinkActivity.this.context,discoveredDevices);
                        bluetoothList.setAdapter(th_BluetoothAdapter);
                        bluetoothList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            @SuppressLint("NewApi")
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // position indexes discoveredDevices directly, because the adapter
                                // was built from this same list.
                                BluetoothDevice bluetoothDevice = discoveredDevices.get(position);

                            //通过服务连接所选的蓝牙设备
                            startProgressDialog();
                                try {
                                    session.isCommercialPublic= false;
                                    session.setDeviece(bluetoothDevice);
                                    if(mBound){

                                        Message link_msg = Message.obtain(null, 20,0,0);
                                        link_msg.obj = bluetoothDevice.getAddress();
                                        link_msg.replyTo = toActivityMessenger;
                                        link_msg.arg1 = 1;
                                        mService.send(link_msg);
                                        session.setDeviece(bluetoothDevice);
                                    }

                                } catch (Exception e) {
                                    // A failed send resets the countdown to 0 so back can offer
                                    // exit, and shows the error text.
                                    UtilTools.showToast(context, mHandler, "亲,连接出错啦,可点重新连接");
                                    stopProgressDialog();
                                    connect_time.setText("按摩椅连接出错啦");
                                    time = 0;
                                    e.printStackTrace();
                                }
                            }
                        });
                        create = bg.create();
                        create.show();
                    }catch (Exception e){
                        e.printStackTrace();
                        UtilTools.showToast2(context, "请重新连接");
                    }

                    break;
                // Bluetooth is off: time is zeroed so back can offer exit, and the system enable
                // request is launched. Its answer comes back in onActivityResult.
                case 55://蓝牙未开启,请求用户打开
                    connect_time.setText("蓝牙未开启, 请您先打开蓝牙");
                    UtilTools.showToast2(context, "蓝牙未开启, 请您先打开蓝牙");
                    time = 0;
                    turnOnBluetooth();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Once bound, it immediately sends what 1 with arg1 left at 0. This is the same request that
     * onActivityResult sends after Bluetooth has been enabled.
     */
    private ServiceConnection mConnection = new ServiceConnection() {//调用服务 返回链接出的对象 得到服务的引用mService
        public void onServiceConnected(ComponentName className, IBinder service) {
            System.out.println("hhha");
            mService = new Messenger(service);
            mBound = true;
            //通过mService去调取服务的方法 通信
            if(mBound){
                Message msg = Message.obtain(null, 1,0,0);
                msg.replyTo = toActivityMessenger;
                try {
                    mService.send(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Android calls this when the service's process is lost, not on unbindService. After it
        // runs, the mBound-guarded sends are skipped.
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            mBound = false;
        }
    };

    public boolean isshow = true;
    /**
     * time starts at 10 and then follows the service countdown from IncomingHandler case 5. Any
     * nonzero value makes the back key do nothing here.
     */
    private int time = 10;
    /**
     * True while the progress dialog opened through mHandler case 1 is meant to be up. onKeyDown
     * uses it to choose between closing that dialog and asking to exit.
     */
    public boolean isShowDiaog = false;
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.th_link_layout);



        Th_Application.getInstance().addActivity(this);
        AbViewUtil.scaleContentView((RelativeLayout)findViewById(R.id.th_link_layout));
        context = this;
        // Binding completes asynchronously, so mBound stays false for the rest of onCreate.
        bindService(new Intent(this,BluetoothClientService.class), mConnection, Context.BIND_AUTO_CREATE);
        // session is assigned after binding starts but before any callback can use it, because
        // onServiceConnected is delivered later on this same main thread.
        session = (Th_Application)getApplication();

        // After the activity is recreated, the Application's user is restored from the bundle
        // written in onSaveInstanceState.
        if(savedInstanceState != null){
            User user = (User) savedInstanceState.getSerializable("user");
            session.user = user;
        }


        //得到share
        sharedPreferences = getSharedPreferences("config",MODE_PRIVATE);

        // utilTools must exist before onResume and the delayed runnable below call seedMessage on
        // it.
        utilTools = new UtilTools();
        //设置提示
        String msg  = "注意：<br/> &nbsp;&nbsp;请确保您的按摩椅电源已打开，<br/> &nbsp;&nbsp;注意您的手机蓝牙功能是否已经<br/>&nbsp;&nbsp;开启，否则我们将会连接不上您<br/>  &nbsp;&nbsp;的按摩椅 " ;
        tishi.setText(Html.fromHtml(msg));


        String connect_timeString = connect_time.getText().toString();
        // time is zeroed when Bluetooth is recorded as off, or when the label already reads as
        // connecting. Either way, back offers the exit dialog right away.
        if(!session.Bluebooth_isopen){
            time = 0;
        }
        if(connect_timeString.equals("按摩椅连接中")){
            time = 0;
        }



        IntentFilter filter = new IntentFilter("th.com.FlickingAReceiver");
        flickingAReceiver = new FlickingAReceiver();
        // On API 33 and up the receiver is registered with RECEIVER_NOT_EXPORTED, so only
        // broadcasts from this app reach it. Older versions use the two-argument form. onDestroy
        // unregisters it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(flickingAReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(flickingAReceiver,filter);
        }


        /**
         * 延时进行页面连接查询
         */
        Runnable runnable = new Runnable(){
            public void run() {
                utilTools.seedMessage(mBound, mService,toActivityMessenger,null,16,0);
            }
        };
        // Delayed by 500 ms. run reads mBound and mService only when it executes, so a binding
        // that finished in the meantime is used.
        mHandler.postDelayed(runnable,500);


        // titlePopup is assigned just below. The listener reads the field only on a click, after
        // onCreate has finished.
        show_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.show(v);
            }
        });

        titlePopup = new TitlePopup(this,-2,-2);
        // The order of addAction fixes the positions checked in onItemClick: 0 is connect and 1 is
        // scan.
        titlePopup.addAction(new ActionItem(this, "连接", R.drawable.link_relink));
        titlePopup.addAction(new ActionItem(this, "扫一扫", R.drawable.link_check));

        //设置
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {

                // Every popup click first logs a LogControlSet action. Its reply comes back as
                // what 20, which mHandler ignores.
                try{
                    //向服务器发送点击了哪里
                    //保存今天的时间
                    //传给服务器的
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sDateFormat.format(new java.util.Date());
                    String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
                    Gson gs = new Gson();
                    Map<String, String> jsonObject = new HashMap<String, String>();
                    jsonObject.put("userid", session.user.getUID());
                    jsonObject.put("actioncode", "LogControlSet");
                    jsonObject.put("actionstart", date);
                    jsonObject.put("remark", "连接页面+");
                    jsonObject.put("sessionID", session.user.getSessionID());

                    String json = gs.toJson(jsonObject);
                    UtilTools.post(context, url,
                            json, mHandler, 20);

                }catch (Exception e){
                    e.printStackTrace();
                }

                // Connect: it logs LogLink and clears isSao, so a later success skips the price
                // lookup. It then asks the service to search and connect (what 1, arg1 2).
                if(position == 0){//连接
                    session.click_shao = false;
                    try{
                        //向服务器发送点击了哪里
                        //保存今天的时间
                        //传给服务器的
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = sDateFormat.format(new java.util.Date());
                        String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
                        Gson gs = new Gson();
                        Map<String, String> jsonObject = new HashMap<String, String>();
                        jsonObject.put("userid", session.user.getUID());
                        jsonObject.put("actioncode", "LogLink");
                        jsonObject.put("actionstart", date);
                        jsonObject.put("remark", "连接");
                        jsonObject.put("sessionID", session.user.getSessionID());

                        String json = gs.toJson(jsonObject);
                        UtilTools.post(context, url,
                                json, mHandler, 20);

                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    session.isSao = false;

                    //向服务请求扫描和连接
                    connect_errorTv.setVisibility(View.GONE);
                    isshow = false;
                    if(!mBound)return;
                    Message msg = Message.obtain(null, 1,0,0);
                    msg.replyTo = toActivityMessenger;
                    msg.arg1 = 2;
                    try {
                        mService.send(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(position == 1){//扫一扫

                    // Scan: when unbound it returns before logging or opening the scanner.
                    // Otherwise it sends what 44 with arg1 1, the same message tiaoguo sends, then
                    // logs LogScan, sets click_shao, stops any running discovery and opens
                    // CaptureActivity.
                    if(!mBound)return;
                    Message msg = Message.obtain(null, 44,0,0);
                    msg.replyTo = toActivityMessenger;
                    msg.arg1 = 1;
                    try {
                        mService.send(msg);
                    } catch (Exception e) {
                        utilTools.showToast2(context,"重新连接失败,可再次尝试重试连接");
                        e.printStackTrace();
                    }





                    try{
                        //向服务器发送点击了哪里
                        //保存今天的时间
                        //传给服务器的
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = sDateFormat.format(new java.util.Date());
                        String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
                        Gson gs = new Gson();
                        Map<String, String> jsonObject = new HashMap<String, String>();
                        jsonObject.put("userid", session.user.getUID());
                        jsonObject.put("actioncode", "LogScan");
                        jsonObject.put("actionstart", date);
                        jsonObject.put("remark", "连接页面扫一扫");
                        jsonObject.put("sessionID", session.user.getSessionID());

                        String json = gs.toJson(jsonObject);
                        UtilTools.post(context, url,
                                json, mHandler, 20);

                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    session.click_shao = true;
                    //打开闪扫
                    BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                    defaultAdapter.cancelDiscovery();
                    Intent intent = new Intent(context, CaptureActivity.class);
                    startActivity(intent);

                }
            }
        });




        // Logs a login action every time this screen is created, with its reply as what 7. A null
        // session.user throws into the catch, so nothing is posted.
        try{
            //向服务器发送点击了哪里
            //保存今天的时间
            //传给服务器的
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new java.util.Date());
            String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
            Gson gs = new Gson();
            Map<String, String> jsonObject = new HashMap<String, String>();
            jsonObject.put("userid", session.user.getUID());
            jsonObject.put("actioncode", "login");
            jsonObject.put("actionstart", date);
            jsonObject.put("remark", "登录积分");
            jsonObject.put("sessionID", session.user.getSessionID());

            String json = gs.toJson(jsonObject);
            UtilTools.post(context, url,
                    json, mHandler, 7);

        }catch (Exception e){
            e.printStackTrace();
        }




    }

    //跳过连接
    public void tiaoguo(View v){
        // When unbound it returns right after setting istiaoguo, so no navigation happens.
        // Otherwise it sends what 44 with arg1 1, clears isTimeout, and one second later opens
        // Th_tabhostMian with isTimeout false.
        session.istiaoguo=true;
        if(!mBound) return;
        Message msg = Message.obtain(null, 44,0,0);
        msg.replyTo = toActivityMessenger;
        //打断搜索
        msg.arg1 = 1;
        try {
            mService.send(msg);
        } catch (Exception e) {
            utilTools.showToast2(context,"重新连接失败,可再次尝试重试连接");
            e.printStackTrace();
        }
        //延时后进入主界面
        session.isTimeout= false;
        // The delayed start runs on mHandler and happens even if the send above threw.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                System.out.println("link---连接成功postDelayed"+session.isTimeout);
                Intent intent = new Intent(context,Th_tabhostMian.class);
                intent.putExtra("isTimeout",false);
                startActivity(intent);

            }
        }, 1000L);




    }

    @Override
    @SuppressLint("NewApi")
    //安卓捕捉扫描结果
    protected void onRestart() {
        //重连
        Intent intent = getIntent();
        // onRestart runs when the screen comes back from being stopped, such as after
        // CaptureActivity closes. getIntent still returns the launching intent here, and a
        // blue_dis extra in it re-sends the search-and-connect request.
        if(intent !=null){
            Bundle extras = intent.getExtras();
            if(extras !=null) {
                String blue_dis = extras.getString("blue_dis");
                System.out.println("blue_dis"+blue_dis);
                if(blue_dis !=null){
                    if(!mBound)return;
                        Message msg = Message.obtain(null, 1,0,0);
                        msg.replyTo = toActivityMessenger;
                        msg.arg1 = 2;
                        try {
                            mService.send(msg);
                        } catch (Exception e) {
                            e.printStackTrace();

                    }
                }
            }
        }
        super.onRestart();
    }

    private UtilTools utilTools;
    @Override
    protected void onResume() {

        //重新刷新查找连接
        utilTools.seedMessage(mBound, mService,toActivityMessenger,null,16,0);
        super.onResume();
    }

    /**
     * The request code checked in onActivityResult to recognise the Bluetooth enable answer.
     */
    private static final int REQUEST_CODE_BLUETOOTH_ON=1313;

    //返回键：未在连接时弹出退出确认
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back acts only while time is 0. With no progress dialog from case 1 it asks to exit;
        // otherwise it closes that dialog. Back never reaches super.onKeyDown; all other keys do.
        boolean onKeyDown = false;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK://返回键
                if(time == 0){
                    if(!isShowDiaog){
                        AlertDialog.Builder bg = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
                        bg.setTitle("退出提示");
                        bg.setMessage("确定退出程序吗？");
                        bg.setPositiveButton("确定",
                                new DialogInterface.OnClickListener(){
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                        adapter.isEnabled();

                                        // The Application's exit runs first, then this activity
                                        // finishes.
                                        Th_Application.getInstance().exit();
                                        finish();
                                    }
                                });
                        bg.setNeutralButton("取消",
                                new DialogInterface.OnClickListener(){
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                    }
                                });
                        // Not cancelable, so only the two buttons close the exit prompt.
                        bg.setCancelable(false);
                        bg.create().show();
                    }else{
                        isShowDiaog = false;
                        stopProgressDialog();
                    }
                }
                break;

        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) ) {
            onKeyDown = false;
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }



    @Override
    protected void onDestroy() {
        System.out.println("onDestroy   th_link");
        // Undoes the receiver registration and the binding made once in onCreate.
        unregisterReceiver(flickingAReceiver);
        unbindService(mConnection);
        super.onDestroy();
    }

    private void startProgressDialog(){
        // One dialog is reused across calls. stopProgressDialog drops it, so the next start builds
        // a fresh one.
        if (CustomprogressDialog == null){
            CustomprogressDialog = CustomProgressDialog.createDialog(this);
            CustomprogressDialog.setMessage("正在拼命连接中...");
        }

        CustomprogressDialog.show();

    }

    private void stopProgressDialog(){
        if (CustomprogressDialog != null){
            CustomprogressDialog.dismiss();
            CustomprogressDialog = null;
        }
    }


    //请求用户开启蓝牙
    private void turnOnBluetooth() {

        Intent requestBluetoothOn = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(requestBluetoothOn, REQUEST_CODE_BLUETOOTH_ON);

    }


    /**
     * 请求开启蓝牙的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a positive answer to the enable request re-sends what 1 (arg1 0), which restarts
        // the service's search. A refusal leaves time at 0, so back can offer exit.
        if (requestCode == REQUEST_CODE_BLUETOOTH_ON) {
            switch (resultCode) {
                // 点击确认按钮
                case RESULT_OK:
                    if(mBound){
                        Message msg = Message.obtain(null, 1,0,0);
                        msg.replyTo = toActivityMessenger;
                        try {
                            mService.send(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate with a cast to User, which restores session.user after recreation.
        outState.putSerializable("user", session.user);
    }


}
