/*
 * Shows a list of BankCard entries, one row per card with its bank name and its number. Rows are
 * recycled through a ViewHolder held in the view tag, and every bind rewrites both texts.
 */
package com.velnorex.makershelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.BankCard;

import java.util.List;

public class BankCardAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Must be non-null; it is read on every call and never modified by this adapter.
     */
    private List<BankCard> bankCards;
    public BankCardAdapter(Context mContext, List<BankCard> bankCards) {
        super();
        this.mContext = mContext;
        this.bankCards = bankCards;
    }

    @Override
    public int getCount() {
        return bankCards.size();
    }

    @Override
    public Object getItem(int position) {
        return bankCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View cView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (cView == null) {
            viewHolder = new ViewHolder();
            cView = LayoutInflater.from(mContext).inflate(R.layout.item_bank_card, null);
            viewHolder.banknameTv = (TextView) cView.findViewById(R.id.bank_name_tv);
            viewHolder.bankNoTv = (TextView) cView.findViewById(R.id.bank_no_tv);
            cView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) cView.getTag();
        }
        BankCard bankCard = bankCards.get(position);
        viewHolder.banknameTv.setText(bankCard.getBankName());
        // The card number is the format argument of the bank_card string resource, so that
        // resource decides the surrounding text.
        viewHolder.bankNoTv.setText(mContext.getString(R.string.bank_card, bankCard.getBankCardNo()));
        return cView;
    }

    static class ViewHolder {
        private TextView banknameTv;// 银行名称
        private TextView bankNoTv;// 卡号
    }

}
