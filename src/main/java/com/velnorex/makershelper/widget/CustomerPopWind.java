/*
 * Shows a list of zoomable images in a full-width popup pager, opening on the page at the given
 * index. The constructor stores its arguments and builds the content at once, but it does not
 * display the window, so a PopupWindow show call is still needed. Tapping the close image or
 * anywhere on the content dismisses the popup. Selecting a page resizes the popup's height to that
 * page's image.
 */
package com.velnorex.makershelper.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.adapter.ScaleViewPagerAdapter;

import java.util.ArrayList;

public class CustomerPopWind extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private ScaleViewPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private ArrayList<TouchImageView> zoomimgs;
	private int currtentIndex;

	public CustomerPopWind(Context context,
			ArrayList<TouchImageView> zoomimgsarg, int currnetIndexarg) {
		this.mContext = context;
		this.zoomimgs = zoomimgsarg;
		this.currtentIndex = currnetIndexarg;
		// Must follow the field assignments, since building the pager reads zoomimgs and
		// currtentIndex.
		showPopupWind();
	}

	@SuppressLint("InlinedApi")
	public void showPopupWind() {
		View mContent = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_popupwindow, null);

		mViewPager = (ViewPager) mContent.findViewById(R.id.scale_img_viewgaer);
		mAdapter = new ScaleViewPagerAdapter(mContext, zoomimgs);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(currtentIndex);
		setContentView(mContent);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);

		ImageView closeImg = (ImageView) mContent.findViewById(R.id.close_img);
		closeImg.setOnClickListener(this);

		mContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowing()) {
					dismiss();
				}
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int position, float arg1, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// Uses the selected page's image view height as measured at this moment, which is
				// 0 if that view has not been laid out yet.
				for (int i = 0; i < zoomimgs.size(); i++) {
					setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
					setHeight(zoomimgs.get(position).getHeight());
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the close image is registered with this listener, so only its id leads to dismissal
		// here.
		if (v.getId() == R.id.close_img) {
			dismiss();
		}

	}

}
