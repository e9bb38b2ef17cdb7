/*
 * Static development-team page with no title bar, scaled by AbViewUtil, that closes when the
 * finishRe area is tapped.
 */
package com.th.th_kgc_remotecontrol;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ab.util.AbViewUtil;

public class Th_DevelopmentTeam extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as window features must be set before content is added.
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.th_development_team);
		
		RelativeLayout deRelativeLayout=(RelativeLayout)findViewById(R.id.deRe);
		AbViewUtil.scaleContentView(deRelativeLayout);
		
		RelativeLayout finishRe = (RelativeLayout) findViewById(R.id.finishRe);
		finishRe.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
	}
}
