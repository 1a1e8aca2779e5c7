/*
 * Lists image template groups, each row showing a group name above a grid of its images, and
 * reports a tapped image to a DataListener. getView reuses rows through a tagged ViewHolder and
 * gives each grid a new TempletImgsAdapter over the group's image array. The grid's click handler
 * passes the group id together with the image at the tapped position.
 */
package com.velnorex.makershelper.adapter.active;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.active.ImgsModel;

import java.util.List;

public class TempletAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private List<ImgsModel> templetModel;
    private DataListener dataListener;

    public TempletAdapter(Context context, List<ImgsModel> ImgsModel, DataListener dataListener) {
        this.context = context;
        this.templetModel = ImgsModel;
        mInflater = LayoutInflater.from(context);
        this.dataListener = dataListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return templetModel == null ? 0 : templetModel.size();
    }

    @Override
    public Object getItem(int i) {
        return templetModel.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids.
        return i;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_templet_imgs, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ImgsModel imgs = templetModel.get(position);
        viewHolder.tv_type.setText(imgs.getName());
        // A new grid adapter on every bind replaces the one left from whatever group this recycled
        // view showed before.
        viewHolder.ll_imgs.setAdapter(new TempletImgsAdapter(context, imgs.getImg()));
        viewHolder.ll_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener is optional; taps are ignored when it is null.
                if (dataListener != null) {
                    dataListener.getImgUrl(imgs.getId(), imgs.getImg()[i]);
                }
            }
        });
        return convertView;
    }


    static class ViewHolder {
        public GridView ll_imgs;
        public TextView tv_type;
        public LinearLayout rl_item;

        public ViewHolder(View view) {
            ll_imgs = (GridView) view.findViewById(R.id.ll_imgs);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            rl_item = (LinearLayout) view.findViewById(R.id.rl_item);

        }
    }

    /**
     * Receives the group id and the image string at the tapped grid position.
     */
    public interface DataListener {
        void getImgUrl(int id, String imgUrl);
    }

}
