/*
 * Shows the ticket for one activity whose id arrives in the "active_aid" extra. onCreate binds
 * views, attaches click handlers and then requests ticket info. On success the response is kept in
 * ticketModel, and updateView fills the labels, the cover image and a QR code built from the
 * encrypted ticket JSON. Clicks on the tip and the title act only once ticketModel is set. An
 * EventBus "ticket_check" message, received between register in onCreate and unregister in
 * onDestroy, hides the QR panel and shows the second panel.
 */
package com.velnorex.makershelper.activity.active;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.entity.active.Model;
import com.velnorex.makershelper.entity.active.QrModel;
import com.velnorex.makershelper.entity.active.TicketModel;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.mview.GlideRoundTransform;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.aes.MTAES;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 门票页
 */
public class TicketActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_title;
	private TextView ticket_tip;
	private LinearLayout ll_qr, ll_qr2;
	private ImageView act_cover;
	private TextView tv_ticket_title, publish_time;// 参加的活动名称

	private TextView ac_start_time;
	private TextView ac_enjoin_time;
	private TextView ac_addr;
	private TextView ac_cost;
	private ImageView img_qr_code;
	/**
	 * Activity id from the "active_aid" extra; it stays 0 if the intent has no extras, and it is
	 * sent as the "aid" parameter and inside the QR payload.
	 */
	private int aid;

	/**
	 * Last successful ticket response; it is null until loadData succeeds, which is why onClick
	 * checks it before opening the dialog or the detail page.
	 */
	private TicketModel ticketModel;
	private LinearLayout ll_ac_title;

	private List<String> flag = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket);
		// Registering here pairs with unregister in onDestroy, so the bus does not keep delivering
		// to this activity after it is gone.
		EventBus.getDefault().register(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			aid = bundle.getInt("active_aid");
		}
		// Views must be looked up before listeners are attached and before the request callback
		// lets updateView write to them.
		initView();
		initListenser();
		loadData();
	}

	private void loadData() {
		showProgressDialog();
		// The shared parameter map is cleared first so keys left by another request are not sent
		// with this one.
		Constant.map.clear();
		Constant.map.put("aid", "" + aid);
		ActiveHttpManager.getInstance().getTicketInfo(Constant.map, new BaseHttpManager.OnRequestLinstener<TicketModel>() {
			@Override
			public void onRequestFail(String msg) {
				dismissProgressDialog();
			}

			@Override
			public void onRequestSuccess(TicketModel data) {
				// Both callbacks dismiss the progress dialog; a failure leaves the screen unfilled
				// and shows no message.
				dismissProgressDialog();
				if (data != null) {
					ticketModel = data;
					updateView(data);
				}
			}
		});
	}

	private void updateView(TicketModel data) {
		tv_ticket_title.setText(data.getName());
		publish_time.setText(data.getIssueTime());
		ac_start_time.setText(data.getStartTime());
		ac_enjoin_time.setText(data.getEndTime());
		ac_addr.setText(data.getPlace());
		// Type 0 shows the free label and type 1 shows the entry fee after a currency prefix; any
		// other type leaves the cost label unchanged.
		if (data.getType() == 0) {
			ac_cost.setText(R.string.free);
		} else if (data.getType() == 1) {
			ac_cost.setText("众筹￥ " + data.getEntryFee());
		}
		// A null or empty picture URL falls back to the default drawable instead of asking Glide
		// to load nothing.
		if (data.getBigPic() != null && !"".equals(data.getBigPic())) {
			Glide.with(mContext).load(data.getBigPic()).transform(new BitmapTransformation[] { new GlideRoundTransform(mContext, 50) }).into(act_cover);
		} else {
			act_cover.setImageResource(R.drawable.default_bg_icon);
		}
		// Ticket status 1 swaps the QR panel for the second panel, the same switch the
		// "ticket_check" event makes.
		if (1 == data.getTicketStatus()) {
			ll_qr.setVisibility(View.GONE);
			ll_qr2.setVisibility(View.VISIBLE);
		}

		int uid = VelnoRexPre.getPref(this, "uid", -1);

		// The QR payload combines the activity id, the stored user id (-1 when none is saved) and
		// the ticket value, wrapped in a QrModel and serialized to JSON.
		Model model = new Model();
		model.setAid(aid);
		model.setUid(uid);
		model.setTicket(data.getTicket());

		QrModel qrModel = new QrModel();
		qrModel.setACT(model);
		Gson gson = new Gson();
		gson.toJson(qrModel);

		// The QR code carries the AES-encrypted JSON of the ticket
		MTAES mAes = new MTAES();
		String qrStr = gson.toJson(qrModel);
		byte[] mBytes = null;
		try {
			mBytes = qrStr.getBytes("UTF8");
		} catch (Exception e) {
		}
		// The encrypted string, not the raw JSON, is what gets drawn, so a scanner has to use the
		// same MTAES scheme to read it.
		String enString = mAes.encrypt(mBytes);

		try {
			// If QR encoding throws, the stack trace is printed and the image view keeps whatever
			// it showed before.
			img_qr_code.setImageBitmap(Utils.createQRCode(enString));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		ll_qr2 = (LinearLayout) findViewById(R.id.ll_qr2);
		ll_qr = (LinearLayout) findViewById(R.id.ll_qr);
		act_cover = (ImageView) findViewById(R.id.act_cover);
		ll_ac_title = (LinearLayout) findViewById(R.id.ll_ac_title);
		tv_ticket_title = (TextView) findViewById(R.id.tv_ticket_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ticket_tip = (TextView) findViewById(R.id.ticket_tip);

		ac_start_time = (TextView) findViewById(R.id.ac_start_time);
		ac_enjoin_time = (TextView) findViewById(R.id.ac_enjoin_time);
		ac_addr = (TextView) findViewById(R.id.ac_addr);
		ac_cost = (TextView) findViewById(R.id.ac_cost);
		img_qr_code = (ImageView) findViewById(R.id.img_qr_code);
		publish_time = (TextView) findViewById(R.id.publish_time);

		tv_title.setText("门票");
	}

	private void initListenser() {
		ticket_tip.setOnClickListener(this);
		ll_ac_title.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	private void goActDetail() {
		// Status 2 blocks opening the activity detail and shows a toast instead; any other status
		// passes aid on under the same "active_aid" key this screen reads.
		if (ticketModel.getTicketStatus() != 2) {
			Bundle bundle = new Bundle();
			bundle.putInt("active_aid", aid);
			gotoActivity(MTActiveIndexActivity.class, bundle);
		} else {
			CustomToast.makeText(mContext, "该活动已取消");
		}
	}

	private void ticketInfoDialog(TicketModel data) {
		String feeExplain = data.getFeeExplain();
		// A null or empty fee explanation is replaced with a fixed placeholder, so the dialog
		// never shows a blank message.
		if (feeExplain == null || "".equals(feeExplain)) {
			feeExplain = "暂无说明";
		}
		new CustomDialogSecond.Builder(this).setTitle("提示").setMessage(feeExplain).setTitleColor(R.color.red_d00251).setBtnColor(R.color.white)
				.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ticket_tip:
			if (ticketModel != null) {
				ticketInfoDialog(ticketModel);
			}
			break;
		case R.id.ll_ac_title:
			if (ticketModel != null) {
				goActDetail();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this on the main thread for every MyEvent; only the "ticket_check" message is
	 * acted on, and it reveals the second panel without reloading data.
	 */
	public void onEventMainThread(MyEvent event) {
		if ("ticket_check".equals(event.getMsg())) {
			ll_qr.setVisibility(View.GONE);
			ll_qr2.setVisibility(View.VISIBLE);
		}
	}
}
