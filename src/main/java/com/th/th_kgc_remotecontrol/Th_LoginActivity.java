/*
 * Runs the login screen. It checks the phone number and password, then logs in with two chained
 * HTTP GETs: the first returns an identifier, and the second returns the user as JSON. On success
 * it stores the user in the shared Th_Application session and saves credentials and flags in the
 * "config" SharedPreferences. It also registers a push alias and tags, opens Th_tabhostMian and
 * posts follow-up requests whose replies come back to `handler` by message code. On creation it
 * binds BluetoothClientService through a Messenger pair. If the local Bluetooth-name file is
 * missing or empty, it offers to download the names and then tells the service over that
 * Messenger.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;
import com.th.thBluetoothService.BluetoothClientService;
import com.th.th_entity.User;
import com.th.th_kgc_utils.BitmapImageWorker;
import com.th.th_kgc_utils.Th_SQLiteOpenHelper;
import com.th.th_kgc_utils.UpdateManager;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Th_LoginActivity extends AbActivity {

    /**
     * Set true in onResume and false in onPause, so while it is true this activity sits between
     * those two callbacks; it is static so other code can read it without an instance.
     */
    public static boolean isForeground = false;
    //临时用到的全局变量
    private Context context;
    private Th_Application session;
    @AbIocView(id = R.id.user_account)
    EditText user_account;
    @AbIocView(id = R.id.user_password)
    EditText user_password;
    @AbIocView(id = R.id.login_error)
    ImageView login_error;
    @AbIocView(click = "register_bt", id = R.id.register_tv)
    ImageView register_tv;
    @AbIocView(click = "forgot_password", id = R.id.forgot_password)
    ImageView forgot_password;
    /**
     * True only between onServiceConnected and onServiceDisconnected; the delayed send after the
     * Bluetooth names are saved checks it before touching mService.
     */
    boolean mBound;
    private MyReceiver mMyReceiver;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor edit;
    IncomingHandler toActivityhandler = new IncomingHandler();
    //通讯,用于Service的连接
    final Messenger toActivityMessenger = new Messenger(toActivityhandler);
    Messenger mService = null;
    /**
     * Used only to delay the message sent to the service by 500 ms after the Bluetooth names are
     * written.
     */
    private Handler mhandler = new Handler();

    @AbIocView(id = R.id.login_bt, click = "login")
    ImageView login_bt;
    int i = 0;
    /**
     * Holds the account that last got an empty validation reply; it is cleared when the password
     * text changes and when the second login step finishes or fails to parse.
     */
    private String error_phone = "";
    private AbHttpUtil abHttpUtil = null;
    private CustomProgressDialog CustomprogressDialog = null;
    /**
     * UID saved by the previous successful login, read once in onCreate; a successful login
     * compares it with the new user's UID to decide the "notify" preference.
     */
    private String uID;
    /**
     * Set to true in onCreate and never set false in this class, so each successful login stores
     * the name and password.
     */
    private boolean ischeck = false;
    public final String MESSAGE_RECEIVED_ACTION = "From KGC";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newlogin_layout);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.login_relat);
        AbViewUtil.scaleContentView(relativeLayout);
        context = this;
        session = (Th_Application) getApplication();
        Intent intent = getIntent();

        // The APK update check runs only while the session flag is false; UpdateManager is given
        // the session so it can work with that shared state.
        if (!session.isudpataversion) {
            UpdateManager updateManager = new UpdateManager(context, false, session);
            updateManager.checkApkUpdate();
        }
        Th_SQLiteOpenHelper helper = Th_SQLiteOpenHelper.getInstance(this);
        //网络请求
        abHttpUtil = AbHttpUtil.getInstance(context);
        // The shared AbHttpUtil instance keeps this 50000 ms timeout for both login requests.
        abHttpUtil.setTimeout(50000);
        session.isOFF = true;
        //当用户在输入时
        user_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    login_error.setVisibility(View.GONE);
                    login_bt.setEnabled(true);
                }
            }
        });
        user_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                login_error.setVisibility(View.GONE);
                login_bt.setEnabled(true);
                // Any edit to the account clears the password, so a remembered password is never
                // sent with a different account.
                user_password.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        //当用户在输入时
        user_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                login_error.setVisibility(View.GONE);
                // Typing a new password clears the remembered failing account along with the error
                // icon.
                login_bt.setEnabled(true);
                error_phone = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        //当用户在输入时
        user_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    login_error.setVisibility(View.GONE);
                    login_bt.setEnabled(true);
                }
            }
        });
        session.isOFF = false;
        //绑定蓝牙服务
        Intent btintent = new Intent(this, BluetoothClientService.class);
        // BIND_AUTO_CREATE starts the service if needed; mConnection receives its binder, and
        // onDestroy unbinds it.
        bindService(btintent, mConnection, Context.BIND_AUTO_CREATE);
        //初始化通道文件
        sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        edit = sharedPreferences.edit();
        uID = sharedPreferences.getString("UID", "");
        ischeck = true;
        Boolean edittext_ischeck = sharedPreferences.getBoolean("ischeck", false);
        // Saved credentials are restored only when "ischeck" was stored true by an earlier login.
        // The account must be set before the password, because the account's TextWatcher clears
        // the password field.
        if (edittext_ischeck) {
            String user_name = sharedPreferences.getString("user_name", "");
            String user_pass = sharedPreferences.getString("user_pass", "");
            user_account.setText(user_name);
            user_password.setText(user_pass);
        } else {
            user_account.setText("");
            user_password.setText("");
        }

        //当A-Ctivity的值不为NULL时，退出Exit点击退出进来的，要把用户名和密码设置为空值
        if (intent != null) {
            // Any "exit" extra, whatever its value, empties both fields; this runs after the
            // restore above, so it overrides the saved credentials.
            String exit = intent.getStringExtra("exit");
            if (exit != null) {
                user_account.setText("");
                user_password.setText("");
            }
        }
        // The error icon starts hidden and inert; login() makes it focusable and clickable just
        // before sending the request.
        login_error.setVisibility(View.INVISIBLE);
        login_error.setFocusable(false);
        login_error.setClickable(false);

        String conString = user_account.getText().toString();
        String conpass = user_password.getText().toString();
        // Puts the cursor at the end of restored text.
        if (!UtilTools.isBlankString(conString)) {
            user_account.setSelection(conString.length());
        }
        if (!UtilTools.isBlankString(conpass)) {
            user_password.setSelection(conpass.length());
        }
        //获取蓝牙名称本地是否有该文件,没有的话提示网络请求
        ArrayList<String> bluelist = UtilTools.readBlueToolName("/data/data/com.th.th_kgc_remotecontrol/BlueName/BlueTooName.txt");
        // A null or empty name list opens a dialog that cannot be dismissed by back or outside
        // touch. Confirming posts a JSON string body to GetBluetoothName, and the reply arrives in
        // `handler` as message 1.
        if (bluelist == null || bluelist.size() <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("结束提示");
            builder.setMessage("由于网络问题，获取服务器蓝牙名称失败，是否重新获取？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // blueNameDialog is assigned before show(), so it is set by the time either
                    // button is clicked.
                    blueNameDialog.cancel();
                    startProgressDialog("正在为您加载蓝牙名称,请您稍等..");
                    String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetBluetoothName";
                    String json = "\"test\"";
                    UtilTools.post(Th_LoginActivity.this, url, json, handler, 1);
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    blueNameDialog.cancel();
                }
            });
            builder.setCancelable(false);
            blueNameDialog = builder.create();
            blueNameDialog.show();

        }
    }

    /**
     * Kept as a field so the dialog's own button listeners can cancel it.
     */
    private AlertDialog blueNameDialog;

    /**
     * 登录事件
     *
     * @param view
     */
    public void login(View view) {
        // The checks run in order, and the first failure shows a toast and stops: double click,
        // network, blank name, name length exactly 11, blank password, password format. For
        // example, a 10-character name like "1380013800" stops at the length toast.
        if (!UtilTools.isFastDoubleClick()) {
            if (UtilTools.hasNetwork(context)) {
                String user_name = user_account.getText().toString();
                final String user_paw = user_password.getText().toString();
                if (UtilTools.isBlankString(user_name)) {
                    AbToastUtil.showToast(context, "您好,用户名不能为空");
                } else if (!(user_name.length() == 11)) {
                    AbToastUtil.showToast(context, "您好,手机长度不正常");
                } else if (UtilTools.isBlankString(user_paw)) {
                    AbToastUtil.showToast(context, "您好,密码不能为空");
                } else if (!UtilTools.isPassWord(user_paw)) {
                    //密码格式不对
                    UtilTools.showToast2(context, "密码格式错误，密码只能包含数字,字母（长度大于6位，小于16位）");
                } else {
                    login_error.setFocusable(true);
                    login_error.setClickable(true);
                    UtilTools utilTools = new UtilTools(user_name, user_paw, this, session);
                    // The account, the password passed through UtilTools.EncryptionString, and
                    // "android" are path segments of the GET URL.
                    String url = CommonApi.Test_IP + "EIP.Interface.UAC/Login.svc/ValidateUserLogin/" + user_name + "/" + UtilTools.EncryptionString(user_paw) + "/android";
                    abHttpUtil.get(url, new AbStringHttpResponseListener() {
                        @Override
                        public void onStart() {
                            // The progress dialog opened here stays up across both requests; the
                            // first request's onFinish leaves it alone, and the second request
                            // closes it.
                            startProgressDialog("正在登录中,亲,请稍后...");

                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onFailure(int statusCode, String content, Throwable error) {
                            stopProgressDialog();
                            AbToastUtil.showToast(context, error.getMessage());

                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            // A blank reply means the credentials were rejected: the error icon
                            // shows and the account is remembered in error_phone.
                            if (UtilTools.isBlankString(content)) {
                                stopProgressDialog();
                                login_error.setVisibility(View.VISIBLE);
                                error_phone = user_account.getText().toString();

                            } else {
                                // A non-blank reply is used as a path segment with its double
                                // quotes removed, so a reply of "\"abc\"" requests
                                // .../GetUserOnlineInfo/abc.
                                String url = CommonApi.Test_IP + "EIP.Interface.UAC/Login.svc/GetUserOnlineInfo/" + content.replace("\"", "");
                                abHttpUtil.get(url, new AbStringHttpResponseListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onFinish() {
                                        // stopProgressDialog does nothing once the dialog is
                                        // nulled, so calling it here and again in onSuccess or
                                        // onFailure is harmless.
                                        stopProgressDialog();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String content, Throwable error) {
                                        stopProgressDialog();
                                        AbToastUtil.showToast(context, error.getMessage());
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, String content) {
                                        stopProgressDialog();
                                        if (!UtilTools.isBlankString(content)) {
                                            try {
                                                Gson gson = new Gson();
                                                // Any exception from parsing or the steps below is
                                                // caught by the outer catch, which shows the
                                                // parse-error toast and leaves the activity open.
                                                User user = gson.fromJson(content, User.class);
                                                Intent intent = new Intent(Th_LoginActivity.this, Th_tabhostMian.class);
                                                session.user = user;
                                                // Written to the editor now, but only saved by the
                                                // commit calls that follow.
                                                edit.putString("UID", user.getUID());
                                                // For the same user as the last login, the stored
                                                // "notify" value (default true) is written back
                                                // unchanged; for a different user, or a null UID, it
                                                // is reset to true.
                                                if (uID.equals(user.getUID())) {
                                                    boolean notify = sharedPreferences.getBoolean("notify", true);
                                                    if (notify) {
                                                        edit.putBoolean("notify", true);
                                                        edit.commit();

                                                    } else {
                                                        edit.putBoolean("notify", false);
                                                        edit.commit();
                                                    }
                                                } else {
                                                    edit.putBoolean("notify", true);
                                                    edit.commit();
                                                }
                                                // Since ischeck is always true here, the current
                                                // name and password and "ischeck" are stored; they
                                                // are committed by the commit after "switch".
                                                if (ischeck) {
                                                    edit.putString("user_name", user_account.getText().toString());
                                                    edit.putString("user_pass", user_password.getText().toString());
                                                    edit.putBoolean("ischeck", ischeck);
                                                } else {
                                                    edit.putBoolean("ischeck", ischeck);
                                                }
                                                edit.putBoolean("Whether_the_login",true);
                                                error_phone = "";
                                                // Alias and tags are set in two separate calls: the
                                                // alias is the user's login name, and the tag set is
                                                // {"android", "yes"}. Each result goes to its own
                                                // callback.
                                                JPushInterface.setAliasAndTags(getApplicationContext(), user.getULogin(), null, mAliasCallback);
                                                edit.putBoolean("switch", true);
                                                edit.commit();
                                                Set<String> tag = new HashSet<String>();
                                                tag.add("android");
                                                tag.add("yes");
                                                JPushInterface.setAliasAndTags(getApplicationContext(), null, tag, mTagsCallback);
                                                registerMyReceiver();
                                                // The main screen starts before the follow-up
                                                // requests are posted, and finish() at the end
                                                // closes this screen; the request replies still go
                                                // to `handler`.
                                                startActivity(intent);
                                                Gson gsons = new Gson();
                                                Map<String, String> mapObject = new HashMap();
                                                if (session.user.getUID() != null) {
                                                    mapObject.put("Userid", session.user.getUID());
                                                } else {
                                                    mapObject.put("Userid", session.user.getUID());
                                                }
                                                // The ad request body holds the user id,
                                                // session.sku, a fixed position label and the
                                                // session id; its reply is handled as message 16.
                                                mapObject.put("Mainboardid", session.sku);
                                                mapObject.put("Ad_position", "首页广告");
                                                mapObject.put("SessionID", session.user.getSessionID());
                                                String jsonfirst = gsons.toJson(mapObject);
                                                String firsturl = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetGoodsTipsAdvertisingAddress";
                                                UtilTools.post(Th_LoginActivity.this, firsturl, jsonfirst, handler, 16);
                                                try {
                                                    // Records the login time in "yyyy-MM-dd HH:mm:ss"
                                                    // form, sent as "actionstart" with action code
                                                    // "login".
                                                    SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                                            "yyyy-MM-dd HH:mm:ss");
                                                    String date = sDateFormat.format(new Date());
                                                    String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
                                                    Gson gs = new Gson();
                                                    Map<String, String> jsonObject = new HashMap<String, String>();
                                                    jsonObject.put("userid", session.user.getUID());
                                                    jsonObject.put("actioncode", "login");
                                                    jsonObject.put("actionstart", date);
                                                    jsonObject.put("remark", "登录积分");
                                                    jsonObject.put("sessionID", session.user.getSessionID());
                                                    final String json = gs.toJson(jsonObject);
                                                    // 0x000c9 is 201 in decimal; `handler` has no case
                                                    // for it, so no UI reacts to this reply.
                                                    UtilTools.post(context, url, json, handler, 0x000c9); //Post提交请求
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                finish();
                                            } catch (Exception ex) {
                                                error_phone = "";
                                                AbToastUtil.showToast(context, "亲,程序解析您的信息出错啦..");
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            error_phone = "";
                                            AbToastUtil.showToast(context, "亲,服务器原因登录失败");
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                AbToastUtil.showToast(context, "您好,当前无网络");
            }
        }
    }

    /**
     * Receives HTTP replies by code: 1 for Bluetooth names, 16 for the ad image address, and 2 and
     * 3 only close the progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    stopProgressDialog();
                    String BlueleName = (String) msg.obj;
                    if (!UtilTools.isBlankString(BlueleName)) {
                        // Removes brackets and quotes from the JSON array text, then splits on
                        // commas. For example, ["A","B"] becomes A,B and then {A, B}; a single
                        // name with no comma is wrapped in a one-element array.
                        BlueleName = BlueleName.replaceAll("(?:\\[|\"|\\])", "");
                        if (BlueleName.contains(",")) {
                            String[] blueToolName = BlueleName.split(",");
                            for (int i = 0; i < blueToolName.length; i++) {
                                System.out.println(blueToolName[i]);
                            }
                            UtilTools.writeBlueToolName("/data/data/com.th.th_kgc_remotecontrol/BlueName", "BlueTooName.txt", false, blueToolName);

                        } else {
                            String[] blueToolName = {BlueleName};
                            UtilTools.writeBlueToolName("/data/data/com.th.th_kgc_remotecontrol/BlueName", "BlueTooName.txt", false, blueToolName);
                        }
                    }
                    // The success toast is shown even when the reply was blank and nothing was
                    // written.
                    UtilTools.showToast2(context, "获取成功");
                    mhandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mBound) {
                                // Message code 1 is sent to the service 500 ms after the file
                                // write, with replyTo set so the service can answer through
                                // IncomingHandler; if the service is not bound yet, nothing is
                                // sent.
                                Message msg = Message.obtain(null,
                                        1, 0, 0);
                                msg.replyTo = toActivityMessenger;
                                try {
                                    mService.send(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 500);
                    break;
                case 2:
                    stopProgressDialog();
                    break;

                //点击弹出广告的加载图片
                case 16:
                    String itip = (String) msg.obj;
                    if (!UtilTools.isBlankString(itip)) {
                        try {
                            Gson gson = new Gson();
                            // Gson reads the reply as a JSON string, removing its quotes and
                            // escapes; the result is appended to the file-manage base URL and
                            // downloaded off the main thread.
                            String url = gson.fromJson(itip, String.class);
                            String tipurl = CommonApi.Test_IP + "EIP.Interface.FileManage/" + url;
                            FirstAsyncTask firstAsyncTask = new FirstAsyncTask();
                            firstAsyncTask.execute(tipurl);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case 3: {
                    stopProgressDialog();
                    break;
                }

            }
        }
    };

    /**
     * 绑定服务器与主动键入
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        // mService and mBound are set together and cleared together, so code that checks mBound
        // can rely on mService.
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            mBound = true;

        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            mBound = false;
        }
    };

    /**
     * Service通信类
     */
    public class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Code 5 from the service sets the shared session timeout flag; code 6 shows a toast;
            // other codes go to the default Handler handling.
            switch (msg.what) {
                case 6:
                    Toast.makeText(getApplicationContext(), "11---", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    session.isTimeout = true;
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    }

    /**
     * 进入注册界面
     *
     * @param view
     */
    public void register_bt(View view) {
        startActivity(new Intent(this, Th_registeredActivity.class));
    }

    /**
     * 忘记密码界面
     *
     * @param view
     */
    public void forgot_password(View view) {
        Intent intent = new Intent(this, Th_forgotpasswordActivity.class);
        startActivity(intent);
    }

    public void registerMyReceiver() {
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        // The push library's resume and pause calls mirror this activity's lifecycle, next to the
        // isForeground flag.
        isForeground = true;
        super.onResume();
        JPushInterface.onResume(getApplication());

    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        JPushInterface.onPause(getApplication());
    }


    @Override
    protected void onDestroy() {
        if (mConnection != null){
            // Matches the bindService call in onCreate.
            unbindService(mConnection);
        }
        System.out.println("onDestroy login");
        super.onDestroy();

    }

    //点击回退键时退出应用程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, the whole application is closed through Th_Application.exit() and this activity
        // finishes; the key event is still passed to super afterwards.
        if (event.getKeyCode() == event.KEYCODE_BACK) {


            UtilTools.showToast2(context, "onkyedown");
            Th_Application.getInstance().exit();
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;

            // Codes 0 and 6002 fall through with no action; any other code only builds a local
            // message string.
            switch (code) {
                case 0:
                case 6002:
                    break;

                default:
                    logs = "Failed with errorCode = " + code;

                    break;
            }
        }

    };
    //标签设置回调

    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                case 6002:
                    break;

                default:
                    logs = "Failed with errorCode = " + code;

                    break;
            }
        }

    };


    /**
     * 弹出进度条
     */
    private void startProgressDialog(String msg) {
        // A dialog is created only when none exists, so the message is applied only at creation.
        // Because stopProgressDialog nulls the field, the next start creates a fresh dialog with
        // the new message.
        if (CustomprogressDialog == null) {
            CustomprogressDialog = CustomProgressDialog.createDialog(this);
            CustomprogressDialog.setMessage(msg);
        }
        CustomprogressDialog.show();

    }

    /**
     * 关闭进度条
     */
    private void stopProgressDialog() {
        if (CustomprogressDialog != null) {
            CustomprogressDialog.dismiss();
            CustomprogressDialog = null;
        }
    }

    /**
     * 异步请求广告图片
     */
    class FirstAsyncTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {

            // Downloads the bitmap from the single URL parameter and saves it under the name
            // "guanggao" in the app's data directory only when the download returned a bitmap;
            // onPostExecute does nothing beyond super.
            Bitmap bitmap = BitmapImageWorker.getNetWorkBitmap(params[0]);
            if (bitmap != null) {
                UtilTools.saveMyBitmap(bitmap, "guanggao", "/data/data/com.th.th_kgc_remotecontrol/guanggao/");
            }
            return bitmap;

        }


        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

        }
    }

    /**
     * 返回界面时隐藏登录错误提示
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen hides any login error left from before.
        login_error.setVisibility(View.GONE);


    }
}
