/*
 * Shows a detail screen for a massage program. The title and name both come from the "CxName"
 * intent extra, and the introduction is fixed HTML text. The title button closes the screen.
 */
package com.th.th_kgc_remotecontrol;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;

public class Th_auto_havaActivity extends Activity implements View.OnClickListener {
	private TextView th_title_textView1;
	private TextView th_auto_haveName;
	private TextView th_auto_have_introduce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before setContentView, which Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.th_auto_have_layout);
		Th_Application.getInstance().addActivity(this);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.th_auto_have_layout));
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		th_title_textView1 = (TextView) findViewById(R.id.th_title_textView1);

		th_auto_haveName = (TextView) findViewById(R.id.th_auto_haveName);

		th_auto_have_introduce = (TextView) findViewById(R.id.th_auto_have_introduce);

		Button th_auto_titleBt = (Button) findViewById(R.id.th_auto_titleBt);
		th_auto_titleBt.setOnClickListener(this);

		// Html.fromHtml turns the <br/> tags into line breaks and applies the red font color to
		// the first word.
		String sourceString = "<font color='red' style='font-size:20px;font-weight:bold;'>按摩</font>"
				+ "<font style='font-size:15px;font-weight:bold;'>"
				+ "是以中医的脏腑、经络学说为理论基础，并结合<br/>西医的解剖和病理诊断，而用手法作用于人体体表的<br/>特定部位以调节机体生理、病理状况，达到理疗目的的方法</font>";
		th_auto_have_introduce.setText(Html.fromHtml(sourceString));
	}

	@Override
	protected void onStart() {
		// The extra is read on every start, so returning to the screen applies it again. A missing
		// extra passes null, which TextView shows as empty text.
		String cxName = getIntent().getStringExtra("CxName");

		th_title_textView1.setText(cxName);
		th_auto_haveName.setText(cxName);
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.th_auto_titleBt:
			finish();
			break;

		default:
			break;
		}
	}

}
