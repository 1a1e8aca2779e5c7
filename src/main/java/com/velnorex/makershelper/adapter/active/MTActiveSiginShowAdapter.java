/*
 * RecyclerView adapter that lists the participants of an activity. Each item shows a name, a
 * circular avatar and an indicator image visible only for status 1. setUserIcon loads the avatar
 * with Glide and rounds it, using a placeholder chosen by sex. A tap on an item is passed to the
 * listener set through setRecyclerViewOnItemClickListener, together with the position from bind
 * time.
 */
package com.velnorex.makershelper.adapter.active;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.active.Participants;

import java.util.ArrayList;

/**
 * 描述：活动报名展示
 */
public class MTActiveSiginShowAdapter extends RecyclerView.Adapter<MTActiveSiginShowAdapter.ViewHolder>{

    //item点击
    public interface RecyclerViewOnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view , int postion);
    }

    public RecyclerViewOnItemClickListener mRecyclerViewOnItemClickListener;

    public boolean  isShow = false;

    /**
     * Must be set before items are tapped, because the item click handler calls the listener with
     * no null check.
     */
    public void setRecyclerViewOnItemClickListener(RecyclerViewOnItemClickListener RecyclerViewOnItemClickListener) {
        this.mRecyclerViewOnItemClickListener = RecyclerViewOnItemClickListener;
    }

    /**
     * The empty list in the initializer is replaced by the constructor's argument and read by
     * reference.
     */
    private ArrayList<Participants> participants = new ArrayList<>();
    private Context mContext;


    public MTActiveSiginShowAdapter(Context context, ArrayList<Participants> participants,boolean isShow) {
        this.participants = participants;
        this.mContext = context;
        this.isShow = isShow;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent is passed only for layout params; false leaves attaching the item to
        // RecyclerView.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.active_list_show_item, parent, false);
        Log.e("hcc", "Parent is "+view.getParent());
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        final Participants participant = participants.get(position);

        // Only status 1 shows the is_inner image. Hiding it for every other value clears what a
        // reused holder showed before.
        if(participant.getStatus()==1){
            viewHolder.is_inner.setVisibility(View.VISIBLE);
        }else{
            viewHolder.is_inner.setVisibility(View.GONE);
        }

        viewHolder.orgName.setText(participant.getName());

        //头像显示为圆形，按性别设置默认图
        if(participant.getSex() == 2){
            // Sex value 2 passes the girl placeholder; every other value passes the man
            // placeholder on the next branch.
            setUserIcon(participant.getPhoto(), viewHolder.orgImg,R.drawable.sex_girl_icon);
        }else{
            setUserIcon(participant.getPhoto(), viewHolder.orgImg,R.drawable.sex_man_icon);
        }

        // The listener captures the position given to this bind and forwards it with the tapped
        // view.
        viewHolder.itemlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerViewOnItemClickListener.onItemClick(v, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return participants.size();
    }

    /**
     * 用glide异步加载圆形头像
     * @param photoStr
     * @param imageView
     * @param drawbleId 默认图
     */
    public void setUserIcon(String photoStr, final ImageView imageView, int drawbleId){
        // asBitmap makes Glide hand a Bitmap to the target. That bitmap is center-cropped and then
        // wrapped in a circular RoundedBitmapDrawable in setResource. The placeholder id is shown
        // while loading and is not rounded.
        Glide.with(mContext).load(photoStr).asBitmap().centerCrop().placeholder(drawbleId).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                imageView.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    /**
     * ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * Looks up the item's views once, so onBindViewHolder only writes to them.
         */
        public ViewHolder(View view){
            super(view);
            itemlayout=(RelativeLayout)view.findViewById(R.id.itemlayout);
            orgName=(TextView)view.findViewById(R.id.org_name);
            orgImg=(ImageView)view.findViewById(R.id.org_img);
            is_inner=(ImageView)view.findViewById(R.id.is_inner);
        }
        private RelativeLayout itemlayout;
        private TextView orgName;
        private ImageView orgImg;
        private ImageView is_inner;
    }
}
