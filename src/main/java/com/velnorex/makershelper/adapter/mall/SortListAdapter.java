/*
 * Binds a two-level category list: groups are SortModel entries and children come from each
 * group's child list. The constructor inserts a fixed "hot" group at index 0 of the caller's own
 * list, so that list grows by one for each adapter built on it. getGroupView relies on this group
 * in two ways: position 0 hides the divider line, and the icon value "hot" picks a local drawable
 * instead of a Picasso load. IDs are plain positions.
 */
package com.velnorex.makershelper.adapter.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.mall.SortChailModel;
import com.velnorex.makershelper.entity.mall.SortModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SortListAdapter extends BaseExpandableListAdapter {

    private List<SortModel> sortModels;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * list must be non-null and modifiable, since add is called on it here.
     */
    public SortListAdapter(Context context, List<SortModel> list) {
        this.mContext = context;
        sortModels = list;
        mInflater = LayoutInflater.from(mContext);
        // Placed first so it is shown at the top; its icon field "hot" is the marker checked in
        // getGroupView.
        list.add(0,new SortModel("热门推荐","hot"));
    }

    @Override
    public int getGroupCount() {
        //number of parents
        return sortModels !=null ? sortModels.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // number of children
        return sortModels.get(groupPosition).getChildList() !=null ?
                sortModels.get(groupPosition).getChildList().size():0;
    }

    @Override
    public SortModel getGroup(int groupPosition) {

        return sortModels.get(groupPosition);
    }

    @Override
    public SortChailModel getChild(int groupPosition, int childPosition) {
        return sortModels.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_sorting_parent,null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        }else{
            groupHolder = (GroupHolder)convertView.getTag();
        }
        // Group 0 is the inserted "hot" group and is drawn without a divider line.
        if (groupPosition == 0) {
            groupHolder.line.setVisibility(View.GONE);
        } else {
            groupHolder.line.setVisibility(View.VISIBLE);
        }

        groupHolder.tv_parent.setText(getGroup(groupPosition).getName());
        final String url = getGroup(groupPosition).getIcon();
        // Matches the marker set in the constructor. A null or empty icon loads nothing, so a
        // recycled view keeps the icon of the group it showed before.
        if ("hot".equals(url)) {
            groupHolder.tv_icon.setImageResource(R.drawable.icon_sort_hot);
        } else if (url != null && !"".equals(url)) {
            Picasso.with(mContext).load(url).into(groupHolder.tv_icon);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChaildHolder chaildHolder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_sorting_chaild,null);
            chaildHolder = new ChaildHolder(convertView);
            convertView.setTag(chaildHolder);
        }else{
            chaildHolder = (ChaildHolder)convertView.getTag();
        }
        chaildHolder.tv_chaild.setText(getChild(groupPosition,childPosition).getName());
        // Child icons always go through Picasso, with no check for an empty URL.
        Picasso.with(mContext).load(getChild(groupPosition,childPosition).getIcon()).into(chaildHolder.tv_icon);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected.
        return true;
    }

    /**
     * Caches the name and icon views of a child row.
     */
    class ChaildHolder{
        public TextView tv_chaild;
        private ImageView tv_icon;

        public ChaildHolder(View v){
            tv_chaild = (TextView) v.findViewById(R.id.tv_chaild);
            tv_icon = (ImageView) v.findViewById(R.id.tv_icon);
        }
    }

    /**
     * Caches a group row's name, icon and divider line; the divider is toggled on each bind.
     */
    class GroupHolder{
        TextView tv_parent;
        ImageView tv_icon;
        View line;
        public GroupHolder(View v){
            tv_parent = (TextView) v.findViewById(R.id.tv_parent);
            tv_icon = (ImageView)v.findViewById(R.id.tv_icon);
            line = v.findViewById(R.id.line);
        }
    }
}
