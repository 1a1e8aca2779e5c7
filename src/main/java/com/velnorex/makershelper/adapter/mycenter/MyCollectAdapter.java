/*
 * Lists saved products, showing for each entry a title, monthly instalment text, price,
 * struck-through original price and picture. When the map holds a non-empty "objName" search word,
 * the title gets a colored span over the part of it that matches. Tapping the picture opens
 * MTProductDetailActivity for that product's id.
 */
package com.velnorex.makershelper.adapter.mycenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.mall.MTProductDetailActivity;
import com.velnorex.makershelper.entity.mycenter.CollectList;
import com.velnorex.makershelper.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class MyCollectAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<CollectList> collectLists;
    private Context context;
    /**
     * Only the "objName" entry, the search word, is read.
     */
    private HashMap<String, String> map;

    public MyCollectAdapter(Context context, List<CollectList> collectLists, HashMap<String, String> map) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.collectLists = collectLists;
        this.map = map;
    }

    @Override
    public int getCount() {
        // Both branches give the list size.
        return collectLists.size() == 0 ? 0 : collectLists.size();
    }

    @Override
    public Object getItem(int i) {
        return collectLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        MyCollectAdapter.ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_colletct, null);
            viewHolder = new MyCollectAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyCollectAdapter.ViewHolder) convertView.getTag();
        }
        //设置标签颜色
        String keywords = "";
        String keyWord = map.get("objName");
        String objName = collectLists.get(position).getObjName();
        if (keyWord != null && !"".equals(keyWord)) {
            // Collects, in title order, each title character equal to a keyword character, once
            // per equal keyword character; "sh" over "red shoe" gives "sh".
            char[] keyWordAr = keyWord.toCharArray();
            char[] ar = objName.toCharArray();
            char c, c2;
            SpannableStringBuilder builder = new SpannableStringBuilder(objName);
            ForegroundColorSpan buleSpan = new ForegroundColorSpan(Color.parseColor("#d00350"));
            for (int i = 0; i < ar.length; i++) {
                c = ar[i];
                for (int j = 0; j < keyWordAr.length; j++) {
                    c2 = keyWordAr[j];
                    if (c2 == c) {
                        keywords = keywords + c2;
                        Log.i("pwx", "匹配的字符: " + keywords);
                    }
                }
            }
            // The span runs from the first position of the first matched character to the first
            // position of the last matched character, inclusive; for "red shoe" and "sh" that is 4
            // to 6, coloring "sh". With no match the title is shown without a span.
            if (keywords.length() > 0) {
                String k1 = String.valueOf(keywords.charAt(0));
                String k2 = String.valueOf(keywords.charAt(keywords.length() - 1));
                builder.setSpan(buleSpan, objName.indexOf(k1), objName.indexOf(k2) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.item_title.setText(builder);
        } else {
            viewHolder.item_title.setText(collectLists.get(position).getObjName());
        }
        // The min stage amount and price strings are parsed with Double.valueOf and the max stage
        // number with Integer.valueOf, so non-numeric values throw NumberFormatException.
        String pay = context.getString(R.string.month_pay, Double.valueOf(collectLists.get(position).getMinStageAmountStr()), Integer.valueOf(collectLists.get(position).getMaxStageNum()));
        viewHolder.item_mouthpay.setText(Utils.formatString2(pay, ":", "#D5094F"));
        String prices = context.getString(R.string.price, Double.valueOf(collectLists.get(position).getPrice()));
        viewHolder.item_price.setText(Utils.formatString2("售价:" + prices, ":", "#D5094F"));
        viewHolder.item_originPrice.setText(context.getString(R.string.price, Double.valueOf(collectLists.get(position).getOriginPrice())));
        String img = collectLists.get(position).getSkuImg();
        // The image is loaded only for a non-empty URL. Otherwise any pending load for the view
        // is cancelled and the view is cleared.
        if (img != null && !"".equals(img)) {
            Picasso.with(context).load(collectLists.get(position).getSkuImg()).into(viewHolder.item_img);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.item_img);
            viewHolder.item_img.setImageDrawable(null);
        }
        // The listener is set anew on each bind, so a recycled row opens the product at its
        // current position.
        viewHolder.item_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product id goes under the bundle key "id".
                int proId = collectLists.get(position).getObjId();
                Intent intent = new Intent(context, MTProductDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", proId);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }


    /**
     * Views looked up once per inflated row and kept in the row's tag.
     */
    static class ViewHolder {
        public TextView item_title;
        public TextView item_mouthpay;
        public TextView item_price;
        public TextView item_originPrice;
        public ImageView item_img;

        public ViewHolder(View v) {
            item_title = (TextView) v.findViewById(R.id.item_title);
            item_mouthpay = (TextView) v.findViewById(R.id.item_mouthpay);
            item_price = (TextView) v.findViewById(R.id.item_price);
            item_originPrice = (TextView) v.findViewById(R.id.item_originPrice);
            // The strike-through flag is added to the paint's existing flags. It runs once per
            // inflated row.
            item_originPrice.getPaint().setFlags(item_originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            item_img = (ImageView) v.findViewById(R.id.item_img);
        }
    }
}
