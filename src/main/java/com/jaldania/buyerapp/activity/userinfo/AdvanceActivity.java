/*
 * Lets the buyer write a complaint or suggestion, attach up to three pictures and submit them
 * together. Tapping a picture slot opens PhotoWallActivity with a request code for that slot. The
 * chosen picture comes back as a new intent to this activity, where it is previewed and uploaded
 * in two steps: a token is requested for a storage key, then the file is sent with that token. The
 * resulting URL is stored in imgUrls, and submitAdvice reads that shared array when the complaint
 * is sent.
 */
package com.jaldania.buyerapp.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.apppickimagev3.util.ImagePickerHelper;
import com.jaldania.buyerapp.apppickimagev3.ui.PhotoWallActivity;
import com.jaldania.buyerapp.api.NoticeMoneyRequests;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ImageUploader;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceActivity extends BaseActivity implements View.OnClickListener{

	private Button backbutton;
	private TextView toptext;
	private EditText ed_desc; //详细描述

	private ImageView iv1 , iv2,iv3;
	private Button btn_submit;
	private NoticeMoneyRequests noticeMoneyRequests;

	/**
	 * One URL per picture slot: index 0 holds slot 1 (iv1), index 1 slot 2, index 2 slot 3. An
	 * empty string means no finished upload for that slot.
	 */
	private String[] imgUrls = {"","","",};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advance);
		ImagePickerHelper.init(this);

		backbutton = (Button) findViewById(R.id.btn_back);
		toptext = (TextView) findViewById(R.id.text_top_backbtn);
		ed_desc = (EditText) findViewById(R.id.et_content);
		btn_submit = (Button) findViewById(R.id.btn_submit_advance);
		noticeMoneyRequests = new NoticeMoneyRequests();

		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toptext.setText("投诉与建议");

		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);

		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);


		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAdvice();
			}
		});

	}

	/**
	 * 提交建议
	 */
	private void submitAdvice() {
		// The description is required. Pictures are optional, so an empty uris string can still be
		// sent.
		if (TextUtils.isEmpty(ed_desc.getText().toString())){
			Toast.makeText(this,"内容不能为空",Toast.LENGTH_SHORT).show();
			return;
		}
		// Each non-empty slot is appended followed by a comma. With slots 1 and 3 uploaded as u1
		// and u3, uris is "u1,u3,". The array is read at the moment of submitting, so a picture
		// whose upload has not completed yet is left out.
		String uris = "";
		for (int i = 0; i < imgUrls.length; i++) {
			if(!TextUtils.isEmpty(imgUrls[i])){
				uris += imgUrls[i] +",";
			}
		}
		// The activity closes only when the parser reports success. Otherwise it stays open with
		// the text and pictures kept.
		noticeMoneyRequests.complaint(ed_desc.getText().toString(), uris, new ResultCallback() {
			@Override
			public void onResult(String response) {
				ResponseParser parser = new ResponseParser(AdvanceActivity.this, response);
				boolean suc = parser.parseSuccess();
				if (suc){
					finish();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

		// Request codes 1000, 1001 and 1002 stand for slots 1, 2 and 3. handlePhotoResult maps
		// them back to the same ImageView and array index.
		switch (v.getId()) {
			case R.id.iv1: openPhotoWall(1000); break;
			case R.id.iv2: openPhotoWall(1001); break;
			case R.id.iv3: openPhotoWall(1002); break;
		}
	}

	private void openPhotoWall(int requestCode) {
		// This uses startActivity rather than startActivityForResult, so the selection does not
		// come back through onActivityResult. It is handled in onNewIntent instead, and the
		// requestCode extra travels with it so the slot can be identified.
		Intent photoIntent = new Intent(AdvanceActivity.this, PhotoWallActivity.class);
		photoIntent.putExtra("picCounts", 1); //上传图片的张数
		photoIntent.putExtra("requestCode", requestCode); // no1 or no2 or no3
		photoIntent.putExtra("start", "advance");
		startActivity(photoIntent);
	}



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this latest intent rather than the one that first
		// created the activity.
		setIntent(intent);
		try {
			handlePhotoResult(getIntent());
		} catch (Exception e) {
			// Any failure while reading the result, such as a missing paths list, is caught here.
			// The slot is then left unchanged.
			e.printStackTrace();
		}
	}


	/**
	 * 处理选图返回的结果：显示所选图片并上传
	 */
	private void handlePhotoResult(Intent intent) {
		int code = intent.getIntExtra("code", -1);
		// Only code 100 counts as a completed pick. Only the single-picture case (picCounts 1) is
		// handled, which matches the picCounts of 1 that openPhotoWall sends.
		if (code != 100) return;
		int picCount = intent.getIntExtra("picCounts", -1);
		switch (picCount) {
			case 1:
				ArrayList<String> imgPaths = intent.getStringArrayListExtra("paths");
				final String filePath = imgPaths.get(0); //上传原图
				int requestCode = intent.getIntExtra("requestCode", -1);
				if (requestCode == -1) return;
				switch (requestCode) {
					case 1000:
						// The preview is shown at once, before the upload finishes. The slot can
						// therefore look filled while imgUrls[0] is still empty.
						Glide.with(this).load(filePath).into(iv1);
						uploadImage(filePath, 1);
						break;
					case 1001:
						Glide.with(this).load(filePath).into(iv2);
						uploadImage(filePath, 2);
						break;
					case 1002:
						Glide.with(this).load(filePath).into(iv3);
						uploadImage(filePath, 3);
						break;
				}
				break;
		}
	}

	/**
	 * 请求token，上传图片，并得到imgsurl
	 */
	private void uploadImage(final String filePath, final int i) {
		// The storage key is the buyer's own for each slot and upload, and the token is requested for that same key.
		final String key = "advise_" + AppUtils.getUserId() + "_" + i + "_" + System.currentTimeMillis();
		// The token must be obtained for this exact key before uploadToQiniu can run, so the
		// upload only starts inside this callback.
		ImageUploader.requestUploadTokenType0(key, new ResultCallback() {
			@Override
			public void onResult(String response) {
				try {
					JSONObject result = new ResponseParser(AdvanceActivity.this, response).parseObject();
					// A null parse result stops the chain here. No upload is attempted and the
					// slot stays empty.
					if (result ==null) return;
					String token = result.getString("token");
					uploadToQiniu(filePath, key,token,i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 上传图片到七牛，同时得到url
	 */
	private void uploadToQiniu(String filePath, String key, String token,final int i) {
		ImageUploader.uploadFile(filePath, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if(info.isOK()){
					String imagekey = "";
					try {
						imagekey = response.getString("key");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// If the response has no key, the slot keeps whatever URL it had before.
					if(!TextUtils.isEmpty(imagekey)){
						String url = "http://img.example/" + imagekey;
						// Slot number i runs from 1 to 3, so i-1 is the array index. A new upload
						// to the same slot replaces the earlier URL.
						imgUrls[i-1] = url;
					}

				}else {
					// The application context is used for this toast because the callback may
					// arrive after the activity has finished.
					AppUtils.showToast(TApplication.instance,"上传失败");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ResponseParser is asked to dismiss its dialog when the activity is destroyed.
		ResponseParser.dismissDialog();
	}

}
