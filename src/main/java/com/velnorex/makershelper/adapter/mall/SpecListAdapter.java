/*
 * Shows one row per product attribute, each a tag layout of that attribute's values, and tracks
 * which value is chosen in every row. Per-row state is kept in parallel arrays indexed by row
 * position: the row's tag adapter, the chosen value name and the chosen value's sku id list. A tag
 * click records the choice, reports the joined names and redraws the other rows. Once every row
 * has a choice, it intersects the id lists and reports the single matching sku id. An optional map
 * of default value ids preselects values while rows are bound, and a delayed redraw pass follows.
 */
package com.velnorex.makershelper.adapter.mall;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.mall.SkuAttr;
import com.velnorex.makershelper.entity.mall.SkuAttrValue;
import com.velnorex.makershelper.widget.flowlayout.FlowLayout;
import com.velnorex.makershelper.widget.flowlayout.TagAdapter;
import com.velnorex.makershelper.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品规格选择相关
 */
public class SpecListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Attributes shown, one per row; the row position indexes every array below.
     */
    private List<SkuAttr> mSkuAttrList;
    /**
     * Id list of the value being applied. It is set only around notifyDataChanged calls on other
     * rows and reset to null afterwards, so tag views bound at other times see null.
     */
    private List<Integer> mSkuIdList;
    /**
     * Tag adapter of each row, filled as rows are bound; an entry stays null until its row's
     * getView has run.
     */
    private TagAdapter[] mAdapterArray;
    /**
     * Chosen value name per row, null where nothing is chosen; the entries are joined for
     * onCheckChange.
     */
    private String[] mSpecSelectedArray;
    private OnCheckChangeListener mOnCheckChangeListener;
    /**
     * Sku id list of the chosen value per row; a null entry means the row has no choice yet, which
     * keeps onCheckComplete from firing.
     */
    private List mSelectedIdListArray[];
    /**
     * Default value id keyed by the attribute id written as a string, e.g. key "12" for attribute
     * id 12.
     */
    private Map<String, Integer> mDefaultMap;
    /**
     * Default value chosen for each row, read by the delayed pass that redraws the other rows.
     */
    private SkuAttrValue mDefaultSelectedArray[];

    /**
     * Sizes every per-row array to the attribute count; with a null list the arrays stay null and
     * getCount reports 0.
     */
    public SpecListAdapter(Context context, List<SkuAttr> skuAttrList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSkuAttrList = skuAttrList;
        if (mSkuAttrList != null) {
            int size = mSkuAttrList.size();
            mAdapterArray = new TagAdapter[size];
            mSpecSelectedArray = new String[size];
            mSelectedIdListArray = new List[size];
            mDefaultSelectedArray = new SkuAttrValue[size];
        }
    }

    /**
     * Same as the two-argument form, plus the default value map used to preselect values.
     */
    public SpecListAdapter(Context context, List<SkuAttr> skuAttrList, Map<String, Integer> defaultSkuAttrValueMap) {
        this(context, skuAttrList);
        mDefaultMap = defaultSkuAttrValueMap;
    }

    public void setDefaultMap(Map<String, Integer> defaultMap) {
        this.mDefaultMap = defaultMap;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        mOnCheckChangeListener = onCheckChangeListener;
    }

    @Override
    public int getCount() {
        return mSkuAttrList != null ? mSkuAttrList.size() : 0;
    }

    /**
     * Returns the attribute at position, or the boxed Integer 0 when there is no list.
     */
    @Override
    public Object getItem(int position) {
        return mSkuAttrList != null ? mSkuAttrList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds the attribute name and a fresh tag adapter for its values, applies any default choice,
     * and installs the click handler that drives selection for this row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_spec_list, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.flowLayout = (TagFlowLayout) convertView.findViewById(R.id.flowlayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SkuAttr skuAttr = mSkuAttrList.get(position);
        String skuAttrName = skuAttr.getSkuAttrName();
        viewHolder.nameView.setText(skuAttrName);

        // 商品规格可以选值
        final List<SkuAttrValue> skuAttrValueList = skuAttr.getSkuAttrValueList();

        int skuAttrId = skuAttr.getSkuAttrId();

        // 绑定值并处理选中状态
        final ViewHolder itemHolder = viewHolder;
        // A new adapter is built on every bind; each tag view is inflated from item_spec_select
        // into this row's flow layout.
        final TagAdapter<SkuAttrValue> adapter = new TagAdapter<SkuAttrValue>(skuAttrValueList) {
            @Override
            public View getView(FlowLayout parent, int pos, SkuAttrValue skuAttrValue) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_spec_select, itemHolder.flowLayout, false);
                String skuAttrVal = skuAttrValue.getSkuAttrValue();
                tv.setText(skuAttrVal);

                skuAttrValue.getSkuIdList();
                // mSkuIdList is non-empty only while another row's choice is being applied; the
                // tag is then explicitly enabled.
                if (null != mSkuIdList && !mSkuIdList.isEmpty()) {
                    boolean contains = true;
                    if (!contains) {
                        boolean isRemove = removeSelected(pos);
                        if (isRemove) {
                            mSelectedIdListArray[position] = null;
                        }
                    }
                    tv.setEnabled(contains);
                }

                return tv;
            }
        };

        // Storing the adapter lets clicks in other rows redraw this row; a rebind replaces the
        // older adapter.
        mAdapterArray[position] = adapter;

        // setAdapter also makes the layout listen for data changes. Without defaults nothing is
        // preselected. The default branch is taken until the last row has been bound, and then
        // mDefaultMap is cleared.
        viewHolder.flowLayout.setAdapter(adapter, true);
        if (null != mDefaultMap) {
            // A missing entry becomes 0, which only matches a value whose id is 0.
            Integer defaultAttrValId = mDefaultMap.get(String.valueOf(skuAttrId));
            if (null == defaultAttrValId) {
                defaultAttrValId = 0;
            }
            int skuAttrValueSize = skuAttrValueList.size();
            // The first value whose id equals the default is selected and recorded as this row's
            // choice. For example, default 34 over value ids 33 and 34 selects index 1 and stores
            // that value's name and sku ids. mSkuIdList is only a temporary here and is cleared
            // before the loop exits.
            for (int i = 0; i < skuAttrValueSize; i++) {
                SkuAttrValue skuAttrValue = skuAttrValueList.get(i);
                if (defaultAttrValId == skuAttrValue.getSkuAttrValueId()) {
                    adapter.setSelectedList(new int[]{i});
                    mSkuIdList = skuAttrValue.getSkuIdList();
                    mDefaultSelectedArray[position] = skuAttrValue;
                    mSpecSelectedArray[position] = skuAttrValue.getSkuAttrValue();
                    mSelectedIdListArray[position] = mSkuIdList;
                    mSkuIdList = null;
                    break;
                }
            }
            // Only the last row's bind posts the follow-up pass, which runs after 200 ms on a
            // Handler of the current thread.
            if (position == getCount() - 1) {
                // 最后一个item加载完成进行相关的联动处理
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // For each row that got a default, its sku ids are put in mSkuIdList while
                        // every other row's adapter is told to redraw, and then cleared.
                        int itemSize = mDefaultSelectedArray.length;
                        for (int i = 0; i < itemSize; i++) {
                            SkuAttrValue skuAttrValue = mDefaultSelectedArray[i];
                            if (null != skuAttrValue) {
                                mSkuIdList = skuAttrValue.getSkuIdList();
                                for (int j = 0; j < mAdapterArray.length; j++) {
                                    if (j != i) {
                                        TagAdapter otherAdapter = mAdapterArray[j];
                                        otherAdapter.notifyDataChanged();
                                    }
                                }
                                mSkuIdList = null;
                            }
                        }
                    }
                }, 200);
                mDefaultMap = null;
            }
        }

        // The listener closes over this bind's adapter, value list and position, so a rebind
        // replaces it with one matching the new data.
        viewHolder.flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int pos, FlowLayout parent) {
                // Single choice: the row's previous selection is cleared before the tapped index
                // is selected.
                adapter.clearSelectedList();
                adapter.setSelected(pos);

                SkuAttrValue selectedAttrValue = skuAttrValueList.get(pos);
                mSkuIdList = selectedAttrValue.getSkuIdList();

                mSpecSelectedArray[position] = selectedAttrValue.getSkuAttrValue();
                // Recording the id list marks this row as chosen for the completeness check below.
                mSelectedIdListArray[position] = mSkuIdList;

                if (null != mOnCheckChangeListener) {
                    // The joined text has every row's name followed by two spaces, with an empty
                    // name for rows without a choice; "Red" and no size give "Red" plus four
                    // spaces.
                    StringBuilder sb = new StringBuilder();
                    String skuAttrVal = null;
                    String sp = "  ";
                    for (String specSelected : mSpecSelectedArray) {
                        skuAttrVal = (specSelected == null) ? "" : specSelected;
                        sb.append(skuAttrVal).append(sp);
                    }
                    mOnCheckChangeListener.onCheckChange(sb.toString());
                }

                // Rows not bound yet have no adapter and are skipped. The other
                // rows re-render while mSkuIdList holds this choice's ids.
                for (int i = 0; i < mAdapterArray.length; i++) {
                    if (i != position && null != mAdapterArray[i]) {
                        TagAdapter otherAdapter = mAdapterArray[i];
                        otherAdapter.notifyDataChanged();
                    }
                }

                // Cleared so later binds of other rows do not see this choice's ids.
                mSkuIdList = null;

                // Complete only when every row has recorded an id list.
                boolean checkComplete = true;
                for (List<Integer> skuIdList : mSelectedIdListArray) {
                    if (null == skuIdList) {
                        checkComplete = false;
                        break;
                    }
                }

                // -1 means the chosen lists do not narrow to exactly one id, and then
                // onCheckComplete is not called.
                if (checkComplete) {
                    int selectedId = getSelectedId();
                    if (null != mOnCheckChangeListener && -1 != selectedId) {
                        mOnCheckChangeListener.onCheckComplete(selectedId);
                    }
                }

                return true;
            }
        });

        return convertView;
    }

    /**
     * 选中的skuId
     */
    private int getSelectedId() {
        // Intersects the rows' id lists left to right and returns the one id left, or -1 when zero
        // or several remain; [1,2,3], [2,3] and [3,5] narrow to [3] and give 3.
        int skuId = -1;
        int length = mSelectedIdListArray.length;
        List sameIdList = mSelectedIdListArray[0];
        for (int i = 1; i < length; i++) {
            List idList = mSelectedIdListArray[i];
            sameIdList = getSame(sameIdList, idList);
        }

        if (null != sameIdList && sameIdList.size() == 1) {
            skuId = (int) sameIdList.get(0);
        }

        return skuId;
    }

    /**
     * Returns the ids of preIdList that also occur in nextIdList, in preIdList's order. A null
     * side is no constraint, so the other list is returned as is, and two nulls give an empty
     * list.
     */
    private List<Integer> getSame(List<Integer> preIdList, List<Integer> nextIdList) {
        List<Integer> sameList = new ArrayList<>();
        if (null == preIdList && null == nextIdList) {
            return sameList;
        }
        if (null == preIdList) {
            return nextIdList;
        } else if (null == nextIdList) {
            return preIdList;
        }
        for (int i : preIdList) {
            if (nextIdList.contains(i)) {
                sameList.add(i);
            }
        }
        return sameList;
    }

    /**
     * Callbacks fired from tag clicks: onCheckChange gets the joined chosen names on every click,
     * and onCheckComplete gets the sku id once all rows are chosen and their ids narrow to one.
     */
    public interface OnCheckChangeListener {
        /**
         * 当选择就绪的时候选择的ZID
         *
         * @param id
         */
        void onCheckComplete(int id);

        /**
         * 选中状态改变的时候调用
         *
         * @param text
         */
        void onCheckChange(String text);
    }

    /**
     * Row views found once at inflation and kept in the row's tag for reuse.
     */
    class ViewHolder {
        TextView nameView;
        TagFlowLayout flowLayout;
    }
}
