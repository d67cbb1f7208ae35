/*
 * A dialog-sized screen where the user picks one of five options and gets back RESULT_OK with an
 * int "cancle" from 0 to 4. The result intent is aimed at a detail activity chosen by the "start"
 * extra. Pressing back counts as the fifth option. The second option is refused if less than ten
 * minutes have passed since the stored "receiveTime".
 */
package com.jaldania.buyerapp.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.util.AppUtils;

public class CancleOrderActivity extends Activity implements View.OnClickListener {

	/**
	 * Built in onCreate and filled in by onClick or onBackPressed, so both depend on onCreate
	 * having run first.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancle_order);
		setClickListeners();

		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// On a screen 1920 pixels high this gives (int)(1920 * 0.95) = 1824.
		p.height = (int) (d.getHeight() * 0.95); // 高度设置为屏幕的0.95
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		getWindow().setAttributes(p); // 设置生效

		String start = getIntent().getStringExtra("start");

		intent = new Intent();

		// A switch on a null String throws NullPointerException, so callers must always pass
		// "start". An unknown value leaves the intent with no target class, but a result is still
		// returned.
		switch (start) {
		case "buy":
			intent.setClass(this, O_TaoBaoXiangQingBuyActivity.class);
			break;
		case "scan":
			intent.setClass(this, O_TaoBaoXiangQingScanActivity.class);
			break;
		case "timing":
			intent.setClass(this, O_TaoBaoXiangQingBuyTimingActivity.class);
			break;
		case "key":
			intent.setClass(this, O_TaoBaoXiangQingBuyKeyActivity.class);
			break;
		case "tklewm":
			intent.setClass(this, O_TaoBaoXiangQingTklActivity.class);
			break;
		case "huodong":
			intent.setClass(this, O_TaoBaoXiangQingBuyHDActivity.class);
			break;
		case "db":
			intent.setClass(this, O_NewDaBiaoDetailActivity.class);
			break;
		default:
			break;
		}
	}

	private void setClickListeners() {
		TextView tv1 = (TextView) findViewById(R.id.tv_cancle_order_1);
		TextView tv2 = (TextView) findViewById(R.id.tv_cancle_order_2);
		TextView tv3 = (TextView) findViewById(R.id.tv_cancle_order_3);
		TextView tv4 = (TextView) findViewById(R.id.tv_cancle_order_4);
		TextView tv5 = (TextView) findViewById(R.id.tv_cancle_order_5);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
		tv5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle_order_1:
			intent.putExtra("cancle", 0);
			break;
		case R.id.tv_cancle_order_2:
			SharedPreferences spid = this.getSharedPreferences("JALDANIA", 0);
			// A value of -1 means no time was ever stored, and the check below accepts it.
			long lastTime = spid.getLong("receiveTime", -1);
			long nowTime = System.currentTimeMillis();
			// The limit is 10 * 60 * 1000 = 600000 ms. If receiveTime was 5 minutes ago, the
			// difference is 300000, which is not greater, so the toast is shown. The activity then
			// finishes without setResult, so the caller gets RESULT_CANCELED.
			if ((nowTime - lastTime) > (10 * 60 * 1000) || lastTime == -1) {
				intent.putExtra("cancle", 1);
			} else {
				AppUtils.showToast(this, "您搜索商品的时间是不是太短了点？请再认真找找吧！");
				finish();
				return;
			}
			break;
		case R.id.tv_cancle_order_3:
			intent.putExtra("cancle", 2);
			break;
		case R.id.tv_cancle_order_4:
			intent.putExtra("cancle", 3);
			break;
		case R.id.tv_cancle_order_5:
			intent.putExtra("cancle", 4);
			break;
		default:
			break;
		}
		// A click on an id not listed above still returns RESULT_OK, but with no "cancle" extra.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back gives the same result as the fifth option, so leaving never skips setting a result.
		intent.putExtra("cancle", 4);
		setResult(RESULT_OK, intent);
		finish();
	}

}
