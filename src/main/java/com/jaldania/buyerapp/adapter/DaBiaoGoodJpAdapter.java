/*
 * Binds a list of competitor-product entities to RecyclerView rows. Each row shows a numbered
 * title, a main image, a masked price, a text field and up to five captioned pictures from the
 * entity's picture list. onCreateViewHolder inflates the row layout, and GoodViewHolder looks up
 * every child view once. onBindViewHolder then fills those views for a position and attaches click
 * handlers. Clicks are reported through the single OnItemClickListener set with setListener, which
 * is read only at click time, so it can be set before or after rows are bound.
 */
package com.jaldania.buyerapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.entity.DaBiaoGoodJpEntity;

import java.util.List;

/**
 * 打标竞品列表Adapter
 *
 */
public class DaBiaoGoodJpAdapter extends RecyclerView.Adapter<DaBiaoGoodJpAdapter.GoodViewHolder> {

    private Context context;
    /**
     * The caller's list is kept by reference, not copied, so the caller's changes to it appear
     * only after the RecyclerView is told to rebind.
     */
    private List<DaBiaoGoodJpEntity> goods;
    /**
     * May stay null: every click handler checks it and does nothing when no listener is set.
     */
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's child views so binding never searches the view tree; each of the five
     * numbered picture slots pairs a container, an image and a caption.
     */
    class GoodViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView picView;
        TextView priceView;
        // 回填标题
        TextView htTitleView;
        TextView tklView;
        Button verifyButton;

        /**
         * Wraps all five picture slots and is hidden as a whole when the entity has no pictures.
         */
        LinearLayout picContainer;
        LinearLayout pic1Container;
        ImageView zzPic1View;
        TextView zzTxt1View;
        LinearLayout pic2Container;
        ImageView zzPic2View;
        TextView zzTxt2View;
        LinearLayout pic3Container;
        ImageView zzPic3View;
        TextView zzTxt3View;
        LinearLayout pic4Container;
        ImageView zzPic4View;
        TextView zzTxt4View;
        LinearLayout pic5Container;
        ImageView zzPic5View;
        TextView zzTxt5View;

        GoodViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_item_jp_title);
            picView = (ImageView) itemView.findViewById(R.id.iv_item_jp_pic);
            priceView = (TextView) itemView.findViewById(R.id.tv_item_jp_price);
            // 回填标题
            htTitleView = (TextView) itemView.findViewById(R.id.tv_item_jp_ht_title);
            tklView = (TextView) itemView.findViewById(R.id.tv_item_jp_tkl);
            verifyButton = (Button) itemView.findViewById(R.id.btn_item_verify_jp);

            picContainer = (LinearLayout) itemView.findViewById(R.id.ll_jp_pic_contains);
            pic1Container = (LinearLayout) itemView.findViewById(R.id.ll_jp_pic_1);
            zzPic1View = (ImageView) itemView.findViewById(R.id.iv_jp_zz_pic1);
            zzTxt1View = (TextView) itemView.findViewById(R.id.tv_jp_zz_txt1);
            pic2Container = (LinearLayout) itemView.findViewById(R.id.ll_jp_pic_2);
            zzPic2View = (ImageView) itemView.findViewById(R.id.iv_jp_zz_pic2);
            zzTxt2View = (TextView) itemView.findViewById(R.id.tv_jp_zz_txt2);
            pic3Container = (LinearLayout) itemView.findViewById(R.id.ll_jp_pic_3);
            zzPic3View = (ImageView) itemView.findViewById(R.id.iv_jp_zz_pic3);
            zzTxt3View = (TextView) itemView.findViewById(R.id.tv_jp_zz_txt3);
            pic4Container = (LinearLayout) itemView.findViewById(R.id.ll_jp_pic_4);
            zzPic4View = (ImageView) itemView.findViewById(R.id.iv_jp_zz_pic4);
            zzTxt4View = (TextView) itemView.findViewById(R.id.tv_jp_zz_txt4);
            pic5Container = (LinearLayout) itemView.findViewById(R.id.ll_jp_pic_5);
            zzPic5View = (ImageView) itemView.findViewById(R.id.iv_jp_zz_pic5);
            zzTxt5View = (TextView) itemView.findViewById(R.id.tv_jp_zz_txt5);
        }
    }

    public DaBiaoGoodJpAdapter(Context context, List<DaBiaoGoodJpEntity> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public DaBiaoGoodJpAdapter.GoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_task_dabiao_jp_layout, parent, false);
        return new DaBiaoGoodJpAdapter.GoodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DaBiaoGoodJpAdapter.GoodViewHolder holder, final int position) {
        final DaBiaoGoodJpEntity good = goods.get(position);

        // Position is 0-based while the titles are 1-based, so position 0 shows "竞品-1信息" and its
        // back-fill title "竞品-1信息回填".
        holder.titleView.setText("竞品-" + (position + 1) + "信息");
        holder.htTitleView.setText("竞品-" + (position + 1) + "信息回填");
        Glide.with(context).load(good.getImgUrl()).into(holder.picView);
        // The price is formatted with formatMoney first, and that string is passed to maskAmount
        // before display.
        holder.priceView.setText(AppUtils.maskAmount(AppUtils.formatMoney(good.getSinglePrice())));
        holder.tklView.setText(good.getTkl());

        // 最多显示5张图片，没有图片的位置显示上传图标
        List<DaBiaoGoodJpEntity.ZengZhiPic> zzs = good.getZengZhiPics();
        // The picture list must be non-null because size() is called on it directly. An empty list
        // hides the whole picture area, and entries past the fifth are never shown.
        if (zzs.size() == 0) {
            holder.picContainer.setVisibility(View.GONE);
        } else {
            holder.picContainer.setVisibility(View.VISIBLE);
            // Slot 1 has no visibility toggle of its own, so it shows whenever the picture area
            // does. For an entry without a picture URL, the drawable is cleared before the
            // upload-icon background is set, so a recycled row does not keep an image from another
            // item.
            if (zzs.size() >= 1) {
                holder.zzTxt1View.setText(zzs.get(0).getTxt());
                if (!TextUtils.isEmpty(zzs.get(0).getPic())) {
                    Glide.with(context).load(zzs.get(0).getPic())
                            .into(holder.zzPic1View);
                } else {
                    holder.zzPic1View.setImageDrawable(null);
                    holder.zzPic1View.setBackgroundResource(R.drawable.icon_shangchuantupian);
                }
            }

            // Slots 2 to 5 are only made visible when the list reaches that size and are hidden
            // when the list is shorter.
            if (zzs.size() >= 2) {
                holder.pic2Container.setVisibility(View.VISIBLE);
                holder.zzTxt2View.setText(zzs.get(1).getTxt());
                if (!TextUtils.isEmpty(zzs.get(1).getPic())) {
                    Glide.with(context).load(zzs.get(1).getPic())
                            .into(holder.zzPic2View);
                } else {
                    holder.zzPic2View.setImageDrawable(null);
                    holder.zzPic2View.setBackgroundResource(R.drawable.icon_shangchuantupian);
                }
            } else {
                holder.pic2Container.setVisibility(View.GONE);
            }

            // Each slot sets its visibility on both branches because views are recycled. For
            // example, a row that showed five pictures and is rebound to an entity with three
            // fills slots 1 to 3 and sets slots 4 and 5 to GONE.
            if (zzs.size() >= 3) {
                holder.pic3Container.setVisibility(View.VISIBLE);
                holder.zzTxt3View.setText(zzs.get(2).getTxt());
                if (!TextUtils.isEmpty(zzs.get(2).getPic())) {
                    Glide.with(context).load(zzs.get(2).getPic())
                            .into(holder.zzPic3View);
                } else {
                    holder.zzPic3View.setImageDrawable(null);
                    holder.zzPic3View.setBackgroundResource(R.drawable.icon_shangchuantupian);
                }
            } else {
                holder.pic3Container.setVisibility(View.GONE);
            }

            if (zzs.size() >= 4) {
                holder.pic4Container.setVisibility(View.VISIBLE);
                holder.zzTxt4View.setText(zzs.get(3).getTxt());
                if (!TextUtils.isEmpty(zzs.get(3).getPic())) {
                    Glide.with(context).load(zzs.get(3).getPic())
                            .into(holder.zzPic4View);
                } else {
                    holder.zzPic4View.setImageDrawable(null);
                    holder.zzPic4View.setBackgroundResource(R.drawable.icon_shangchuantupian);
                }
            } else {
                holder.pic4Container.setVisibility(View.GONE);
            }

            if (zzs.size() >= 5) {
                holder.pic5Container.setVisibility(View.VISIBLE);
                holder.zzTxt5View.setText(zzs.get(4).getTxt());
                if (!TextUtils.isEmpty(zzs.get(4).getPic())) {
                    Glide.with(context).load(zzs.get(4).getPic())
                            .into(holder.zzPic5View);
                } else {
                    holder.zzPic5View.setImageDrawable(null);
                    holder.zzPic5View.setBackgroundResource(R.drawable.icon_shangchuantupian);
                }
            } else {
                holder.pic5Container.setVisibility(View.GONE);
            }
        }

        // Handlers are attached on every bind and replace those from any earlier item this holder
        // showed; each captures the entity and position of this bind.
        holder.picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(good.getImgUrl());
                }
            }
        });
        // Sends the text that tklView displays at click time, together with the bound position and
        // the entity's good id.
        holder.verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVerifyClick(position,
                            holder.tklView.getText().toString(),
                            good.getGoodId());
                }
            }
        });
        // Reports only the position, so the receiver has to look up the entity itself.
        holder.tklView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTklClick(position);
                }
            }
        });

        // The second argument is the 0-based index into the entity's picture list, so slot 1
        // reports 0 and slot 5 reports 4. Slots set to GONE take no touches, so no index past the
        // list's end can be reported.
        holder.zzPic1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPicClick(position, 0);
                }
            }
        });

        holder.zzPic2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPicClick(position, 1);
                }
            }
        });

        holder.zzPic3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPicClick(position, 2);
                }
            }
        });

        holder.zzPic4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPicClick(position, 3);
                }
            }
        });

        holder.zzPic5View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPicClick(position, 4);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the list's current size; there are no extra header or footer rows.
        return goods.size();
    }

    /**
     * Callbacks for the clickable parts of a row; the pos and position arguments are adapter
     * positions as captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onImageClick(String url);

        void onTklClick(int position);

        void onVerifyClick(int position, String txt, String goodId);

        void onPicClick(int pos, int index);
    }
}
