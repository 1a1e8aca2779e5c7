/*
 * Binds a user's addresses into rows showing name, mobile number, region plus street address, and
 * a default marker, and wires three row actions. Setting the default and deleting are handed to
 * the AddrListener given to the constructor, deletion only after the user confirms in a
 * CustomDialogSecond. Editing starts AddUserAddrActivity directly with the model in the intent
 * extras. The adapter reads userAddrModels but never changes it, so updating the list and
 * refreshing stay with the caller.
 */
package com.velnorex.makershelper.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.securitycenter.AddUserAddrActivity;
import com.velnorex.makershelper.entity.UserAddrModel;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomDialogSecond;

import java.util.List;

/**
 * 用户地址列表Adapter
 */
public class UserAddrAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<UserAddrModel> userAddrModels;
    /**
     * May be null; both delegated actions check it and then do nothing on tap.
     */
    private AddrListener addrListener;

    public UserAddrAdapter(Context context, List<UserAddrModel> userAddrModels, AddrListener addrListener) {
        this.context = context;
        this.addrListener = addrListener;
        this.mInflater = LayoutInflater.from(context);
        this.userAddrModels = userAddrModels;
    }

    @Override
    public int getCount() {
        return userAddrModels.size();
    }

    @Override
    public Object getItem(int position) {
        return userAddrModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_user_addr, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //1代表默认地址
        if (1 == userAddrModels.get(position).getIsDefault()) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_addr_select);
            // The icon is placed at the left, sized to its intrinsic bounds.
            viewHolder.tv_seting_addr.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            viewHolder.tv_seting_addr.setTextColor(ContextCompat.getColorStateList(context, R.color.detail_red_buy));
        } else {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_addr_unselect);
            viewHolder.tv_seting_addr.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            viewHolder.tv_seting_addr.setTextColor(ContextCompat.getColorStateList(context, R.color.title_color));
        }


        viewHolder.tv_uname.setText(userAddrModels.get(position).getRealName());
        // The mobile number is passed through Utils.miXian before display rather than shown as
        // stored.
        viewHolder.tv_tel.setText(Utils.miXian(userAddrModels.get(position).getMobile()));
        // Region and street are joined with two spaces; a null part would appear as the text
        // "null" through string concatenation.
        viewHolder.tv_detail_addr.setText(userAddrModels.get(position).getRegionName() + "  " + userAddrModels.get(position).getAddress());

        viewHolder.tv_seting_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addrListener != null) {
                    // The model is fetched at click time from the captured position, so it is
                    // whatever the list holds at that index when tapped.
                    addrListener.setDefaultAddrAction(userAddrModels.get(position));
                }

            }
        });
        //编辑地址
        viewHolder.tv_edit_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The cast requires each UserAddrModel to implement Parcelable, otherwise tapping
                // edit throws ClassCastException; the model travels under the key "addrModels".
                bundle.putParcelable("addrModels", (Parcelable) userAddrModels.get(position));
                Intent intent = new Intent(context, AddUserAddrActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        //删除地址
        viewHolder.tv_del_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog(userAddrModels.get(position));

            }
        });

        return convertView;
    }

    /**
     * Builds and shows a confirmation dialog for one address; only the positive button acts,
     * passing the model's shipAddressId to delAddrAction, while the negative handler is empty.
     */
    private void mdialog(final UserAddrModel model) {
        CustomDialogSecond mCustomDialog = new CustomDialogSecond.Builder(context)
                .setTitle("提示")
                .setMessage("确定要删除该地址吗")
                .setTitleColor(R.color.red_d00251)
                .setBtnColor(R.color.white)
                .setPositiveButton(R.string.tv_del, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (addrListener != null) {
                            addrListener.delAddrAction(model.getShipAddressId());
                        }
                    }
                })
                .setNegativeButton(R.string.tv_revoke, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        mCustomDialog.show();
    }

    /**
     * Holds the six child views found once when a row is inflated; getView gets it back from the
     * view tag.
     */
    static class ViewHolder {
        public TextView tv_uname;
        public TextView tv_tel;
        public TextView tv_detail_addr;
        public TextView tv_seting_addr;
        public TextView tv_edit_addr;
        public TextView tv_del_addr;


        public ViewHolder(View view) {
            tv_uname = (TextView) view.findViewById(R.id.tv_uname);
            tv_tel = (TextView) view.findViewById(R.id.tv_tel);
            tv_detail_addr = (TextView) view.findViewById(R.id.tv_detail_addr);
            tv_seting_addr = (TextView) view.findViewById(R.id.tv_seting_addr);
            tv_edit_addr = (TextView) view.findViewById(R.id.tv_edit_addr);
            tv_del_addr = (TextView) view.findViewById(R.id.tv_del_addr);
        }
    }


    /**
     * Implemented by the caller: setDefaultAddrAction receives the whole tapped model,
     * delAddrAction only its shipAddressId and only after confirmation.
     */
    public interface AddrListener {
        public void setDefaultAddrAction(UserAddrModel model);
        public void delAddrAction(String shipAddressId);
    }
}
