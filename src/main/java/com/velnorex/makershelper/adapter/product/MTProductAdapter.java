/*
 * Shows collected products in a RecyclerView, where each row has an image, a name, a monthly
 * installment line, a sale price and a struck-through original price. onCreateViewHolder inflates
 * a row and caches its views, and onBindViewHolder fills them from the CollectList at the given
 * position. Amount strings from the model are parsed into numbers and formatted through string
 * resources, and two of the lines are also passed through Utils.formatString2 with a colon and a
 * color value. Taps and long presses on a row are forwarded, with the row's position, to an
 * optional listener set through a setter.
 */
package com.velnorex.makershelper.adapter.product;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.mycenter.CollectList;
import com.velnorex.makershelper.utils.Utils;

import java.util.ArrayList;

/**
 * 我的收藏
 */
public class MTProductAdapter extends RecyclerView.Adapter<MTProductAdapter.ViewHolder> {

    private Context mContext;

    /**
     * Must be non-null before the adapter is used, because getItemCount and onBindViewHolder read
     * it without a check.
     */
    private ArrayList<CollectList> mtCollectLists;

    public MTProductAdapter(Context mContext, ArrayList<CollectList> mtCollectLists) {
        this.mtCollectLists = mtCollectLists;
        this.mContext = mContext;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout active_layout;
        public TextView item_title;
        public TextView item_mouthpay;
        public TextView item_price;
        public TextView item_originPrice;
        public ImageView item_img;

        public ViewHolder(View itemView) {
            super(itemView);
            active_layout = (LinearLayout) itemView.findViewById(R.id.active_layout);
            item_title = (TextView) itemView.findViewById(R.id.item_title);
            item_mouthpay = (TextView) itemView.findViewById(R.id.item_mouthpay);
            item_price = (TextView) itemView.findViewById(R.id.item_price);
            item_originPrice = (TextView) itemView.findViewById(R.id.item_originPrice);
            // The strike-through flag is added to the existing paint flags, so other flags on this
            // paint are kept. It is done once per holder because every row shows a
            // struck-through original price.
            item_originPrice.getPaint().setFlags(item_originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 删除线
            item_img = (ImageView) itemView.findViewById(R.id.item_img);
        }
    }

    /**
     * Callbacks for taps and long presses on a row, each with the clicked view and the bound
     * position.
     */
    public interface RecyclerViewOnItemClickListener {
        void onItemClick(View v, int posotion);

        void onItemLongClick(View v, int posotion);
    }

    /**
     * May stay null, in which case taps and long presses do nothing.
     */
    public RecyclerViewOnItemClickListener mRecyclerViewOnItemClickListener;

    public void setRecyclerViewOnItemClickListener(RecyclerViewOnItemClickListener mRecyclerViewOnItemClickListener) {
        this.mRecyclerViewOnItemClickListener = mRecyclerViewOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建一个View
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_colletct, parent, false);
        //创建一个ViewHolder
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        CollectList mCollectList = mtCollectLists.get(position);
        // Each bind starts a new Glide load into the recycled ImageView, with the image scaled to
        // fill the view and cropped.
        Glide.with(mContext).load(mCollectList.getSkuImg()).asBitmap().centerCrop().into(holder.item_img);
        holder.item_title.setText(mCollectList.getObjName());
        // The minimum installment amount is parsed with Double.valueOf and the maximum stage count
        // with Integer.valueOf, so a null or non-numeric value throws while binding.
        String string = mContext.getString(R.string.month_pay, Double.valueOf(mCollectList.getMinStageAmountStr()),
                Integer.valueOf(mCollectList.getMaxStageNum()));
        holder.item_mouthpay.setText(Utils.formatString2(string, ":", "#D5094F"));
        String priceStr = mContext.getString(R.string.price, Double.valueOf(mCollectList.getPrice()));
        // The sale price gets a label prefix before the colon, and the colon and color value are
        // passed to formatString2 along with the text.
        holder.item_price.setText(Utils.formatString2("售价:" + priceStr, ":", "#D5094F"));
        // The original price uses the same price resource but has no label and is not passed to
        // formatString2; its strike-through comes from the flag set in the ViewHolder.
        holder.item_originPrice.setText(mContext.getString(R.string.price, Double.valueOf(mCollectList.getOriginPrice())));
        // The listener captures the position at bind time, which can go stale if items move
        // without the row being bound again.
        holder.active_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecyclerViewOnItemClickListener != null) {
                    mRecyclerViewOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.active_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mRecyclerViewOnItemClickListener != null) {
                    mRecyclerViewOnItemClickListener.onItemLongClick(v, position);
                }
                // Returning true consumes the long press, so releasing it does not also fire
                // onItemClick.
                return true;
            }
        });
        // A view keeps only one long-click listener, so this call replaces the one set just above;
        // both forward to the listener in the same way.
        holder.active_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mRecyclerViewOnItemClickListener != null) {
                    mRecyclerViewOnItemClickListener.onItemLongClick(v, position);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Throws if the list is null.
        return mtCollectLists.size();
    }
}
