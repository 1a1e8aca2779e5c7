/*
 * BaseAdapter for a product grid where each item_like_grid cell shows a ProductLikeModel's image,
 * name and formatted price. Cells are recycled through a ViewHolder. Image loading through Picasso
 * is reset per cell, so a recycled cell never keeps another product's picture. A null list yields
 * zero cells.
 */
package com.velnorex.makershelper.adapter.mall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.mall.ProductLikeModel;

import java.util.List;

/**
 * 商品详情页“猜你喜欢”宫格：图片、名称、价格。点击由宫格所在页面处理。
 */
public class LikeGridAdapter extends BaseAdapter {

    private Context context;

    private List<ProductLikeModel> productLikeList;

    public LikeGridAdapter(Context context, List<ProductLikeModel> productLikeList) {
        this.context = context;
        this.productLikeList = productLikeList;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return productLikeList == null ? 0 : productLikeList.size();
    }

    @Override
    public ProductLikeModel getItem(int position) {
        return productLikeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent, so the root layout parameters from the XML are not applied.
            // The views are found once and kept in the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_like_grid, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ProductLikeModel likeModel = productLikeList.get(position);
        // A non-empty image URL is loaded through Picasso. For an empty one, any load still
        // pending for this recycled ImageView is cancelled and the picture cleared, so neither the
        // previous product's image nor a late load shows up.
        if (!TextUtils.isEmpty(likeModel.getProImage())) {
            Picasso.with(context).load(likeModel.getProImage()).into(viewHolder.iv_like_img);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.iv_like_img);
            viewHolder.iv_like_img.setImageDrawable(null);
        }
        viewHolder.tv_like_name.setText(likeModel.getProName());
        // The price is formatted through the string resource price, with getPrice() as its format
        // argument.
        viewHolder.tv_like_price.setText(context.getString(R.string.price, likeModel.getPrice()));
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_like_img;
        TextView tv_like_name, tv_like_price;

        public ViewHolder(View view) {
            iv_like_img = (ImageView) view.findViewById(R.id.iv_like_img);
            tv_like_name = (TextView) view.findViewById(R.id.tv_like_name);
            tv_like_price = (TextView) view.findViewById(R.id.tv_like_price);
        }
    }
}
