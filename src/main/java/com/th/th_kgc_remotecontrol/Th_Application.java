/*
 * Holds application-wide state and setup. Activities reach the many public, unsynchronized fields
 * by casting getApplication(), and some register through getInstance().addActivity so the finish
 * methods can close them in bulk. onCreate installs the crash handler, sets the AbAppConfig
 * reference size, starts JPush and builds the static bitmap cache, all inside a single try block.
 */
package com.th.th_kgc_remotecontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.util.LruCache;

import cn.jpush.android.api.JPushInterface;

import com.ab.global.AbAppConfig;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_entity.User;
import com.th.th_entity.UserInfo;
import com.th.th_kgc_utils.UncaughtException;

import java.util.LinkedList;
import java.util.List;

/**
 * user starts null, and the help screen dereferences it without a check, so it must be set before
 * that screen opens.
 */
public class Th_Application extends Application {
	/**
	 * app单例
	 */
	private static Th_Application instance;
	/**
	 * 蓝牙连接失败 搜索蓝牙错误信息
	 */
	public StringBuffer Search_Error = new StringBuffer();
	/**
	 * 缓存pic
	 */

	public  static LruCache<String, Bitmap> mMemoryCache=null;
	/**
	 * app用户
	 */
	public User user = null;
	/**
	 * app用户账号信息
	 */
	public UserInfo userInfo;
	/**
	 * 得分
	 */
	public String score;
	
	/**
	 * 引导页标识
	 */
	public String InstructioPath ;

	public boolean isstate;
	
	/**
	 * 用来判断其用户是否是分享结束后跳转进入
	 */
	public String show_share_guide_stauts="";
	/**
	 * 是否升级
	 */
	public boolean isudpataversion = false;
	/**
	 * 蓝牙连接状态
	 */
	public boolean isConnectStase = true;
	/**
	 * 是否蓝牙关
	 */
	public boolean isSendBlueState = false;
	/**
	 * 蓝牙连接名字
	 */
	public String CxName = "";
	/**
	 * 蓝牙连接sku
	 */
	public String sku = "";
	/**
	 * 蓝牙连接是否是手动关闭
	 */
	public boolean Bluebooth_isopen = true;
	/**
	 * 当前时间状态
	 */
	public int time = 0;
	/**
	 * 全局变量标示 连接前的时间
	 */
	public int connecttime = -1;
	/**
	 * 扫描进行意见反馈
	 */
	public boolean isCommercialPublic = false;
	/**
	 * 点击自动
	 */
	public boolean isAuto = false;
	/**
	 * 增加一个摁过开关的关
	 */
	public boolean isOFF = false;
	/**
	 * 服务器返回的命令
	 */
	public boolean isTimeout = false;
	/**
	 * 用户是否离开 true 离开
	 */
	public boolean isExitUser = false;
	/**
	 * 是否开始了操作
	 */
	public boolean isStartTime = false;
	/**
	 * 是否是扫描
	 */
	public boolean isSao = false;
	/**
	 * 控制点此之后扫描
	 */
	public boolean isExit = false;
	/**
	 * 控制点此之后扫描返回
	 */
	public boolean pause_status = false;
	/**
	 * 保存所有的activity
	 */
	private List<Activity> mactivity = new LinkedList<Activity>();
	/**
	 * 自动运行暂停
	 */
	public boolean autoisOFF = true;
	/**
	 * / 自动暂停l/c
	 */
	public boolean isPause = false;
	/**
	 * app内蓝牙
	 */
	public boolean is = false;

	/**
	 * app内搜索蓝牙列表deviceList
	 */
	public List<BluetoothDevice> bluedevicelist = null;
	/**
	 * 控制板字典
	 */
	public MainBoardInstructioEntiy mainborad = null;// 控制板的指令

	/**
	 * 程控页面是否允许加载蓝牙程控 true 允许
	 */
	public boolean isProgramThehandler = true;
	/**
	 * 主板mac地址
	 */
	public String MAC = "";

	public String Fpice = "";
	/**
	 * 跳区
	 */
	public boolean istiaoguo = false;
	/**
	 * 是否点击扫
	 */
	public boolean click_shao = false;
	
