/*
 * Shows a selectable grid of image paths: once storage read access is granted, it lists up to 100
 * JPEG or PNG images from MediaStore, newest first. The back button and the back key open
 * PhotoAlbumActivity, carrying the "start" key and order extras. When an intent arrives back here
 * with code 100 and a folderPath, or with code 200, the grid switches between that folder's images
 * and the latest images. The grid reuses one imagePaths list for its adapter, and reloads refill
 * that list in place. Confirm turns the adapter's selected indexes into paths, starts the activity
 * chosen by "start" with those paths, and then finishes.
 */
package com.jaldania.buyerapp.apppickimagev3.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.task.O_NewDaBiaoCaoZuoActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoBuyActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoBuyHDActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoBuyKeyActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoBuyNewActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoBuyPCActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoBuyTimingActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoBuyTklActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoScanActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoScanPCActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoMakeReputationActivity;
import com.jaldania.buyerapp.activity.userinfo.AdvanceActivity;
import com.jaldania.buyerapp.apppickimagev3.adapter.ImageAdapter;
import com.jaldania.buyerapp.apppickimagev3.util.ImageFileUtil;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.AppUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;

import rx.functions.Action1;

public class PhotoWallActivity extends Activity
{
    // 最新的图片文件
    private ArrayList<String> imagePaths;
    // GridView控件
    private GridView gridView;
    /**
     * Stays null until permission is granted or reloadFolder first runs; getSelectedImages treats
     * null as "nothing selected".
     */
    private ImageAdapter adapter;
    // 标题
    private TextView titleView;
    // 当前显示的是否是最新的图片
    private boolean showingLatest = true;
    // 当前显示的非最新图片文件夹
    private String folderPath = null;
    /**
     * Defaults to -1 when the "picCounts" extra is absent. It is passed to ImageAdapter and
     * forwarded unchanged to the next activity; only the value 1 makes requestCode get read, and 2
     * makes openAlbum forward step1.
     */
    private int picCount;// 图片选择数量
    /**
     * Must be non-null, because both the confirm handler and openAlbum switch on it, and a switch
     * on a null String throws NullPointerException.
     */
    private String startAction;// 开启图片选择器的activity
    /**
     * Holds indexes as Strings, which getSelectedImages parses with Integer.parseInt before
     * indexing imagePaths.
     */
    private ArrayList<String> selectedIndexes;// 被选中图片的索引列表
    /**
     * Keeps -1 unless picCount is 1, and is forwarded on confirm either way.
     */
    private int requestCode = -1;// 请求码

