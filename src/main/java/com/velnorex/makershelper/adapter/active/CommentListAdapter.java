/*
 * Binds a list of comment models to ListView rows. Each row shows a time, a name, content with
 * emoji converted, an avatar and an optional nested list of replies. getView reuses rows through a
 * ViewHolder kept as the view's tag, then rebinds every field and listener for the current
 * position. Reply taps go to the CommListener passed to the constructor. Taps on the name, or on
 * the footer that counts remaining replies, start other activities and pass the ids in a Bundle.
 */
package com.velnorex.makershelper.adapter.active;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.active.ActiveCommDetailActivity;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.entity.active.CommentListModel;
import com.pwx.mymoji.FaceConversionUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<CommentListModel> commentListModels;

    /**
     * May be null; the reply click handler checks for null, so in that case reply taps do nothing.
     */
    private CommListener commListener;

    public CommentListAdapter(Context context, List<CommentListModel> commentListModels, CommListener commListener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.commentListModels = commentListModels;
        this.commListener = commListener;
    }

    /**
     * Implemented by the host to start a reply to the comment whose id is passed in.
     */
    public interface CommListener {
        public void reply(int commentId);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows, so getView is not asked for rows in
        // either case.
        return commentListModels == null || commentListModels.size() == 0 ? 0 : commentListModels.size();
    }

    @Override
    public Object getItem(int position) {
        return commentListModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed ahead
        // of a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means there is no recycled row to reuse. The row is inflated and its
        // child views are cached in a ViewHolder tag, so a later reuse skips the findViewById
        // lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_comment, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CommentListModel model = commentListModels.get(position);

        viewHolder.comm_publish_time.setText(model.getCreateTime());
        viewHolder.user_realname.setText(model.getName());

        // FaceConversionUtil turns the raw content into a SpannableString, so emoji codes in the
        // text appear as images.
        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, model.getContent());

        viewHolder.comm_content.setText(spannableString);

        // A null or empty photo URL falls back to a default drawable chosen by sex instead of a
        // network load.
        if (model.getPhoto() != null && !"".equals(model.getPhoto())) {
            Picasso.with(context).load(model.getPhoto()).into(viewHolder.civ_user_icon);
        } else {
            // A recycled row may still have a Picasso load running that was started for an earlier
            // comment. Cancelling it stops that image from landing later on top of the default
            // icon.
            Picasso.with(context).cancelRequest(viewHolder.civ_user_icon);
            // Only sex value 2 picks the female default; any other value, including 0, picks the
            // male default.
            if (2 == model.getSex()) {
                viewHolder.civ_user_icon.setImageResource(R.drawable.icon_female_deafult);
            } else {
                viewHolder.civ_user_icon.setImageResource(R.drawable.icon_male_deafult);
            }
        }
        // The nested reply block appears only when the comment has at least one reply. Otherwise
        // the block is hidden, which also clears whatever a recycled row showed before.
        if (model.getRevertVoList() != null && model.getRevertVoList().size() > 0) {
            viewHolder.ll_child_comm.setVisibility(View.VISIBLE);
            // A new child adapter is built on every bind, wrapping this comment's reply list.
            CommentChildListAdapter commentChildListAdapter = new CommentChildListAdapter(context, model.getRevertVoList());
            int revertCount = model.getRevertCount();
            // A positive revertCount shows the footer with that number; for example, 5 gives
            // "剩余5条,查看全部". Tapping the footer opens ActiveCommDetailActivity with the comment id
            // under the key "commId".
            if (revertCount > 0) {
                viewHolder.foot_item.setVisibility(View.VISIBLE);
                viewHolder.foot_item.setText("剩余" + model.getRevertCount() + "条,查看全部");
                viewHolder.foot_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转评论详情
                        Intent intent = new Intent(context, ActiveCommDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("commId", model.getCommentId());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            } else {
                // Hiding the footer here stops a recycled row from keeping the footer and listener
                // of a previous comment.
                viewHolder.foot_item.setVisibility(View.GONE);
            }
            // The child list gets its adapter only after the footer state is settled, and only
            // inside the branch where replies exist.
            viewHolder.comment_child_list.setAdapter(commentChildListAdapter);
        } else {
            viewHolder.ll_child_comm.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so they capture this position's model and replace
        // those left on a recycled row.
        viewHolder.comm_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commListener != null) {
                    commListener.reply(model.getCommentId());
                }
            }
        });
        viewHolder.user_realname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The commenter's uid goes under the key "hisUid" for UserDetailInfoActivity.
                bundle.putInt("hisUid", model.getUid());
                Intent intent = new Intent(context, UserDetailInfoActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    static class ViewHolder {
        public TextView comm_content;
        public ImageView comm_reply;
        public TextView comm_publish_time;
        public TextView user_realname;
        public ImageView civ_user_icon;
        public ListView comment_child_list;
        public TextView foot_item;
        public LinearLayout ll_child_comm;

        public ViewHolder(View view) {
            comm_content = (TextView) view.findViewById(R.id.comm_content);
            comm_reply = (ImageView) view.findViewById(R.id.comm_reply);
            comm_publish_time = (TextView) view.findViewById(R.id.comm_publish_time);
            user_realname = (TextView) view.findViewById(R.id.user_realname);
            civ_user_icon = (ImageView) view.findViewById(R.id.civ_user_icon);
            comment_child_list = (ListView) view.findViewById(R.id.comment_child_list);
            foot_item = (TextView) view.findViewById(R.id.foot_item);
            ll_child_comm = (LinearLayout) view.findViewById(R.id.ll_child_comm);
        }
    }


}