	/**
	 * 是否是付款成功跳转页面
	 */
	public boolean isPayPage = false;
	/**
	 * 靠背mac地址
	 */
	public String blue4Mac = "";
	
	/**
	 * 蓝牙是否支持4.0
	 */
	public boolean isSupportBlueoothBle=false;

	/**
	 * 保存蓝牙连接的索引
	 */
	private BluetoothDevice deviece;
	
	/**
	 * 是否是补差价
	 */
	public boolean isSupply =false;
	/**
	 * 是否有语音(声音)  "1" 有 / "0" 无
	 */
	public String isAudioSupport = "0";
	/**
	 * 手机是否有返回键
	 */
	public boolean hasBackKey = false;
	/**
	 * 按摩是否结束
	 */
	public boolean isEnd = false;
	/**
	 * 连接的蓝牙名字
	 */
	public String blueName = "";
	/**
	 * 是否关闭了按摩椅
	 */
	public boolean isColose = false;

	/**
	 * @return the app单例
	 */
	public static synchronized Th_Application getInstance() {
		// Created on the first call; synchronized stops two threads from each building one.
		if (null == instance) {
			instance = new Th_Application();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		// Appends with no duplicate check, so an activity added twice is visited twice by the bulk
		// methods.
		mactivity.add(activity);
	}

	public void exit() {
		try {
			// Activities are finished in the order they were added.
			for (Activity activity : mactivity) {
				if (activity != null) {
					System.out.println(isExitUser + "exit");
				}
				activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Placed in finally so the process ends even when finishing throws part way through.
			System.exit(0);
		}
	}

	public void finishAll() {
		try {
			for (Activity activity : mactivity) {
				if (activity != null) {
					activity.finish();

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// System.gc only requests a collection; nothing waits on it.
			System.gc();
		}
	}

	public void exit3() {
		try {
			for (Activity activity : mactivity) {
				if (activity != null) {
					if (activity.getClass().getName()
							.equals(Th_LinkActivity.class.getName())) {

					} else {

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	public void finishAllButLink() {
		try {
			for (Activity activity : mactivity) {
				if (activity != null) {
					// Compares exact class names, so only Th_LinkActivity itself survives; an
					// instance of a subclass would be finished.
					if (activity.getClass().getName()
							.equals(Th_LinkActivity.class.getName())) {
					} else {
						activity.finish();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only asks for a collection on the platform's low-memory signal; the bitmap cache is not
		// trimmed here.
		System.gc();
	}

	/**
	 * Stored and returned as is; this class never reads it itself.
	 */
	public BluetoothDevice getDeviece() {
		return deviece;
	}

	public void setDeviece(BluetoothDevice deviece) {
		this.deviece = deviece;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// All setup shares one try, so an exception at any step skips the rest. For example, a
		// failure in the crash handler leaves JPush uninitialized and mMemoryCache null, and users
		// of the cache must then cope with null.
		try {// 记录异常日志
			UncaughtException crashHandler = UncaughtException.getInstance();
			// 注册crashHandler
			crashHandler.init();
			crashHandler.setContext(getApplicationContext());

			  AbAppConfig.uiHeight =1080;// 设置基于UI的设计参考高
			  AbAppConfig.uiWidth =700;// 设置基于UI的设计参考宽

			JPushInterface.setDebugMode(true);// 设置开启日志,发布时请关闭日志
			JPushInterface.init(this);            // 初始化 JPush
			
			//获取此程序允许使用的最大内存  
	        int maxMemory = (int) Runtime.getRuntime().maxMemory();  
	    
	        //取最大内存的1/8来作为缓存，单位byte
	        final int cacheSize = maxMemory / 8;  
	    
	        //创建缓存  
	        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {  
	            //需要重写sizeOf来获得已缓存占用的内存大小  
	            @Override  
	            protected int sizeOf(String key, Bitmap value) {  
	                // Counts each entry by its byte size so it matches cacheSize, which is also in
	                // bytes. A 256 MB heap limit gives a 32 MB budget, enough for eight 1024x1024
	                // ARGB_8888 bitmaps of 4 MB each before least recently used entries are
	                // evicted.
	                return value.getByteCount();  
	            }  
	        };  
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
