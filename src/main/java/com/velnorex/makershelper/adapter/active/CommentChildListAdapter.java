/*
 * Supplies rows for replies under a comment. Each row is one text line: the replier's name, a
 * colon, then the reply content, with emoji expressions turned into images by FaceConversionUtil.
 * getView stores the current reply in the reverVoList field before calling initStr, which reads
 * that field. initStr builds a clickable name span that opens the user detail screen for the
 * author's uid, so the field must be set first. LinkMovementMethod on the text view makes the span
 * react to taps.
 */
package com.velnorex.makershelper.adapter.active;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.entity.active.ReverVoList;
import com.pwx.mymoji.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentChildListAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater mInflater;

    private List<ReverVoList> comm;
    /**
     * Reply being bound, shared by getView and initStr and overwritten on every bind.
     */
    private ReverVoList reverVoList;

    /**
     * Scratch list reused by initStr to hold the colon it finds; cleared on each call.
     */
    List<String> flag;


    public CommentChildListAdapter(Context context, List<ReverVoList> comm) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.comm = comm;
        flag = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getView never indexes a missing list.
        return null != comm && comm.size() > 0 ? comm.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return comm.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_comment_child, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        reverVoList = comm.get(position);
        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
                context, reverVoList.getContent());
        // ":" is appended before initStr runs, so the text always holds a colon and the span ends
        // at the name.
        viewHolder.comm_content.setText(initStr(reverVoList.getName() + ":").
                append(spannableString));
        viewHolder.comm_content.setMovementMethod(LinkMovementMethod.getInstance());
        return convertView;
    }

    /**
     * Makes the text up to the first colon, ASCII or full-width, clickable. For example, "Ann:"
     * gives index 3 and a span over "Ann". A name "A：B" gives index 1, because the full-width
     * colon comes first. Text with no colon would leave flag empty, and flag.get(0) would throw.
     */
    private SpannableStringBuilder initStr(String s) {
        int index = 0;
        if (flag != null) {
            flag.clear();
            if (s.contains(":") || s.contains("：")) {
                char[] c = s.toCharArray();
                for (char sr : c) {
                    if (sr == ':') {
                        flag.add(":");
                        break;
                    }
                    if (sr == '：') {
                        flag.add("：");
                        break;
                    }
                }
            }
            index = s.indexOf(flag.get(0));
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        // the comment being bound now, so the click opens this commenter's profile
        final ReverVoList item = reverVoList;
        // A tap opens UserDetailInfoActivity with the author's uid under the key hisUid.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putInt("hisUid", item.getUid());
                Intent intent = new Intent(context, UserDetailInfoActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#01abe6"));
                ds.setUnderlineText(false);
            }
        };

        // The exclusive end stops the span from spreading over text appended after it, so the
        // reply content added in getView stays unclickable.
        builder.setSpan(clickableSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Holds the single text view of a reply row.
     */
    static class ViewHolder {
        public TextView comm_content;

        public ViewHolder(View view) {
            comm_content = (TextView) view.findViewById(R.id.comm_content);
        }
    }

}
