/*
 * Lists BankCard rows with bank name and number, plus two actions per row, change and unbind, that
 * report to an OnClickMoreOrDelete callback with the row's position. The callback is supplied
 * separately through setOnClickMoreOrDelete. Each bind installs fresh click listeners that capture
 * the current position, so a recycled row reports the position it now shows.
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

public class MTBankCardAdapter extends BaseAdapter {
    private Context mContext;
    private List<BankCard> bankCards;
    private OnClickMoreOrDelete mOnClickMoreOrDelete;
    /**
     * Must be called before the user can tap change or unbind, since the click handlers call the
     * callback without a null check.
     */
    public void setOnClickMoreOrDelete(OnClickMoreOrDelete onClickMoreOrDelete){
        mOnClickMoreOrDelete = onClickMoreOrDelete;
    }
    public MTBankCardAdapter(Context mContext, List<BankCard> bankCards) {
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
    public View getView(final int position, View cView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (cView == null) {
            viewHolder = new ViewHolder();
            cView = LayoutInflater.from(mContext).inflate(R.layout.item_security_bank_card, null);
            viewHolder.banknameTv = (TextView) cView.findViewById(R.id.bank_name_tv);
            viewHolder.bankNoTv = (TextView) cView.findViewById(R.id.bank_no_tv);
            viewHolder.changeBankCard = (TextView) cView.findViewById(R.id.change_bank_card);
            viewHolder.unbindCard = (TextView) cView.findViewById(R.id.unbind_card);
            cView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) cView.getTag();
        }
        BankCard bankCard = bankCards.get(position);
        viewHolder.banknameTv.setText(bankCard.getBankName());
        viewHolder.bankNoTv.setText(mContext.getString(R.string.bank_card, bankCard.getBankCardNo()));
        // The new listener replaces the one left from the row's previous position; position is
        // declared final so the anonymous class can capture it.
        viewHolder.changeBankCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mOnClickMoreOrDelete.clickMore(position);
            }
        });
        viewHolder.unbindCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickMoreOrDelete.clickDelete(position);
            }
        });
        return cView;
    }

    static class ViewHolder {
        private TextView banknameTv;// 银行名称
        private TextView bankNoTv;// 卡号
        private TextView changeBankCard;
        private TextView unbindCard;
    }
    /**
     * clickMore fires from the change view and clickDelete from the unbind view; both receive the
     * adapter position, an index into the list given to the constructor.
     */
    public interface OnClickMoreOrDelete{
        void clickMore(int position);
        void clickDelete(int position);
    }
}
