/*
 * Builds the album list from one MediaStore query of JPEG and PNG images, newest first. Paths are
 * grouped by parent folder to get each folder's image count and its newest image. Row 0 is the
 * recent-photos entry, whose thumbnail and count may come from the launching intent. folderPaths
 * runs parallel to the rows, so a tapped position maps back to a folder, or to null for recent
 * photos. A tap starts PhotoWallActivity with FLAG_ACTIVITY_REORDER_TO_FRONT, passing a code and,
 * for a folder, its path.
 */
package com.jaldania.buyerapp.apppickimagev3.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaldania.buyerapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：最近照片与各个图片文件夹。选中后带code回到PhotoWallActivity(100带folderPath，200为最近照片)
 */
public class PhotoAlbumActivity extends Activity
{
    // 与行的位置对应的文件夹路径，最近照片为null
    private List<String> folderPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        ((TextView) findViewById(R.id.tv_photo_album_title)).setText("相册");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // 按修改时间从新到旧，统计每个文件夹的图片数和第一张图片
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        // Because rows arrive newest first, the first path stored for a folder is also its newest
        // image.
        Map<String, String> firstImages = new HashMap<String, String>();
        String newestImage = null;
        int total = 0;
        String mimeType = MediaStore.Images.Media.MIME_TYPE;
        // The three MIME types match the extensions that ImageFileUtil accepts. The query may
        // return null, and then only the recent row is built, with count 0 unless the intent
        // supplies it.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, mimeType + "=? or " + mimeType + "=? or " + mimeType + "=?", new String[]{"image/jpg", "image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                String path = cursor.getString(0);
                String folder = new File(path).getParent();
                // getParent is null for a path with no directory part; such rows are skipped and
                // do not count toward total.
                if (folder == null)
                {
                    continue;
                }
                if (newestImage == null)
                {
                    newestImage = path;
                }
                total++;
                // Example: rows A/3.jpg, B/1.png, A/2.jpg give counts A=2 and B=1 in that order,
                // firstImages A→A/3.jpg, total 3 and newestImage A/3.jpg. LinkedHashMap keeps
                // first-insertion order, so folders are listed by their newest image.
                if (!counts.containsKey(folder))
                {
                    counts.put(folder, 0);
                    firstImages.put(folder, path);
                }
                counts.put(folder, counts.get(folder) + 1);
            }
            cursor.close();
        }

        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        // 第一行是最近照片(最多100张，与照片墙一致)，PhotoWallActivity首次打开时传入数量与第一张
        Map<String, Object> latest = new HashMap<String, Object>();
        latest.put("img", getIntent().hasExtra("latest_first_img") ? getIntent().getStringExtra("latest_first_img") : newestImage);
        latest.put("name", getString(R.string.latest_image));
        // With 250 images and no "latest_count" extra the row reads "100张"; when the extra is
        // present, its value is used instead.
        latest.put("count", getIntent().getIntExtra("latest_count", Math.min(total, 100)) + "张");
        rows.add(latest);
        // The null entry marks row 0 as recent photos, which the click handler turns into code
        // 200.
        folderPaths.add(null);
        for (Map.Entry<String, Integer> entry : counts.entrySet())
        {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("img", firstImages.get(entry.getKey()));
            row.put("name", new File(entry.getKey()).getName());
            row.put("count", entry.getValue() + "张");
            rows.add(row);
            folderPaths.add(entry.getKey());
        }

        SimpleAdapter adapter = new SimpleAdapter(this, rows, R.layout.item_photo_album,
                new String[]{"img", "name", "count"},
                new int[]{R.id.iv_photo_album_item, R.id.tv_photo_album_name, R.id.tv_photo_album_count});
        // 缩略图用Glide加载
        adapter.setViewBinder(new SimpleAdapter.ViewBinder()
        {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation)
            {
                // Returning false for the text views lets SimpleAdapter set their text itself. A
                // null image path is still passed to Glide.
                if (view instanceof ImageView)
                {
                    Glide.with(PhotoAlbumActivity.this).load(data == null ? null : new File((String) data))
                            .apply(new RequestOptions().centerCrop()).into((ImageView) view);
                    return true;
                }
                return false;
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_photo_album);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(PhotoAlbumActivity.this, PhotoWallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The list has no header rows, so the ListView position indexes folderPaths
                // directly.
                if (folderPaths.get(position) == null)
                {
                    intent.putExtra("code", 200);
                }
                else
                {
                    intent.putExtra("code", 100);
                    intent.putExtra("folderPath", folderPaths.get(position));
                }
                startActivity(intent);
            }
        });
    }
}
