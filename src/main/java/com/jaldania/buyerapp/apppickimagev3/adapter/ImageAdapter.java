/*
 * Shows a grid of image paths and keeps the user's multiple selection as positions, stored as
 * strings in the order they were tapped. Each selected cell shows its 1-based pick number. getView
 * rebuilds the badge from selectedIndexes on every bind, so a click only edits that list and calls
 * notifyDataSetChanged. Callers read the picks with getSelectedIndexes and reset them with
 * clearSelection. Positions are not remapped when the caller changes imagePaths.
 */
package com.jaldania.buyerapp.apppickimagev3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.util.ImageLoader;

import java.util.ArrayList;

/**
 * 图片墙的网格。直接使用调用方的图片列表（调用方修改后 notifyDataSetChanged），
 * 点击切换选中，按点击先后记录，最多 maxCount 张（maxCount 不大于0时不限）
 */
public class ImageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> imagePaths;
    private int maxCount;
    // 被选中图片在列表中的位置，按选择先后
    private ArrayList<String> selectedIndexes = new ArrayList<String>();

    public ImageAdapter(Context context, ArrayList<String> imagePaths, int maxCount) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.maxCount = maxCount;
    }

    /** 选中图片的位置（字符串），按选择先后 */
    public ArrayList<String> getSelectedIndexes() {
        // Returns the live list, not a copy, so changes the caller makes appear in the grid at the
        // next refresh.
        return selectedIndexes;
    }

    public void clearSelection() {
        // Does not call notifyDataSetChanged, so visible badges stay until the caller refreshes
        // the grid.
        selectedIndexes.clear();
    }

    @Override
    public int getCount() {
        // 没有查到图片时列表为 null
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_wall, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_photo_wall_item);
        TextView orderView = (TextView) convertView.findViewById(R.id.tv_photo_wall_order);
        ImageLoader.getInstance().loadCropped(context, imagePaths.get(position), imageView);

        // Keeping positions as strings makes remove(index) below call remove(Object), which
        // deletes by value rather than by list slot.
        final String index = String.valueOf(position);
        // The index in the list is the pick order. After tapping 5, 2 and 8 the list is
        // ["5","2","8"] and cell 2 shows "2". Deselecting 5 then makes cell 2 show "1" and cell 8
        // show "2".
        int order = selectedIndexes.indexOf(index);
        if (order >= 0) {
            orderView.setVisibility(View.VISIBLE);
            orderView.setText(String.valueOf(order + 1));
        } else {
            orderView.setVisibility(View.GONE);
        }
        // The listener is set again on each bind because convertView is reused; each new listener
        // captures this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deselect check runs before the limit check, so deselecting always works.
                // With maxCount 9 and nine picks made, a tenth new tap only shows the toast.
                if (selectedIndexes.contains(index)) {
                    selectedIndexes.remove(index);
                } else if (maxCount > 0 && selectedIndexes.size() >= maxCount) {
                    Toast.makeText(context, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selectedIndexes.add(index);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
