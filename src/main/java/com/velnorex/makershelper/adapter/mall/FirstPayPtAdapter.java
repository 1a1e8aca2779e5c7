/*
 * Lists the down-payment options of one product SKU and greys out any option the user's credit
 * cannot cover. An option is allowed when the SKU price minus that option's first payment is no
 * more than the available credit. isEnabled and getView apply this same test, so a row drawn grey
 * also cannot be tapped. Every method reads the first-pay list from confirmOrders on each call, so
 * changes to that list show after the next redraw.
 */
package com.velnorex.makershelper.adapter.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.mall.ProductSkuModel;
import com.velnorex.makershelper.entity.mall.UserConfirmOrders;

public class FirstPayPtAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater mInflater;

    private ProductSkuModel skuModel;
    private UserConfirmOrders confirmOrders;

    /**
     * Holds the caller's objects by reference; skuModel and confirmOrders must be non-null because
     * every adapter method dereferences them.
     */
    public FirstPayPtAdapter(Context context, ProductSkuModel skuModel, UserConfirmOrders confirmOrders) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.skuModel = skuModel;
        this.confirmOrders = confirmOrders;
    }

    @Override
    public int getCount() {
        // Row count comes straight from the first-pay list held by confirmOrders; there is no null
        // guard here.
        return confirmOrders.getFirstPayList().size();
    }

    @Override
    public Object getItem(int position) {
        return confirmOrders.getFirstPayList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Remaining amount the user would finance. Example: price 3000 and first payment 1000 give
        // 2000; with 2500 credit available the row is enabled, with 1500 it is not. Equality
        // counts as enabled.
        double realCredit = skuModel.getPrice() - confirmOrders.getFirstPayList().get(position).getFirstPayMoney();
        if (realCredit <= confirmOrders.getCreditAvailable()) {
            return true;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_first_pay_pt, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Must stay the same test as isEnabled, or the row colours would disagree with what can be
        // tapped.
        double realCredit = skuModel.getPrice() - confirmOrders.getFirstPayList().get(position).getFirstPayMoney();

        // Both branches set both text colours because a recycled row keeps the colours of its
        // previous bind.
        if (realCredit <= confirmOrders.getCreditAvailable()) {
            viewHolder.first_pay_pt.setTextColor(context.getResources().getColor(R.color.black_le));
            viewHolder.first_pay.setTextColor(context.getResources().getColor(R.color.red_d00251));
            viewHolder.first_pay_pt.setText(confirmOrders.getFirstPayList().get(position).getFirstPayName());
            viewHolder.first_pay.setText(context.getString(R.string.price, confirmOrders.getFirstPayList().get(position).getFirstPayMoney()));

        } else {
            viewHolder.first_pay_pt.setTextColor(context.getResources().getColor(R.color.gray_96));
            viewHolder.first_pay.setTextColor(context.getResources().getColor(R.color.gray_96));
            viewHolder.first_pay_pt.setText(confirmOrders.getFirstPayList().get(position).getFirstPayName());
            viewHolder.first_pay.setText(context.getString(R.string.price, confirmOrders.getFirstPayList().get(position).getFirstPayMoney()));
        }

        return convertView;
    }

    /**
     * Caches the two TextViews so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        private TextView first_pay_pt, first_pay;

        public ViewHolder(View view) {
            first_pay_pt = (TextView) view.findViewById(R.id.first_pay_pt);
            first_pay = (TextView) view.findViewById(R.id.first_pay);
        }
    }
}
