/*
 * Shows a fixed tutorial screen: it sets the title text, makes the back button act like the system
 * back key, and loads six bundled drawables into six image views with Glide.
 */
package com.jaldania.buyerapp.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;

/**
 * 核单教程
 */
public class GuideHandleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		setupGuideSteps();
	}

	private void setupGuideSteps() {
		TextView title = (TextView)findViewById(R.id.text_top_backbtn);
		title.setText("核对链接教程");
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Views and drawables are not paired by number: step views 1 and 2 get pic_guide_check5
		// and pic_guide_check6, and views 3 to 6 get check1 to check4, so the order on screen
		// follows the view ids, not the drawable names.
		ImageView guideStep1 = (ImageView) findViewById(R.id.guide_step1);
		ImageView guideStep2 = (ImageView) findViewById(R.id.guide_step2);
		ImageView guideStep3 = (ImageView) findViewById(R.id.guide_step3);
		ImageView guideStep4 = (ImageView) findViewById(R.id.guide_step4);
		ImageView guideStep5 = (ImageView) findViewById(R.id.guide_step5);
		ImageView guideStep6 = (ImageView) findViewById(R.id.guide_step6);
		Glide.with(this)
				.load(R.drawable.pic_guide_check5)
				.into(guideStep1);
		Glide.with(this)
				.load(R.drawable.pic_guide_check6)
				.into(guideStep2);
		Glide.with(this)
				.load(R.drawable.pic_guide_check1)
				.into(guideStep3);
		Glide.with(this)
				.load(R.drawable.pic_guide_check2)
				.into(guideStep4);
		Glide.with(this)
				.load(R.drawable.pic_guide_check3)
				.into(guideStep5);
		Glide.with(this)
				.load(R.drawable.pic_guide_check4)
				.into(guideStep6);

	}
}
