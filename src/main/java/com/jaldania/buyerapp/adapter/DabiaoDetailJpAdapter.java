/*
 * Read-only adapter: each DaBiaoDetailHbJpEntity becomes a row with a numbered screenshot title, a
 * numbered backfill title, a tkl text and up to five images taken from the entity's jp image list.
 * createHolder inflates item_task_dabiao_detail_jp_layout, and bindData maps image list indices 0
 * to 4 onto image1 to image5 in order. The whole image container is hidden when the list is empty.
 * No click listeners are attached.
 */
package com.jaldania.buyerapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.entity.DaBiaoDetailHbJpEntity;

import java.util.List;

public class DabiaoDetailJpAdapter extends RecyclerView.Adapter<DabiaoDetailJpAdapter.JpViewHolder> {

    /**
     * Holds the title views, the tkl text, the image container and five fixed image slots, looked
     * up once per inflated row.
     */
    class JpViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView htTitle;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        ImageView image5;
        TextView tkl;
        RelativeLayout imageContainer;


        JpViewHolder(View itemview) {
            super(itemview);
            imageContainer = (RelativeLayout) itemview.findViewById(R.id.rl_jp_pic_contains);
            htTitle = (TextView) itemview.findViewById(R.id.tv_jp_ht_title);
            tkl = (TextView) itemview.findViewById(R.id.tv_order_jp_tkl);
            title = (TextView) itemview.findViewById(R.id.tv_jp_title);
            image1 = (ImageView) itemview.findViewById(R.id.img_jp_detail_1);
            image2 = (ImageView) itemview.findViewById(R.id.img_jp_detail_2);
            image3 = (ImageView) itemview.findViewById(R.id.img_jp_detail_3);
            image4 = (ImageView) itemview.findViewById(R.id.img_jp_detail_4);
            image5 = (ImageView) itemview.findViewById(R.id.img_jp_detail_5);
        }
    }

    private Context context;
    private List<DaBiaoDetailHbJpEntity> items;

    @Override
    public void onBindViewHolder(JpViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public JpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public DabiaoDetailJpAdapter(Context context, List<DaBiaoDetailHbJpEntity> items) {
        this.context = context;
        this.items = items;
    }

    public JpViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_dabiao_detail_jp_layout, parent, false);
        JpViewHolder holder = new JpViewHolder(view);
        return holder;
    }

    public void bindData(JpViewHolder holder, int position) {
        DaBiaoDetailHbJpEntity entity = items.get(position);
        // Both titles use position + 1, so the row at position 0 shows 1.
        holder.title.setText("竞品-" + (position + 1) + "截图");
        holder.htTitle.setText("竞品-" + (position + 1) + "淘口令回填");
        holder.tkl.setText(entity.getJpTkl());

        // Used without a null check, so each entity must return a list, even an empty one.
        List<DaBiaoDetailHbJpEntity.JpImgsEntity> imgArray = entity.getJpimgs();

        // An empty list hides the container as a whole, so the slot visibility below is left as
        // the row was last bound.
        if (imgArray.size() == 0) {
            holder.imageContainer.setVisibility(View.GONE);
        } else {
            holder.imageContainer.setVisibility(View.VISIBLE);
            // image1 is shown whenever the list is non-empty. Each later slot is shown only when
            // the list has that many entries and is hidden otherwise, so a recycled row shows no
            // extra slots. For example, 3 images make image1 to image3 visible and image4 and
            // image5 GONE. An entry with an empty URL gets the icon_shangchuantupian background
            // instead of a load.
            if (imgArray.size() >= 1) {
                holder.image1.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(imgArray.get(0).getImg())) {
                    Glide.with(context).load(imgArray.get(0).getImg()).into(holder.image1);
                } else {
                    holder.image1.setBackgroundResource(R.drawable.icon_shangchuantupian);
                }
            }
            if (imgArray.size() >= 2) {
                holder.image2.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(imgArray.get(1).getImg())) {
                    Glide.with(context).load(imgArray.get(1).getImg()).into(holder.image2);
                } else {
                    holder.image2.setBackgroundResource(R.drawable.icon_shangchuantupian);
                }
            } else {
                holder.image2.setVisibility(View.GONE);
            }
            if (imgArray.size() >= 3) {
                holder.image3.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(imgArray.get(2).getImg())) {
                    Glide.with(context).load(imgArray.get(2).getImg()).into(holder.image3);
                } else {
                    holder.image3.setBackgroundResource(R.drawable.icon_shangchuantupian);
                }
            } else {
                holder.image3.setVisibility(View.GONE);
            }
            if (imgArray.size() >= 4) {
                holder.image4.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(imgArray.get(3).getImg())) {
                    Glide.with(context).load(imgArray.get(3).getImg()).into(holder.image4);
                } else {
                    holder.image4.setBackgroundResource(R.drawable.icon_shangchuantupian);
                }
            } else {
                holder.image4.setVisibility(View.GONE);
            }
            // The fifth slot is the last one; list entries after index 4 are never shown.
            if (imgArray.size() >= 5) {
                holder.image5.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(imgArray.get(4).getImg())) {
                    Glide.with(context).load(imgArray.get(4).getImg()).into(holder.image5);
                } else {
                    holder.image5.setBackgroundResource(R.drawable.icon_shangchuantupian);
                }
            } else {
                holder.image5.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {

        // One row per entity, whatever the number of images each has.
        return items.size();
    }
}
