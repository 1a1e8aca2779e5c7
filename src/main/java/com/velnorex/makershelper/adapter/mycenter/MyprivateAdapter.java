/*
 * Shows one row per privacy setting, with its name and a slide switch, and reports the user's
 * switch changes through a listener given to the constructor. A status of 1 means hidden and shows
 * the switch off; any other status shows it on. Opening the switch reports status 0 and closing it
 * reports status 1, each with the item's privacy id, and nothing is reported when the listener is
 * null.
 */
package com.velnorex.makershelper.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.PrivacySettingModel;
import com.velnorex.makershelper.mview.SlideSwitch;

import java.util.List;

/**
 * 
 *<pre>
 * 类描述： 隐私设置
 * <pre>
 */
public class MyprivateAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;

	private List<PrivacySettingModel> privacySettingModels;

	private BtnListener btnListener;

	public MyprivateAdapter(Context context, List<PrivacySettingModel> privacySettingModels, BtnListener btnListener) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.privacySettingModels = privacySettingModels;
		this.btnListener = btnListener;
	}

	@Override
	public int getCount() {
		// A null or empty list both give zero rows.
		return privacySettingModels != null && privacySettingModels.size() > 0 ? privacySettingModels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return privacySettingModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// With a null parent, layout parameters declared on the row's root element are not
			// applied.
			convertView = mInflater.inflate(R.layout.item_my_private, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final  PrivacySettingModel privacySettingModel = privacySettingModels.get(position);
		viewHolder.tv_private_item.setText(privacySettingModel.getCodeValue());
		// Status 1 turns the switch off, and any other value, such as 0, turns it on.
		if (1 == privacySettingModel.getStatus()) { //1:隐藏     0:非隐藏
			viewHolder.btn_mslide.setState(false);
		} else {
			viewHolder.btn_mslide.setState(true);
		}
		// The listener is attached on each bind and captures this row's model, so its callbacks
		// carry the privacy id of the item being bound.
		viewHolder.btn_mslide.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				if (null != btnListener) {
					// Open sends 0 and close sends 1, the reverse of the on/off mapping used to
					// draw the switch.
					btnListener.setOpen(privacySettingModel.getPrivacyId(), 0);
				}
			}

			@Override
			public void close() {
				if (null != btnListener) {
					btnListener.setClose(privacySettingModel.getPrivacyId(), 1);
				}
			}

		});
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_private_item; // 名称
		
		public SlideSwitch btn_mslide; // 是否隐藏

		public ViewHolder(View v) {
			this.tv_private_item = (TextView) v.findViewById(R.id.tv_private_item);
			this.btn_mslide = (SlideSwitch) v.findViewById(R.id.btn_mslide);
		}
	}
	
	/**
	 * Both methods receive the item's privacy id and the status value it should change to.
	 */
	public interface BtnListener {
        public void setOpen(int privacyId, int statu);
        
        public void setClose(int privacyId, int statu);
    }
}
