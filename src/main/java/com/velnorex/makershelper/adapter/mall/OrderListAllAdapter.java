/*
 * Renders a list of mall orders, one row per order, with product data, a payment summary chosen by
 * order type, and buttons chosen by order status. getView binds each row and attaches listeners
 * that act on the order captured at bind time. Cancel and delete first ask for confirmation, then
 * call OrdersHttpManager; on success they change the order or the shared list and call
 * notifyDataSetChanged. Pay is handed to the IGoPayListener given to the constructor, and tracking
 * opens WebViewActivity. The attribute tag strip is built in a pre-draw callback because it needs
 * the measured width of its container.
 */
package com.velnorex.makershelper.adapter.mall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.entity.mall.OrderListAttr;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.OrdersHttpManager;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomDialog;
import com.velnorex.makershelper.widget.CustomToast;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Binds one order per row. Every button's listener captures the order of the row being bound, so
 * listeners are set again on each bind of a recycled view.
 */
public class OrderListAllAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private List<OrderListAttr> orderListAttrs;
    /**
     * May be null; the pay button then does nothing.
     */
    private IGoPayListener iGoPayListener;

    /**
     * Implemented by the screen that owns the list; it receives the order whose pay button was
     * tapped.
     */
    public interface IGoPayListener {
        void goPay(OrderListAttr orderListAttr);
    }

    /**
     * Stores the caller's list itself, so removals made after a delete are seen by the caller too.
     */
    public OrderListAllAdapter(Context context, List<OrderListAttr> orderListAttrs,
                               IGoPayListener iGoPayListener) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.orderListAttrs = orderListAttrs;
        this.iGoPayListener = iGoPayListener;

    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of an exception.
        return orderListAttrs != null ? orderListAttrs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return orderListAttrs != null ? orderListAttrs.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_order_all, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so every click listener below can capture this row's order.
        final OrderListAttr order = orderListAttrs.get(position);
        int orderType = order.getOrderType();
        int orderStatus = order.getOrderStatus();
        // Pixel size handed to Utils.getSizeSpanSpToPx, together with the "￥" and "." markers, to
        // build the sized price text.
        int largeSize = context.getResources()
                .getDimensionPixelSize(R.dimen.tv_size_18);
        // Only types 1 and 2 set tv_order_firstpay_atr; any other type leaves the text from the
        // row's previous bind.
        switch (orderType) {
            case 1:
                // 分期
                String isFirstPay = context.getString(R.string.price_first_pay, orderListAttrs.get(position).getStageInfo().getFirstPayAmount(),
                        orderListAttrs.get(position).getStageInfo().getMonthPayAmount(), orderListAttrs.get(position).getStageInfo().getStageNum());
                SpannableString ssfirstPay = Utils.getSizeSpanSpToPx(context, isFirstPay, "￥", ".", largeSize);
                holder.tv_order_firstpay_atr.setText(ssfirstPay);
                break;
            case 2:
                // 全款
                String isAllPay = context.getString(R.string.price_pay_all, orderListAttrs.get(position).getProductSkuPrice());
                SpannableString ssallPay = Utils.getSizeSpanSpToPx(context, isAllPay, "￥", ".", largeSize);
                holder.tv_order_firstpay_atr.setText(ssallPay);
                break;
        }

        // Each listed status sets all four visibilities so that a recycled row loses the buttons
        // of its previous order. The default case only clears the status text and leaves
        // visibilities as they were.
        switch (orderStatus) {
            case OrderListAttr.STATUS_WAIT_PAY:
                holder.bt_flow_del.setVisibility(View.GONE);
                holder.bt_flow_order.setVisibility(View.GONE);
                holder.iv_order_del.setVisibility(View.GONE);
                holder.rl_action_pay.setVisibility(View.VISIBLE);
                // Only the wait-pay case writes the close-time text, built with
                // Utils.formatString2.
                holder.tv_limit_time.setText(Utils.formatString2("剩余: " + orderListAttrs.get(position).getCloseTimeStr(), ":"));
                holder.tv_order_status.setText("待支付");
                break;
            case OrderListAttr.STATUS_WAIT_PRODUCT:
                holder.bt_flow_del.setVisibility(View.VISIBLE);
                holder.bt_flow_order.setVisibility(View.VISIBLE);
                holder.iv_order_del.setVisibility(View.GONE);
                holder.rl_action_pay.setVisibility(View.GONE);
                holder.tv_order_status.setText("待收货");
                break;
            case OrderListAttr.STATUS_REPAYING:
                holder.bt_flow_del.setVisibility(View.VISIBLE);
                holder.bt_flow_order.setVisibility(View.GONE);
                holder.iv_order_del.setVisibility(View.GONE);
                holder.rl_action_pay.setVisibility(View.GONE);
                holder.tv_order_status.setText("还款中");
                break;
            case OrderListAttr.STATUS_DONE:
                holder.bt_flow_del.setVisibility(View.VISIBLE);
                holder.bt_flow_order.setVisibility(View.GONE);
                holder.iv_order_del.setVisibility(View.GONE);
                holder.rl_action_pay.setVisibility(View.GONE);
                holder.tv_order_status.setText("已完成");
                break;
            case OrderListAttr.STATUS_TIMEOUT:
                holder.bt_flow_del.setVisibility(View.VISIBLE);
                holder.bt_flow_order.setVisibility(View.GONE);
                holder.iv_order_del.setVisibility(View.VISIBLE);
                holder.rl_action_pay.setVisibility(View.GONE);
                holder.tv_order_status.setText("超时关闭");
                break;
            case OrderListAttr.STATUS_CANCEL:
                holder.bt_flow_del.setVisibility(View.VISIBLE);
                holder.bt_flow_order.setVisibility(View.GONE);
                holder.iv_order_del.setVisibility(View.VISIBLE);
                holder.rl_action_pay.setVisibility(View.GONE);
                holder.tv_order_status.setText("已取消");
                break;
            default:
                holder.tv_order_status.setText("");
                break;
        }
        holder.bt_remove_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog("确认取消订单？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the positive button of the dialog is pressed.
                        OrdersHttpManager.getInstance().cancelOrder(order.getOrderId(),
                                new BaseHttpManager.OnRequestLinstener<Object>() {
                            @Override
                            public void onRequestFail(String info) {
                                // On failure the order and the list stay unchanged and only the
                                // server message is shown.
                                CustomToast.makeText(context, info);
                            }

                            @Override
                            public void onRequestSuccess(Object response) {
                                // On success the order takes status 12 and the list redraws, so
                                // its row shows the status 12 branch on every later bind.
                                order.setOrderStatus(OrderListAttr.STATUS_CANCEL);
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        });
        holder.iv_order_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog("确认删除订单？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The success handler removes the order by object, not by position, so the
                        // right row goes even if positions have shifted since the bind.
                        OrdersHttpManager.getInstance().deleteOrder(order.getOrderId(),
                                new BaseHttpManager.OnRequestLinstener<Object>() {
                            @Override
                            public void onRequestFail(String info) {
                                CustomToast.makeText(context, info);
                            }

                            @Override
                            public void onRequestSuccess(Object response) {
                                // Removes the order captured when this row was bound, then
                                // refreshes the whole list.
                                orderListAttrs.remove(order);
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        });
        // The adapter does no payment itself; it passes the captured order to the listener.
        holder.bt_go_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iGoPayListener != null) {
                    iGoPayListener.goPay(order);
                }
            }
        });
        holder.bt_flow_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("orderId", order.getOrderId());
                // The tracking URL is Constant.TRACK_RUL followed by the order id; the id is also
                // passed on its own under "orderId".
                bundle.putString("url", Constant.TRACK_RUL + String.valueOf(order.getOrderId()));
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // Must be non-null, since the pre-draw code reads strs.length.
        final String[] strs = orderListAttrs.get(position).getProSkuAttrList();
        // Before layout the container width is zero, so the tags are measured and added just
        // before the first draw.
        ViewTreeObserver vto = holder.ll_order_atr.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // Guards against a second run of the same listener; removing it first also means each
            // bind adds exactly one new listener.
            private boolean isFirst = true;
            @Override
            public boolean onPreDraw() {
                holder.ll_order_atr.getViewTreeObserver().removeOnPreDrawListener(this);
                if (isFirst) {
                    // Clears tags left by the previous bind of a recycled row.
                    holder.ll_order_atr.removeAllViews();
                    isFirst = false;
                    // Running total of the widths of tags placed so far, padding and right margin
                    // included.
                    int w3 = 0;
                    int ll_Width = holder.ll_order_atr.getWidth();
                    LogUtils.i("width- ------ = " + ll_Width);
                    for (int i = 0; i < strs.length; i++) {
                        TextView tv = new TextView(context);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 10, 10, 0);
                        tv.setPadding(10, 0, 10, 0);
                        tv.setTextColor(context.getResources().getColor(R.color.black_5f));
                        tv.setBackgroundResource(R.drawable.shape_gray_broder);
                        tv.setLayoutParams(lp);
                        tv.setText(strs[i]);
                        // 所添加标签的宽度
                        Paint paint = new Paint();
                        paint.setTextSize(tv.getTextSize());
                        float textWidth = paint.measureText(tv.getText().toString());
                        float motLeft = paint.measureText("...")+ tv.getPaddingLeft();
                        // Width of a "..." tag with padding and right margin. It is reserved at
                        // every step so the ellipsis tag always fits.
                        float motWidth = motLeft + tv.getPaddingRight() + ((LinearLayout.LayoutParams)tv.getLayoutParams()).rightMargin;

                        float paddingLeft = textWidth + tv.getPaddingLeft() ;
                        float paddingRith = paddingLeft + tv.getPaddingRight();
                        // Example with width 300, padding 10 each side, margin 10, "..." text 15
                        // (reserve 45), and tags of text width 80, 90, 100. Tag 1 gives 110, and
                        // 300 >= 155, so it is added. Tag 2 gives 230, and 300 >= 275, so it is
                        // added. Tag 3 gives 360, and 300 < 405, so a "..." tag is added instead
                        // and the loop stops.
                        w3 = (int) (paddingRith + ((LinearLayout.LayoutParams)tv.getLayoutParams()).rightMargin + w3);
                        if(ll_Width >= w3 + motWidth){
                            holder.ll_order_atr.addView(tv);
                        }else{
                            tv.setText("...");
                            holder.ll_order_atr.addView(tv);
                            break;
                        }
                    }
                }
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });

        holder.tv_product_name.setText(orderListAttrs.get(position).getProductName());
        holder.tv_order_time.setText(orderListAttrs.get(position).getOrderSubmitTime());
        // Loads the cover image scaled and centre-cropped to 75×75 pixels.
        Picasso.with(context).load(orderListAttrs.get(position).getProductCoverImage()).resize(75, 75).centerCrop().into(holder.iv_product_img);
        holder.tv_order_price.setText(context.getString(R.string.price, orderListAttrs.get(position).getProductSkuPrice()));
        return convertView;
    }

    /**
     * 提示确认对话框
     *
     * @param hintStr          提示语句
     * @param confirmListener
     */
    private void showConfirmDialog(String hintStr, DialogInterface.OnClickListener confirmListener) {
        // Only the positive button runs confirmListener; the negative button is given no listener.
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(hintStr);
        builder.setPositiveButton(R.string.confirm, confirmListener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Holds the row's views, looked up once per inflated row and reused on recycled binds.
     */
    class ViewHolder {
        TextView tv_product_name, tv_order_price, tv__order_atr, tv_order_status, tv_order_time, tv_order_firstpay_atr, tv_limit_time;
        TextView bt_remove_order, bt_go_pay, bt_flow_order;
        LinearLayout bt_flow_del, ll_order_atr;
        RelativeLayout rl_action_pay;
        ImageView iv_product_img, iv_order_del;

        ViewHolder(View view) {
            bt_go_pay = (TextView) view.findViewById(R.id.bt_go_pay);
            bt_remove_order = (TextView) view.findViewById(R.id.bt_remove_order);
            iv_product_img = (ImageView) view.findViewById(R.id.iv_product_img);
            tv__order_atr = (TextView) view.findViewById(R.id.tv_order_atr);
            tv_limit_time = (TextView) view.findViewById(R.id.tv_limit_time);
            tv_order_firstpay_atr = (TextView) view.findViewById(R.id.tv_order_firstpay_atr);
            tv_order_price = (TextView) view.findViewById(R.id.tv_order_price);
            tv_order_status = (TextView) view.findViewById(R.id.tv_order_status);
            tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
            tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
            bt_flow_del = (LinearLayout) view.findViewById(R.id.bt_flow_del);
            rl_action_pay = (RelativeLayout) view.findViewById(R.id.rl_action_pay);
            bt_flow_order = (TextView) view.findViewById(R.id.bt_flow_order);
            iv_order_del = (ImageView) view.findViewById(R.id.iv_order_del);
            ll_order_atr = (LinearLayout) view.findViewById(R.id.ll_order_atr);
        }
    }
}
