/*
 * Fetches the platform's customer-service contact (id, image URL, name, version) when created,
 * then shows the image with Glide and the name. The save-image and copy buttons get their
 * listeners only inside that callback, so they respond only once serviceData exists. The chat
 * button is wired at once and opens CustomChatActivity. Saving downloads the image as a Bitmap on
 * a background thread in SaveImageTask and writes it to the gallery on the main thread, with the
 * service name as the file name.
 */
package com.jaldania.buyerapp.activity.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.CustomChatActivity;
import com.jaldania.buyerapp.api.NoticeMoneyRequests;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.entity.CustomServiceData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomServiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until the network callback gets a non-null parsed object; read afterwards by onClick
     * and the save task.
     */
    private CustomServiceData serviceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_service);
        AppUtils.setTitleBar(this, "平台微信客服");
        findViewById(R.id.tv_custom_chat).setOnClickListener(this);
        NoticeMoneyRequests.getWeChat(new ResultCallback() {
            @Override
            public void onResult(String result) {
                // When parseObject yields null, nothing on screen changes and the save and copy
                // buttons stay without listeners.
                JSONObject json = new ResponseParser(CustomServiceActivity.this, result).parseObject();
                if (json != null) {
                    serviceData = new CustomServiceData();
                    // Fields are read in order, so a missing key stops at that key and leaves the
                    // later fields unset, yet the image load and listener setup below still run.
                    try {
                        serviceData.setId(json.getInt("id"));
                        serviceData.setImgUrl(json.getString("imgUrl"));
                        serviceData.setName(json.getString("name"));
                        serviceData.setVersion(json.getInt("version"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Glide.with(CustomServiceActivity.this).load(serviceData.getImgUrl()).into((ImageView) findViewById(R.id.iv_custom_service));
                    ((TextView) findViewById(R.id.tv_custom_service_name)).setText(serviceData.getName());
                    // Registered here rather than in onCreate so that save and copy only become
                    // active after serviceData has been created.
                    findViewById(R.id.tv_save_image).setOnClickListener(CustomServiceActivity.this);
                    findViewById(R.id.ll_copy_custom_service).setOnClickListener(CustomServiceActivity.this);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save_image:
                if (serviceData != null) {
                    SaveImageTask task = new SaveImageTask();
                    // Arguments are positional: the URL first, then the name, read back as
                    // params[0] and params[1] in createSaveParams.
                    task.execute(new String[]{serviceData.getImgUrl(), serviceData.getName()});
                }
                break;
            case R.id.ll_copy_custom_service:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // serviceData is non-null here because this listener is attached only after the
                // callback creates it.
                ClipData clipData = ClipData.newPlainText("name", serviceData.getName());
                clipboardManager.setPrimaryClip(clipData);
                AppUtils.showToast(this, "已复制微信号");
                break;
            case R.id.tv_custom_chat:
                startActivity(new Intent(this, CustomChatActivity.class));
                break;
        }
    }


    /**
     * Two-stage task: doInBackground blocks on the Glide download off the main thread, and
     * onPostExecute gets the map back on the main thread, where saving and toasts happen. The map
     * carries the bitmap under "myBitmap" and the file name under "filename".
     */
    class SaveImageTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            return createSaveParams(params);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            saveBitmap(result);
        }


        protected Map<String, Object> createSaveParams(String... params) {
            String url = params[0];
            String filename = params[1];

            Map<String, Object> result = new HashMap();
            try {
                // submit().get() blocks until Glide has loaded and decoded the bitmap, which is
                // why it runs only from doInBackground; any exception, including interruption, is
                // caught and stored as a null bitmap.
                result.put("myBitmap", Glide.with(CustomServiceActivity.this).asBitmap().load(url).submit().get());
            } catch (Exception e) {
                e.printStackTrace();
                result.put("myBitmap", null);
            }
            result.put("filename", filename);

            return result;
        }

        protected void saveBitmap(Map<String, Object> result) {
            // A null bitmap means the download failed, and it leads to the failure toast instead
            // of a save attempt.
            Bitmap myBitmap = (Bitmap) result.get("myBitmap");

            /* save image to gallery */
            if (myBitmap != null) {
                AppUtils.saveImageToGallery(myBitmap, (String) result.get("filename"), CustomServiceActivity.this);
            } else {
                AppUtils.showToast(CustomServiceActivity.this, "图片保存失败");
            }
        }
    }
}
