/*
 * Read-only RecyclerView adapter: each DaBiaoDetailHbJpEntity becomes a row with a numbered
 * screenshot title, one image and three tkl texts. Rows are inflated from
 * item_task_dabiao_detail_hb_layout in createHolder and filled in bindData, and the RecyclerView
 * overrides just forward to these two. Tapping an image reports its URL through the optional
 * ImageClickListener. The list is held by reference, so changes to it appear only after the
 * adapter's notify methods are called.
 */
package com.jaldania.buyerapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.entity.DaBiaoDetailHbJpEntity;

import java.util.List;

public class DabiaoDetailHbAdapter extends RecyclerView.Adapter<DabiaoDetailHbAdapter.DetailHbViewHolder> {

    /**
     * Looks up the row's five views once per inflated row so bindData can reuse them.
     */
    class DetailHbViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView image;
        TextView tkl1;
        TextView tkl2;
        TextView tkl3;


        DetailHbViewHolder(View itemview) {
            super(itemview);

            title = (TextView) itemview.findViewById(R.id.tv_hb_detail_title);
            image = (ImageView) itemview.findViewById(R.id.img_task_2_1);
            tkl1 = (TextView) itemview.findViewById(R.id.tv_order_hb_tkl_1_1);
            tkl2 = (TextView) itemview.findViewById(R.id.tv_order_hb_tkl_1_2);
            tkl3 = (TextView) itemview.findViewById(R.id.tv_order_hb_tkl_1_3);
        }
    }

    private Context context;
    private List<DaBiaoDetailHbJpEntity> items;

    @Override
    public void onBindViewHolder(DetailHbViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public DetailHbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    private ImageClickListener listener;

    public void setListener(ImageClickListener listener) {
        this.listener = listener;
    }

    public DabiaoDetailHbAdapter(Context context, List<DaBiaoDetailHbJpEntity> items) {
        this.context = context;
        this.items = items;
    }

    public DetailHbViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_dabiao_detail_hb_layout, parent, false);
        DetailHbViewHolder holder = new DetailHbViewHolder(view);
        return holder;
    }

    public void bindData(DetailHbViewHolder holder, int position) {
        final DaBiaoDetailHbJpEntity entity = items.get(position);
        // The number shown is position + 1, so the row at position 0 ends in 1.
        holder.title.setText("搜索结果截图-" + (position + 1));

        // Views are recycled, so the empty-URL branch clears any image left from an earlier
        // binding and shows the default background instead.
        if (!TextUtils.isEmpty(entity.getImgUrl())) {
            Glide.with(context).load(entity.getImgUrl()).into(holder.image);
        } else {
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundResource(R.drawable.icon_photo_default);
        }
        // The listener is read at click time, so a listener set after binding still receives the
        // click; taps on rows with no URL are ignored.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener && !TextUtils.isEmpty(entity.getImgUrl())) {
                    listener.onImageClick(entity.getImgUrl());
                }
            }
        });
        holder.tkl1.setText(entity.getTkl1());
        holder.tkl2.setText(entity.getTkl2());
        holder.tkl3.setText(entity.getTkl3());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ImageClickListener {
        void onImageClick(String imgUrl);
    }
}