    // 第一次启动时，向相册activity传入感兴趣的额外数据
    private boolean latestExtrasPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_wall);
        titleView = (TextView) findViewById(R.id.topbar_title_tv);
        titleView.setText(R.string.latest_image);
        Button back = (Button) findViewById(R.id.topbar_left_btn);
        Button confirm = (Button) findViewById(R.id.topbar_right_btn);
        back.setText(R.string.photo_album);
        back.setVisibility(View.VISIBLE);
        confirm.setText(R.string.main_confirm);
        confirm.setVisibility(View.VISIBLE);

        picCount = getIntent().getIntExtra("picCounts", -1);
        startAction = getIntent().getStringExtra("start");
        // Only a single-image pick reads the caller's request code.
        if (picCount == 1)
            requestCode = getIntent().getIntExtra("requestCode", -1);
        gridView = (GridView) findViewById(R.id.photo_wall_grid);
        // 获取权限
        new RxPermissions(this)
                .request(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,})
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        onPermissionResult(granted);
                    }

                    public void onPermissionResult(Boolean granted) {
                        // The grid gets no adapter until read access is granted. When it is
                        // refused, only a toast is shown; imagePaths and adapter are made on the first reload.
                        if (granted) {
                            /**
                             * 查询最新的图片(限制张数)
                             */
                            imagePaths = queryLatestImages(100);
                            adapter = new ImageAdapter(PhotoWallActivity.this, imagePaths, picCount);
                            gridView.setAdapter(adapter);
                        } else {
                            AppUtils.showToast(PhotoWallActivity.this, "\u62d2\u7edd\u6743\u9650\u5c06\u5bfc\u81f4APP\u4e0d\u80fd\u6b63\u5e38\u4f7f\u7528");
                        }
                    }
                });
        /**
         * 标题栏中点击确认获取已经选中的图片
         */
        confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Null when the adapter does not exist yet or nothing is selected.
                ArrayList<String> list = getSelectedImages();
                Intent in = new Intent();
                // Each case names a target activity and usually copies orderDetailEntity from the
                // incoming intent; the default case sets no target class.
                switch (startAction)
                {
                    case "buy":
                        in.setClassName(PhotoWallActivity.this, O_TaoBaoCaoZuoBuyActivity.class.getName());
                        in.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                        break;

                    case "buy_new":
                        in.setClassName(PhotoWallActivity.this, O_TaoBaoCaoZuoBuyNewActivity.class.getName());
                        in.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                        break;
                    case "key":
                        in.setClassName(PhotoWallActivity.this, O_TaoBaoCaoZuoBuyKeyActivity.class.getName());
                        in.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                        break;
                    case "db":
                        in.setClassName(PhotoWallActivity.this, O_NewDaBiaoCaoZuoActivity.class.getName());
                        in.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                        break;
                    case "scan":
                        in.setClassName(PhotoWallActivity.this, O_TaoBaoCaoZuoScanActivity.class.getName());
                        in.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                        break;
                    case "reputation":
                        in.setClassName(PhotoWallActivity.this, O_TaoBaoMakeReputationActivity.class.getName());
                        in.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                        break;
                    case "tklewm":
                        in.setClassName(PhotoWallActivity.this, O_TaoBaoCaoZuoBuyTklActivity.class.getName());
                        in.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                        break;
                    case "timing":
                        in.setClassName(PhotoWallActivity.this, O_TaoBaoCaoZuoBuyTimingActivity.class.getName());
                        in.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                        break;
                    case "huodong":
                        in.setClassName(PhotoWallActivity.this, O_TaoBaoCaoZuoBuyHDActivity.class.getName());
                        in.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                        // Only "huodong" also forwards step1, defaulting to -1, and it does so
                        // regardless of picCount.
                        in.putExtra("step1", getIntent().getIntExtra("step1", -1));
                        break;
                    case "buypc":
                        in.setClassName(PhotoWallActivity.this, O_TaoBaoCaoZuoBuyPCActivity.class.getName());
                        in.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                        break;
                    case "scanpc":
                        in.setClassName(PhotoWallActivity.this, O_TaoBaoCaoZuoScanPCActivity.class.getName());
                        in.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                        break;
                    // "advance" forwards no orderDetailEntity.
                    case "advance":
                        in.setClassName(PhotoWallActivity.this, AdvanceActivity.class.getName());
                        break;
                    default:
                        break;
                }
                // 携带选择的图片到activity
                if (list == null)
                    in.putExtra("code", 101);
                else
                    in.putExtra("code", 100);
                in.putStringArrayListExtra("paths", list);
                in.putExtra("picCounts", picCount);
                in.putExtra("requestCode", requestCode);
                startActivity(in);

                // Finishing removes the picker, so the selected paths reach the target only
                // through the intent just started.
                finish();
            }
        });
        /**
         * 返回到相册
         */
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAlbum();
            }
        });
    }

    /**
     * Builds the album intent with the same "start" key and order data that confirm would use, so
     * the album can later route back here with them. FLAG_ACTIVITY_REORDER_TO_FRONT brings an
     * existing album instance forward instead of stacking a new one.
     */
    private void openAlbum() {
        Intent inAlbum = new Intent(PhotoWallActivity.this, PhotoAlbumActivity.class);
        inAlbum.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        inAlbum.putExtra("start", startAction);
        switch (startAction) {
            case "buy":
                inAlbum.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                break;
            case "buy_new":
                inAlbum.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                break;
            case "key":
                inAlbum.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                break;
            case "db":
                inAlbum.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                break;
            case "scan":
                inAlbum.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                break;
            case "reputation":
                inAlbum.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                break;
            case "tklewm":
                inAlbum.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                break;
            case "timing":
                inAlbum.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                break;
            case "huodong":
                inAlbum.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                // Unlike the confirm path, step1 goes to the album only when picCount is 2.
                if (picCount == 2) {
                    inAlbum.putExtra("step1", getIntent().getIntExtra("step1", -1));
                }
                break;
            case "buypc":
                inAlbum.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                break;
            case "scanpc":
                inAlbum.putExtra("orderDetailEntity", getIntent().getSerializableExtra("orderDetailEntity"));
                break;
            default:
                break;
        }

        // Example: with 37 latest images on the first call, latest_count is 37 and
        // latest_first_img is imagePaths.get(0), the most recently modified one. Every later call
        // sends neither.
        if (latestExtrasPending)
        {
            if (imagePaths != null && imagePaths.size() > 0)
            {
                inAlbum.putExtra("latest_count", imagePaths.size());
                inAlbum.putExtra("latest_first_img", imagePaths.get(0));
            }
            latestExtrasPending = false;
        }
        PhotoWallActivity.this.startActivity(inAlbum);
        // Slides in from the left, the reverse of the animation used in onNewIntent.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * 处理返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back goes to the album instead of closing the picker; returning true consumes the key so
        // the default finish does not happen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            openAlbum();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载文件夹
     */
    private void reloadFolder(int mode, String path)
    {
        if (imagePaths == null)
        {
            imagePaths = new ArrayList<String>();
            adapter = new ImageAdapter(PhotoWallActivity.this, imagePaths, picCount);
            gridView.setAdapter(adapter);
        }
        imagePaths.clear();
        // Selection is cleared because the stored indexes point into the old contents and would
        // select the wrong images after the refill.
        adapter.clearSelection();
        // Notifying right after the clear makes the grid drop the old cells before the new listing
        // is built.
        adapter.notifyDataSetChanged();
        if (mode == 100)
        {
            // 刷新指定文件夹的图片
            String name = path.substring(path.lastIndexOf(File.separator) + 1);
            titleView.setText(name);
            ArrayList<String> list = listImagesInFolder(path);
            if (list != null)
            {
                imagePaths.addAll(list);
            }
        }
        else if (mode == 200)
        {
            // 刷新最新图片
            titleView.setText(R.string.latest_image);
            ArrayList<String> latest = queryLatestImages(100);
            if (latest != null)
            {
                imagePaths.addAll(latest);
            }
        }
        adapter.notifyDataSetChanged();
        // Scrolls back to the top only when there is something to show.
        if (imagePaths.size() > 0)
        {
            gridView.smoothScrollToPosition(0);
        }
    }

    /**
     * 列出文件夹中的图片
     */
    private ArrayList<String> listImagesInFolder(String folderPath)
    {
        ArrayList<String> imgList = null;
        String[] files = new File(folderPath).list();
        // 文件夹中存在文件
        if (files != null && files.length != 0)
        {
            imgList = new ArrayList<String>();
            for (int i = files.length - 1; i >= 0; i--)
            {
                if (ImageFileUtil.isImageFile(files[i]))
                {
                    imgList.add(folderPath + File.separator + files[i]);
                }
            }
        }
        return imgList;
    }

    /**
     * 查询最新的图片（限制几张）
     */
    private ArrayList<String> queryLatestImages(int limit)
    {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String mimeType = MediaStore.Images.Media.MIME_TYPE;
        // The projection holds only DATA, which is why cursor.getString(0) below is the file path.
        // The three MIME types are ORed in the selection.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, mimeType + "=? or " + mimeType + "=? or " + mimeType + "=?", new String[]{"image/jpg", "image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
        ArrayList<String> latestImages = null;
        if (cursor != null)
        {
            if (cursor.moveToLast())
            {
                latestImages = new ArrayList<String>();
                do
                {
                    String path = cursor.getString(0);
                    latestImages.add(path);
                    if (latestImages.size() >= limit)
                    {
                        break;
                    }
                }
                while (cursor.moveToPrevious());
            }
            // Closed whether or not any row was read.
            cursor.close();
        }
        return latestImages;
    }

    /**
     * 获取已选中的图片
     */
    private ArrayList<String> getSelectedImages()
    {
        if (adapter == null)
        {
            return null;
        }
        // Kept in the field as well as used locally; the log line below expects a non-null list
        // from the adapter.
        selectedIndexes = adapter.getSelectedIndexes();
        LogUtil.logInfo("listIndex", selectedIndexes.toString());
        if (selectedIndexes.size() == 0)
        {
            return null;
        }
        else
        {
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < selectedIndexes.size(); i++)
            {
                String selectedIndex = selectedIndexes.get(i);
                list.add(imagePaths.get(Integer.parseInt(selectedIndex)));
            }
            Log.i("selectedImageList", list.toString());
            return list;
        }
    }

    /**
     * Handles an intent delivered to this existing instance rather than a new one. The "code"
     * extra picks the view: 100 with folderPath shows that folder, 200 shows the latest images,
     * and anything else changes nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        // 从相册Activity传来的code
        int code = intent.getIntExtra("code", -1);
        if (code == 100)
        {
            // 刷新特定文件夹下的所有图片
            String path = intent.getStringExtra("folderPath");
            // Reloads when leaving the latest view or when a different non-null folder arrives;
            // picking the folder already shown does nothing, which keeps its current selection.
            if (showingLatest || (path != null && !path.equals(folderPath)))
            {
                folderPath = path;
                reloadFolder(100, folderPath);
                // The flags are updated only after the reload, so they describe what the grid is
                // actually showing.
                showingLatest = false;
            }
        }
        else if (code == 200)
        {
            // 刷新最新图片
            if (!showingLatest)
            {
                reloadFolder(200, null);
                showingLatest = true;
            }
        }
    }

    @Override
    public void onResume()
    {
        // Does nothing beyond the framework call; the grid changes only through the permission
        // callback and onNewIntent.
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
