/*
 * Binds a list of ticket models to rows of a list widget, reusing a recycled row when one is
 * passed in and otherwise inflating a new row whose child views are cached in a ViewHolder kept as
 * the row's tag. Each row shows the ticket name, the start time followed by its weekday, and a
 * price label that is the free text when type is 0 and the entry fee otherwise. The card
 * background and stamp image depend on ticket status: statuses 1, 2 and 3 turn the card gray and
 * show a matching stamp, and any other status keeps a red card with the stamp hidden.
 */
package com.velnorex.makershelper.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.mycenter.MyTicketModel;

import java.util.List;

/**
 * 
 *<pre>
 * 类描述： 我的门票
 * <pre>
 */
public class MyTicketListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;

	private List<MyTicketModel> myTicketModels;

	public MyTicketListAdapter(Context context, List<MyTicketModel> myTicketModels) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.myTicketModels = myTicketModels;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list shows nothing instead of throwing.
		return myTicketModels != null ? myTicketModels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// There is no null or bounds check, so this relies on callers passing positions below
		// getCount.
		return myTicketModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not stay with a ticket if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// With a null parent, layout parameters declared on the row's root element are not
			// applied.
			convertView = mInflater.inflate(R.layout.item_myticket, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyTicketModel myTicketModel = myTicketModels.get(position);
		viewHolder.ticket_title.setText(myTicketModel.getName());//门票名称
		viewHolder.ticket_time.setText(myTicketModel.getStartTime()+" "+myTicketModel.getStartTimeWeek());//门票使用时间
		// The red card and hidden stamp are reset on every bind because a recycled row may still
		// hold the gray card and stamp of the ticket it showed before.
		viewHolder.ticket_card.setBackgroundResource(R.drawable.bg_ticket_red);
		viewHolder.mk_img.setVisibility(View.GONE);
		if (myTicketModel.getType() == 0) {
			viewHolder.ticket_type.setText("免费");
		} else {
			viewHolder.ticket_type.setText(myTicketModel.getEntryFee());
		}
		
		// 1：已使用   2：已退款 3：已失效
		if (2 == myTicketModel.getTicketStatus()) { // 已退款
			viewHolder.mk_img.setVisibility(View.VISIBLE);
			viewHolder.ticket_card.setBackgroundResource(R.drawable.bg_ticket_gray);
			viewHolder.mk_img.setImageResource(R.drawable.make_returnticket);
		} else if (3 == myTicketModel.getTicketStatus()) { // 已失效
			viewHolder.mk_img.setVisibility(View.VISIBLE);
			viewHolder.ticket_card.setBackgroundResource(R.drawable.bg_ticket_gray);
			viewHolder.mk_img.setImageResource(R.drawable.make_invalide);
		} else if (1 == myTicketModel.getTicketStatus()) { // 已使用
			viewHolder.mk_img.setVisibility(View.VISIBLE);
			viewHolder.ticket_card.setBackgroundResource(R.drawable.bg_ticket_gray);
			viewHolder.mk_img.setImageResource(R.drawable.make_used);
		}
		return convertView;
	}
	/**
	 * Holds the row's child views so findViewById runs once per inflated row, not once per bind.
	 */
	static class ViewHolder {
		public TextView ticket_title; // 门票名称

		public TextView ticket_time; // 门票使用时间

		public TextView ticket_type;

		public ImageView mk_img;

		public LinearLayout ticket_card;

		public ViewHolder(View v) {
			this.ticket_title = (TextView) v.findViewById(R.id.ticket_title);
			this.ticket_time = (TextView) v.findViewById(R.id.ticket_time);
			this.ticket_type = (TextView) v.findViewById(R.id.ticket_type);
			this.mk_img = (ImageView) v.findViewById(R.id.mk_img);
			this.ticket_card = (LinearLayout) v.findViewById(R.id.aaaa);
		}
	}
}
