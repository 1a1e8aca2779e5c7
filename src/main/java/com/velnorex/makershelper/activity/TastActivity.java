/*
 * Lists named entries that each open another activity, building its ListView in code instead of
 * inflating a layout. initData fills a list of name and class pairs, the adapter draws each name
 * as a row, and a row tap uses its position to look up the class to open. Only one entry is added,
 * for the video screen.
 */
package com.velnorex.makershelper.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorex.makershelper.activity.video.MTVideoActivity;

import java.util.ArrayList;
import java.util.List;

public class TastActivity extends BaseActivity {
    private ListView root;
    /**
     * The activity and the adapter share this one list instance, and click positions index
     * straight into it.
     */
    private List<ActivityEntity> data=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        root=new ListView(this);
        // The ListView is the whole content view, so it is sized to fill its parent and given a
        // white background.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.WHITE);

        setContentView(root);

        initData();
        root.setAdapter(new MyAdapter(this,data));
        root.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position from the list matches the index in data, because the adapter draws
                // its rows from the same list in the same order.
                gotoActivity(data.get(position).getActivity());
            }
        });
    }

    private void initData(){
        data.add(new ActivityEntity("视频",MTVideoActivity.class));
    }

    /**
     * Turns each ActivityEntity into a centred text row; it shows only the name, and the click
     * listener in onCreate reads the class.
     */
    class MyAdapter extends BaseAdapter{
        private Context context;
        private List<ActivityEntity> data;
        private ViewGroup.LayoutParams params;
        public MyAdapter(Context context,List<ActivityEntity> data){
            this.context=context;
            this.data=data;
            // AbsListView.LayoutParams is the type a ListView needs for its rows; the height of 60
            // is in pixels.
            params=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60);
        }
        @Override
        public int getCount() {
            // A null list is treated as empty, so no rows are drawn.
            return data!=null?data.size():0;
        }

        @Override
        public ActivityEntity getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            // A new TextView is built for every row without using convertView, so all row styling
            // is applied here each time.
            TextView tv=new TextView(context);
            tv.setLayoutParams(params);
            tv.setBackgroundColor(Color.parseColor("#f3f3f3"));
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            tv.setText(getItem(position).getActivityName());
            return tv;
        }
    }

    /**
     * Pairs a label shown in the list with the activity class opened when that label's row is
     * tapped.
     */
    class ActivityEntity{
        private String activityName;
        private Class activity;

        public ActivityEntity(String activityName, Class activity) {
            this.activityName = activityName;
            this.activity = activity;
        }

        public Class getActivity() {
            return activity;
        }

        public void setActivity(Class activity) {
            this.activity = activity;
        }

        public String getActivityName() {
            return activityName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }
    }
}
