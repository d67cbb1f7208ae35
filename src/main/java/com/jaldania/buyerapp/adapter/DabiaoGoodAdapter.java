/*
 * Adapter for a list of DaBiaoGoodJpEntity goods. Each row shows numbered titles, the good's
 * picture, two prices formatted by AppUtils.formatMoney, a per-order count and a tkl text. Taps go
 * to an optional GoodListener: tapping the tkl text reports the row position, and the verify
 * button reports the position together with the tkl view's current text and the good's id.
 * createHolder inflates item_task_dabiao_good_layout, and bindData fills the row.
 */
package com.jaldania.buyerapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.entity.DaBiaoGoodJpEntity;
import com.jaldania.buyerapp.util.AppUtils;

import java.util.List;

public class DabiaoGoodAdapter extends RecyclerView.Adapter<DabiaoGoodAdapter.GoodViewHolder> {

    /**
     * Looks up the row's eight views once per inflated row.
     */
    class GoodViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView picture;
        TextView price;
        TextView singlePrice;
        TextView count;
        TextView htTitle;
        Button verifyButton;
        TextView tkl;


        GoodViewHolder(View itemview) {
            super(itemview);
            title = (TextView) itemview.findViewById(R.id.tv_item_good_title);
            picture = (ImageView) itemview.findViewById(R.id.iv_item_good_pic);
            price = (TextView) itemview.findViewById(R.id.tv_item_good_price);
            singlePrice = (TextView) itemview.findViewById(R.id.tv_item_good_price_single);
            count = (TextView) itemview.findViewById(R.id.tv_item_good_count);
            htTitle = (TextView) itemview.findViewById(R.id.tv_item_good_ht_title);
            tkl = (TextView) itemview.findViewById(R.id.tv_item_good_tkl);
            verifyButton = (Button) itemview.findViewById(R.id.btn_item_verify_good);
        }
    }

    private Context context;
    private List<DaBiaoGoodJpEntity> items;

    @Override
    public void onBindViewHolder(GoodViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public GoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    private GoodListener listener;

    public void setListener(GoodListener listener) {
        this.listener = listener;
    }

    public DabiaoGoodAdapter(Context context, List<DaBiaoGoodJpEntity> items) {
        this.context = context;
        this.items = items;
    }

    public GoodViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_dabiao_good_layout, parent, false);
        GoodViewHolder holder = new GoodViewHolder(view);
        return holder;
    }

    /**
     * The holder, position and good are final because the click listeners below capture them.
     */
    public void bindData(final GoodViewHolder holder,final int position) {
        final DaBiaoGoodJpEntity good = items.get(position);
        // Titles use position + 1, so the row at position 0 shows 1.
        holder.title.setText("辅带商品-" + (position + 1) + "信息");
        holder.htTitle.setText("辅带商品-" + (position + 1) + "信息回填");

        Glide.with(context).load(good.getImgUrl()).into(holder.picture);
        holder.price.setText(AppUtils.formatMoney(good.getCjPrice()));
        holder.singlePrice.setText(AppUtils.formatMoney(good.getSinglePrice()));
        // The count is placed in the fixed text, so a count of 2 shows 每单拍2件.
        holder.count.setText("每单拍" + good.getGoodCount() + "件");
        holder.tkl.setText(good.getTkl());
        // The position passed on is the one captured at bind time; rows inserted or removed
        // without a rebind can make it differ from the row's current place.
        holder.tkl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != listener){
                    listener.onTklClick(position);
                }
            }
        });
        holder.verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != listener){
                    // The tkl text is read from the view at click time, not from the entity, so it
                    // is whatever that view shows when the button is pressed.
                    listener.onVerifyClick(position,holder.tkl.getText().toString(),good.getGoodId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Callbacks for the row taps; both receive the bind-time position.
     */
    public interface GoodListener{

        void onTklClick(int position);

        void onVerifyClick(int position,String tklStr,String goodId);
    }
}
