/*
 * Adapter for DbTaskHbEntity rows. Each row shows a numbered keyword title, the keyword, a search
 * image and three tkl texts, each tkl with its own paste button. Every tap goes to an optional
 * HbListener: the keyword button passes the keyword, the search image passes the row position, and
 * each paste button passes its own tkl TextView with the row position, the slot number 1, 2 or 3
 * and the entity's time. createHolder inflates item_task_dabiao_hb_layout, and bindData fills the
 * row and attaches all five listeners.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.entity.DbTaskHbEntity;

import java.util.List;

public class DabiaoHbAdapter extends RecyclerView.Adapter<DabiaoHbAdapter.HbViewHolder> {

    /**
     * Pairs each of the three tkl texts with its paste button; all views are looked up once per
     * inflated row.
     */
    class HbViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        Button pasteKeyButton;
        TextView keyword;
        ImageView searchImage;
        Button pasteTkl1Button;
        Button pasteTkl2Button;
        Button pasteTkl3Button;
        TextView tkl1;
        TextView tkl2;
        TextView tkl3;

        HbViewHolder(View itemview) {
            super(itemview);

            title = (TextView) itemview.findViewById(R.id.tv_item_hb_title);
            pasteKeyButton = (Button) itemview.findViewById(R.id.btn_item_hb_paste);
            keyword = (TextView) itemview.findViewById(R.id.tv_item_hb_gjc);
            searchImage = (ImageView) itemview.findViewById(R.id.iv_item_hb_search);

            tkl1 = (TextView) itemview.findViewById(R.id.tv_item_hb_tkl1);
            pasteTkl1Button = (Button) itemview.findViewById(R.id.btn_item_hb_paste1);

            tkl2 = (TextView) itemview.findViewById(R.id.tv_item_hb_tkl2);
            pasteTkl2Button = (Button) itemview.findViewById(R.id.btn_item_hb_paste2);

            tkl3 = (TextView) itemview.findViewById(R.id.tv_item_hb_tkl3);
            pasteTkl3Button = (Button) itemview.findViewById(R.id.btn_item_hb_paste3);
        }
    }

    private Context context;
    private List<DbTaskHbEntity> items;

    @Override
    public void onBindViewHolder(HbViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public HbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    private HbListener listener;

    public void setListener(HbListener listener) {
        this.listener = listener;
    }

    public DabiaoHbAdapter(Context context, List<DbTaskHbEntity> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 创建Holder函数
     */
    public HbViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_dabiao_hb_layout, parent, false);
        HbViewHolder holder = new HbViewHolder(view);
        return holder;
    }

    public void bindData(final HbViewHolder holder, final int position) {
        final DbTaskHbEntity entity = items.get(position);
        // The title uses position + 1, so the row at position 0 shows 1.
        holder.title.setText("货比搜索关键词-" + (position + 1));
        holder.keyword.setText(entity.getKey());
        holder.tkl1.setText(entity.getTkl1());
        holder.tkl2.setText(entity.getTkl2());
        holder.tkl3.setText(entity.getTkl3());
        // With no search picture, loading a null model makes Glide drop whatever this recycled
        // view was showing before the upload icon is set as the background.
        if(!TextUtils.isEmpty(entity.getSearchPic())){
            Glide.with(context).load(entity.getSearchPic()).into(holder.searchImage);
        }else{
            Glide.with(context).load((String) null).into(holder.searchImage);
            holder.searchImage.setBackgroundResource(R.drawable.icon_shangchuantupian);
        }
        // Passes the entity's keyword, not the keyword view's text.
        holder.pasteKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != listener){
                    listener.onKeyCopy(entity.getKey());
                }
            }
        });
        // Reports only the position; the listener has to look up the entity itself.
        holder.searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != listener){
                    listener.onSearchClick(position);
                }
            }
        });
        // Each paste button passes its own tkl view with slot 1, 2 or 3. The listener's index
        // parameter receives the row position, and inTime receives entity.getTime().
        holder.pasteTkl1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != listener){
                    listener.onTklPaste(holder.tkl1,position,1,entity.getTime());
                }
            }
        });
        holder.pasteTkl2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != listener){
                    listener.onTklPaste(holder.tkl2,position,2,entity.getTime());
                }
            }
        });
        holder.pasteTkl3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != listener){
                    listener.onTklPaste(holder.tkl3,position,3,entity.getTime());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * The listener is read at click time, so setting it after binding still takes effect; with no
     * listener, taps do nothing.
     */
    public interface HbListener{

        void onKeyCopy(String key);

        void onSearchClick(int position);

        /**
         * tklView is the row's own view for that slot, and hbIndex is 1-based, matching tkl1 to
         * tkl3.
         */
        void onTklPaste(TextView tklView,int index, int hbIndex, long inTime);
    }

}
