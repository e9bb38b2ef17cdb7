/*
 * Backs a list of programs that the user can activate by sharing, by spending points or by paying,
 * and binds one row per MainBoardInstructioEntiy. getView picks each row's buttons from
 * whether_to_activate and FCost. Its click handlers start one of three flows: a points dialog that
 * authorizes with "core_by", an Alipay payment whose result reaches mHandler, or a share screen
 * whose result comes back as a broadcast. The payment and share flows read the row from
 * positionindex, which the click stored earlier. When the server confirms, the entry is marked
 * "y", saved through Th_Dao, moved to the end of the list by shuaxin, and the list is redrawn.
 */
package com.th.th_kgc_adapter;

import com.th.th_api.CommonApi;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.th.alipay.PayResult;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_entity.User;
import com.th.th_entity.feedsendback;
import com.th.th_kgc_remotecontrol.R;
import com.th.th_kgc_remotecontrol.ShareResultDialogActivity;
import com.th.th_kgc_remotecontrol.Th_Application;
import com.th.th_kgc_utils.Alipay;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.UtilTools;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class Th_newProgramAdapter  extends BaseAdapter{
 
	public ArrayList<MainBoardInstructioEntiy> addautos = null;
	public Context context;
	public RelativeLayout shereFrame;
	public LayoutInflater mInflater;
	private ViewHord hord;
	public ImageView wxshare;
	public IWXAPI iwxapi;
	private User user = null;
	/**
	 * Row index saved when buy or share is tapped; the payment handler and the share receiver read
	 * it later to know which entry to activate.
	 */
	private int  positionindex;
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Becomes true once the first non-activated row has been bound, so only one row is ever tagged
	 * for the share guide.
	 */
	private boolean isShowTis = false;
	private static final int SDK_CHECK_FLAG = 2;
	public Activity activity;
	private SimpleDateFormat sDateFormat;
	private ImageView tiaozhuan;
	
	public Th_newProgramAdapter(ImageView tiaozhuan, Activity activity,Context context, ArrayList<MainBoardInstructioEntiy> addautos,
			IWXAPI iwxapi, User user,RelativeLayout shareRe, ImageView wxshare, Th_Application session) {
		this.session = session;
		this.activity = activity;
		mInflater = LayoutInflater.from(context);
		this.addautos = addautos;
		this.iwxapi = iwxapi;
		this.context = context;
		this.user = user;
		this.shereFrame = shareRe;
		this.wxshare = wxshare;
		this.tiaozhuan = tiaozhuan;
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// The adapter listens for share results from construction until unregiShreadResultReceiver
		// is called.
		IntentFilter filter = new IntentFilter("com.th.WXShreadResult");
		this.wxShreadResultReceiver = new WXShreadResultReceiver();
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
		// other apps don't reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(wxShreadResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(wxShreadResultReceiver, filter);
		}
	}

	@Override
	public int getCount() {
		return addautos.size();
	}

	@Override
	public Object getItem(int position) {
		return addautos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the cached ViewHord when the list hands back a recycled row, and inflates and
		// scales a new one only when convertView is null.
		hord = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.th_newprogramitem_layout, null);
			RelativeLayout newprogrmRe = (RelativeLayout) convertView.findViewById(R.id.newprogrmRe);
			AbViewUtil.scaleContentView(newprogrmRe);
			hord = new ViewHord();
			hord.icon = (ImageView) convertView.findViewById(R.id.addprogram_iv);
			hord.share_guide_iv = (FrameLayout) convertView.findViewById(R.id.share_guide_iv);
			hord.icon_new = (ImageView) convertView.findViewById(R.id.icon_new);
			hord.cname = (TextView) convertView.findViewById(R.id.addprgram_tv);
			hord.ShareTheActivation = (Button) convertView.findViewById(R.id.ShareTheActivation);
			hord.IntegralToActivate = (Button) convertView.findViewById(R.id.IntegralToActivate);
			hord.addprgram_pice = (TextView) convertView.findViewById(R.id.addprgram_pice);
			hord.addprgram_conunt = (TextView) convertView.findViewById(R.id.addprgram_conunt);
			hord.found_alreadyadd = (TextView) convertView.findViewById(R.id.found_alreadyadd);
			hord.purchase_program = (Button) convertView.findViewById(R.id.purchase_program);
			convertView.setTag(hord);
		} else {
			hord = (ViewHord) convertView.getTag();
		}

		String cActionName = addautos.get(position).CActionName;// 程序名称
		Bitmap btIcon = addautos.get(position).bg_normal;
		String is_attivation = addautos.get(position).whether_to_activate;
		String new_status = addautos.get(position).New_status;
		String FCost = addautos.get(position).FCost;
		String score = addautos.get(position).score;
		// A blank score is written back to the entity as "0", so the points dialog later shows "0"
		// instead of an empty value.
		if (UtilTools.isBlankString(score)) {
			score = "0";
			addautos.get(position).score = score;
		}
		
		// The first non-activated row bound gets its CActionCode as the guide view's tag. Later
		// rows are not tagged, because isShowTis stays true.
		if(!"y".equals(addautos.get(position).whether_to_activate)){
			System.out.println("进入"+isShowTis);
			if(isShowTis == false ){
				isShowTis = true;
				hord.share_guide_iv.setTag(addautos.get(position).CActionCode);
			}
		}
		// The guide shows only on the view whose tag matches this row's code, and only while
		// session.show_share_guide_stauts is blank. That view is remembered so Hidd can hide it.
		if(addautos.get(position).CActionCode.equals(""+hord.share_guide_iv.getTag()) && UtilTools.isBlankString(session.show_share_guide_stauts)){
			hord.share_guide_iv.setVisibility(View.VISIBLE);
			share_guide_iv = hord.share_guide_iv;
		}else{
			hord.share_guide_iv.setVisibility(View.GONE);
		}
		
		
		// The "new" badge needs a non-blank New_status and a row that is not yet activated.
		if(!UtilTools.isBlankString(new_status) &&  !"y".equals(is_attivation)){
			System.out.println(addautos.get(position).CActionName);
			hord.icon_new.setVisibility(View.VISIBLE);
		}else{
			hord.icon_new.setVisibility(View.GONE);
		}

		// "n" rows are free when FCost is blank, "0.00" or "0", and then offer share and points
		// buttons. Otherwise they offer purchase. "y" rows show only the already-added label.
		// Other values, null included, change none of these views, so a reused row keeps its old
		// state.
		if (null != is_attivation) {
			if (is_attivation.equals("n")) {// 获取“未”分享
				hord.found_alreadyadd.setVisibility(View.GONE);
				if (UtilTools.isBlankString(FCost) ||  FCost.equals("0.00") || FCost.equals("0")) {//价格为0 则可以积分兑换
					if (!UtilTools.isBlankString(score)) {
						hord.addprgram_pice.setText(score.trim()+"积分");// 设置积分
					}
					hord.ShareTheActivation.setVisibility(View.VISIBLE);
					hord.IntegralToActivate.setVisibility(View.VISIBLE);
					hord.purchase_program.setVisibility(View.GONE);
				} else {//不是 则可以购买
					hord.purchase_program.setVisibility(View.VISIBLE);
					hord.purchase_program.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Example: tapping buy on row 3 stores 3 here, and the SDK_PAY_FLAG
							// branch later activates addautos.get(3).
							positionindex = position;
							// Alipay reports its result to mHandler, which handles it in the
							// SDK_PAY_FLAG case.
							Alipay alipay= new Alipay(activity,mHandler,session,addautos.get(positionindex).CActionID);
							alipay.my_pay(addautos.get(positionindex).FCost);
						}
					});
					hord.addprgram_pice.setText("￥"+FCost+"元");
					hord.ShareTheActivation.setVisibility(View.GONE);
					hord.IntegralToActivate.setVisibility(View.GONE);
				}
				
			} else if (addautos.get(position).whether_to_activate.equals("y")) {// 获取“已”分享
				if (UtilTools.isBlankString(FCost) ||  FCost.equals("0.00") || FCost.equals("0")) {
					if (!UtilTools.isBlankString(score)) {
						hord.addprgram_pice.setText(score.trim()+ "积分");// 设置积分
					}
				} else {
					hord.addprgram_pice.setText(FCost+"");// 设置价格
				}
				hord.found_alreadyadd.setVisibility(View.VISIBLE);
				hord.ShareTheActivation.setVisibility(View.GONE);
				hord.IntegralToActivate.setVisibility(View.GONE);
				hord.purchase_program.setVisibility(View.GONE);
			}
		}
		
		hord.cname.setText(cActionName);// 设置标题
		hord.addprgram_conunt.setText(addautos.get(position).NUse+"人使用");//设置次数
		hord.icon.setImageBitmap(btIcon);// 设置背景

		// The share button records the row for WXShreadResultReceiver and opens the share screen
		// with activityflag 2. The outcome arrives later as the com.th.WXShreadResult broadcast.
		hord.ShareTheActivation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hord.share_guide_iv.setVisibility(View.GONE);
				positionindex = position;
				Hidd();
				Intent intent = new Intent(context,ShareResultDialogActivity.class);
				intent.putExtra("activityflag", 2);
				intent.putExtra("title", "办公室健康新时尚-示例商城");
				intent.putExtra("content", "http://shop.example/v2/home/shop001");
				context.startActivity(intent);
			}
		});

		// Points activation asks for confirmation first and shows the cost from the row's score.
		hord.IntegralToActivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Hidd();
				// 创建警告窗口
				AlertDialog.Builder ab = new AlertDialog.Builder(context,
						AlertDialog.THEME_HOLO_LIGHT);
				ab.setTitle("提示");
				ab.setMessage("获取此程序要花费"
						+ addautos.get(position).score + "分");
				// 取消按钮,不同意
				ab.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				// 确定按钮,同意
				ab.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								//授权接口

								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											final String MCActionID = addautos.get(position).CActionID;

											final com.th.th_entity.feedsendback return_status = AddControllerAuthorization(MCActionID,"core_by");
											if (return_status != null) {
												// Status "1" means success. The entry is marked "y",
												// stored locally, and NActivity is increased with
												// blank read as 0, so "" becomes "1" and "4" becomes
												// "5". Status "-2" shows the not-enough-points
												// message.
												if (return_status.Status.equals("1")) {
													addautos.get(position).whether_to_activate = "y";
													String nActivity = addautos.get(position).NActivity;
													if (UtilTools.isBlankString(nActivity)) {
														nActivity = "0";
													}

													Th_Dao.insertNewProgramTabInfo(
														context,
														user.getUID(),
														MCActionID, "my_newProgram",
														"Program",session.sku);
												int addNactivity = Integer
														.parseInt(nActivity) + 1;
												addautos.get(position).NActivity = addNactivity + "";
												shuaxin();
												// The adapter's change notification is posted to
												// mHandler's thread. Message 3 requests the same
												// refresh again.
												mHandler.post(new Runnable() {
														
														@Override
														public void run() {
															notifyDataSetChanged();
														}
													});
												mHandler.sendMessage(Message.obtain(mHandler, 3));
												UtilTools.showToast(context,mHandler, "积分获取新程序成功！");
												} else if (return_status.Status.equals("-2")) {
													UtilTools.showToast(context,mHandler, "积分不够获取程序！");
												} else {
												UtilTools.showToast(context,mHandler,return_status.Error + "");
													}
											} else {
											UtilTools.showToast(context,mHandler, "积分获取程序失败");
											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								}).start();
							}
						});
				// The dialog can't be dismissed without choosing a button.
				ab.setCancelable(false);
				ab.create().show();
			}
		});

		return convertView;
	}
	/**
	 * Moves every activated entry to the end of addautos in comparator order, and keeps the
	 * relative order of the rest. Example: [A n, B y, C n, D y] becomes [A, C] followed by sorted
	 * [B, D]. The loop runs backward so removals don't shift indexes it has not yet visited.
	 */
	public void shuaxin(){
		ArrayList<MainBoardInstructioEntiy> y_prgram = new ArrayList<MainBoardInstructioEntiy>();
		for(int j = (addautos.size()-1); j >=0; j--){
			if(addautos.get(j).whether_to_activate.equals("y")){
				y_prgram.add(addautos.get(j));
				addautos.remove(addautos.get(j));
			}
		}
		Collections.sort(y_prgram, comparators);
		addautos.addAll(addautos.size(),y_prgram);
	}
	
	// 程序排序
	Comparator<MainBoardInstructioEntiy> comparators = new Comparator<MainBoardInstructioEntiy>() {
		public int compare(MainBoardInstructioEntiy m1, MainBoardInstructioEntiy m2) {
			if (	UtilTools.isBlankString(m1.New_status)
				!=	UtilTools.isBlankString(m2.New_status)) {
				return	UtilTools.isBlankString(m1.New_status) ? -1 : 1;
			}
			if(  m1.NUse != m2.NUse){
				return m2.NUse -m1.NUse;
			}
			if (!m1.CActionCode.equals(m2.CActionCode)) {
				return m1.CActionCode.compareTo(m2.CActionCode);
			} else {
				return m1.CActionCode.compareTo(m2.CActionCode);
			}
		}
	};


	/**
	 * Encodes the bitmap as PNG, where the quality argument has no effect. When needRecycle is
	 * true the bitmap is recycled after encoding and must not be drawn again.
	 */
	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 生成带时间戳的事务标识
	private String buildTransaction(final String type) {
		// A null type yields only the current millisecond count. Otherwise the count is appended,
		// e.g. "img" becomes "img" followed by those digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	/**
	 * Sends uid, program ID, session ID, action code and the current time (yyyy-MM-dd HH:mm:ss) as
	 * JSON to the GoodsTips AddControllerAuthorization endpoint. Callers treat a null result as
	 * failure. Each caller invokes it from a worker thread.
	 */
	public com.th.th_entity.feedsendback AddControllerAuthorization(String MCActionID, String actioncode) {
		Gson gs = new Gson();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("uid", user.getUID());
		maps.put("cactionID", MCActionID);
		maps.put("sessionID", user.getSessionID());
		maps.put("actioncode", actioncode);
		maps.put("actionstart", sDateFormat.format(new Date()));
		String json = gs.toJson(maps);
		String requestUrl = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddControllerAuthorization";
		
		return UtilTools.AddControllerAuthorization(json, requestUrl, context, mHandler);
	};
	  
	 /**
	  * Runs on the Looper of the thread that creates the adapter. It handles payment results,
	  * check results and message 3, which only refreshes the list.
	  */
	 private Handler mHandler = new Handler() {
	     public void dispatchMessage(android.os.Message msg) {
	         switch (msg.what) {
	             case SDK_PAY_FLAG: {
	                 // msg.obj carries the raw payment result string, which PayResult parses into
	                 // a status code.
	                 PayResult payResult = new PayResult((String) msg.obj);

	                 payResult.getResult();
	                 String resultStatus = payResult.getResultStatus();
	                  
	                 // 判断resultStatus 为9000则代表支付成功
	                 if (TextUtils.equals(resultStatus, "9000")) {
	                	Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
	                 	 // After payment succeeds, the program is authorized on a worker thread
	                 	 // with action code "share". The local save, reorder and refresh are
	                 	 // posted back to this handler's thread.
	                 	 new Thread(new Runnable() {
			 				@Override
			 				public void run() {
				 				String MCActionID = addautos.get( positionindex).CActionID;
				 				com.th.th_entity.feedsendback return_status = AddControllerAuthorization(MCActionID, "share");
								if (return_status != null) {
									if (return_status.Status.equals("1")) {
										addautos.get( positionindex).whether_to_activate = "y";
										String nActivity = addautos.get( positionindex).NActivity;
										if (UtilTools.isBlankString(nActivity)) {
											nActivity = "0";
										}
										int addNactivity = Integer.parseInt(nActivity) + 1;
										addautos.get( positionindex).NActivity = addNactivity + "";
										mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												Th_Dao.insertNewProgramTabInfo(
														context,
														user.getUID(),
														MCActionID, "my_newProgram",
														"Program",session.sku);
												shuaxin();
												notifyDataSetChanged();
											}
										});
									} else {
										UtilTools.showToast(context,mHandler, "上传到服务器失败,需要再次分享喔");
									}
								} else {
									UtilTools.showToast(context,mHandler, "上传到服务器失败,需要再次分享喔");
								}
								// Message 3 is sent whatever the outcome, so the list redraws
								// after both success and failure.
								mHandler.sendMessage(Message.obtain(mHandler, 3));
			 				}
						}).start();
	                 } else if (TextUtils.equals(resultStatus, "8000")) {
	                 	// Status "8000" only shows a pending message and changes no entry.
	                 	Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
	                
	                 } else {
	                 	Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
	                
	                 }
	                 break;
	             }
	             case SDK_CHECK_FLAG: {
	                 Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
	                 break;
	             }
	             case 3:{
						notifyDataSetChanged();
						break;
					}
	             default:
	                 break;
	         }
	         super.dispatchMessage(msg);
	     };
	 };
	/**
	 * Acts only after a guide view has been shown. Setting the session flag to "y" stops getView
	 * from showing the guide on any row while the session keeps that value.
	 */
	public void Hidd() {
		if(share_guide_iv != null){
			session.show_share_guide_stauts = "y";
			share_guide_iv.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Application state read for show_share_guide_stauts and the sku passed to Th_Dao.
	 */
	Th_Application session;
	private FrameLayout share_guide_iv = null;
	/**
	 * Holder stored in each row view's tag so getView can skip findViewById on recycled rows.
	 */
	class ViewHord {
		ImageView icon;
		ImageView icon_new;
		TextView cname;// 应用名称
		Button ShareTheActivation,IntegralToActivate,purchase_program;// 分享激活
		TextView addprgram_pice,addprgram_conunt;//价格 ,次数
		FrameLayout share_guide_iv;
		TextView found_alreadyadd;
	}

	private WXShreadResultReceiver wxShreadResultReceiver = null;
	/**
	 * Call this once when the host is finished, because the constructor registered the receiver on
	 * context. The field is not cleared, so a second call would fail in unregisterReceiver.
	 */
	public void unregiShreadResultReceiver(){
		if(this.wxShreadResultReceiver != null){
			this.context.unregisterReceiver(this.wxShreadResultReceiver);
		}
	}
	
	/**
     * 接收微信分享结果，分享成功后激活程序
     */
	private class WXShreadResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receivercontent, Intent intent) {
        	// Only a "result" extra of "0" activates the program. Any other value, or a missing
        	// extra, is ignored.
        	String result = intent.getStringExtra("result");
        	if("0".equals(result)){
        		//修改标识
        		new Thread(new Runnable() {
	 				@Override
	 				public void run() {
		 				// The row comes from positionindex, which the share button set before the
		 				// share screen opened.
		 				final String MCActionID = addautos.get( positionindex).CActionID;
		 				com.th.th_entity.feedsendback return_status = AddControllerAuthorization(MCActionID, "share");
						if (return_status != null) {
							if (return_status.Status.equals("1")) {
								addautos.get( positionindex).whether_to_activate = "y";
								String nActivity = addautos.get( positionindex).NActivity;
								if (UtilTools.isBlankString(nActivity)) {
									nActivity = "0";
								}
								int addNactivity = Integer.parseInt(nActivity) + 1;
								addautos.get( positionindex).NActivity = addNactivity + "";
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										Th_Dao.insertNewProgramTabInfo(
												context,
												user.getUID(),
												MCActionID, "my_newProgram",
												"Program",session.sku);
										shuaxin();
										notifyDataSetChanged();
									}
								});
							} else {
								UtilTools.showToast(context,mHandler, "上传到服务器失败,需要再次分享喔");
							}
						} else {
							UtilTools.showToast(context,mHandler, "上传到服务器失败,需要再次分享喔");
						}
						// The list is refreshed through message 3 on both the success and the
						// failure branch.
						mHandler.sendMessage(Message.obtain(mHandler, 3));
	 				}
				}).start();
        	}
            
        }
    }


}
