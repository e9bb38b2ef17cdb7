/*
 * Untitled popup-style activity that stays open until its OK button is pressed. Pressing OK
 * broadcasts the th.com.CLearHostAReceiver action, clears the isOFF, autoisOFF and is flags, and
 * empties CxName on the shared Th_Application. It then closes.
 */
package com.th.th_kgc_remotecontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ab.util.AbViewUtil;

@SuppressLint("ResourceAsColor")
public class MK_MessageEndActivity extends Activity {

	private Button ok;
	private Context context;
	private Th_Application session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_end_layout);
		// Tapping outside the window does not close it.
		this.setFinishOnTouchOutside(false);
		AbViewUtil.scaleContentView((RelativeLayout) findViewById(R.id.text));
		context = this;
		session = (Th_Application) getApplication();
		// Registers this activity with the application object through addActivity.
		Th_Application.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent("th.com.CLearHostAReceiver"));
				session.isOFF = false;
				session.autoisOFF = false;
				session.is = false;
				session.CxName = "";
				MK_MessageEndActivity.this.finish();

			}
		});

	}

}
