/*
 * Drives a two-page history list whose data comes from a listener. Showing a page asks the
 * listener to fill localItems in place; for the cloud page it also asks for the cloud list, which
 * comes back through notifyCloudChanged. A cloud item that matches a local item by ep id, dp id
 * and data name takes that item's file path and state, so its row offers play instead of download.
 * Delete mode is toggled by a long press on the local page or set through setDeleteMode. It swaps
 * row actions to delete, which collapses the row over 200 ms, then reports the deletion and
 * refreshes the list.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.HistroyData;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-page tab view: page 0 lists cloud items, page 1 local items; both pages share one adapter
 * class, and each page's adapter picks its list by that page.
 */
public class HistoryDataTabView extends LinearLayout {
    private OnHistoryDataTabViewListener onHistoryDataTabViewListener;

    /**
     * Replaced wholesale by notifyCloudChanged, whereas localItems stays the same list object and
     * is filled by the listener through onQueryLocalList.
     */
    private List<HistroyData> couldItems = new ArrayList<HistroyData>();
    private List<HistroyData> localItems = new ArrayList<HistroyData>();
    private List<View> mViewList;
    private ViewPager mViewPager;
    private ImageButton tabCloud;
    private ImageButton tabLocal;
    private LayoutInflater inflater;
    /**
     * Affects only the local page's rows, and is reset whenever the local list turns out empty.
     */
    private boolean deleteMode = false;

    public interface OnHistoryDataTabViewListener {
        public void onQueryCloudList();
        
        public void onQueryLocalList(List<HistroyData> items);
        
        public void onItemAction(Action action, HistroyData item);
    }
    
    public enum Action {
        PLAY, DELETE, DOWNLOAD
    }
    
    public HistoryDataTabView(Context context, AttributeSet attrs, OnHistoryDataTabViewListener listener) {
        super(context, attrs);
        this.onHistoryDataTabViewListener = listener;
    }
    
    public HistoryDataTabView(Context context, OnHistoryDataTabViewListener listener) {
        super(context);
        this.onHistoryDataTabViewListener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate(context);
    }
    
    private void inflate(Context context) {
        View v = inflater.inflate(R.layout.ep_tab_history_list, this);

        mViewList = new ArrayList<View>();
        // Both pages inflate the same layout, but each gets its own instance, so the two lists
        // share no views.
        mViewList.add(inflater.inflate(R.layout.tab_list_view_fragment, null));
        mViewList.add(inflater.inflate(R.layout.tab_list_view_fragment, null));

        mViewPager = (ViewPager) v.findViewById(R.id.viewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int index) {
                // Refreshing on selection re-queries the data of the page now shown.
                showListView();
            }
        });

        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public Object instantiateItem(View container, final int position) {

                if (position < 2) {
                    ((ViewPager) container).addView(mViewList.get(position % 2), 0);
                    ListView lv = (ListView) container.findViewById(R.id.tabList);
                    // Each page's adapter is fixed to that page's position, so it keeps reading
                    // the right list whichever page is current.
                    lv.setAdapter(new MyAdatper(position));
                    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> arg0, View cv, int index, long arg3) {
                            // A long press toggles delete mode only on the local page, then
                            // redraws that list so its rows switch between the delete icon and
                            // play or download.
                            if(mViewPager.getCurrentItem() != 0){
                                deleteMode = !deleteMode;
                                ((MyAdatper) ((ListView) arg0).getAdapter()).notifyDataSetChanged();
                            }
                            return false;
                        }
                    });
                }

                return mViewList.get(position % 2);
            }

        });

        tabCloud = (ImageButton) findViewById(R.id.tab_cloud);
        tabCloud.setOnClickListener(new TabOnClickListener(0));
        tabLocal = (ImageButton) findViewById(R.id.tab_local);
        tabLocal.setOnClickListener(new TabOnClickListener(1));
        
        // Initial load for page 0, the cloud page.
        showListView();
    }
    
    private void showListView() {
        if (mViewPager.getCurrentItem() == 0) {
            tabCloud.setSelected(true);
            tabLocal.setSelected(false);
            showCloudView();
        } else if (mViewPager.getCurrentItem() == 1) {
            tabCloud.setSelected(false);
            tabLocal.setSelected(true);
            showLocalView();
        }
    }

    private void showLocalView() {

        // The list object itself is passed so the listener can refill it before its size is
        // checked below.
        onHistoryDataTabViewListener.onQueryLocalList(localItems);
        
        View v = mViewList.get(1);
        ListView lv = (ListView) v.findViewById(R.id.tabList);
        ImageView emptyView = (ImageView) v.findViewById(R.id.empty);

        if (localItems.size() > 0) {
            emptyView.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);

            // The adapter may already exist from instantiateItem; otherwise one is created here
            // for page 1.
            MyAdatper adapter = (MyAdatper) lv.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                lv.setAdapter(new MyAdatper(1));
            }
        } else {
            deleteMode = false;
            emptyView.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
    }
    
    private void showCloudView() {
        // Local data is requested before the cloud query, so notifyCloudChanged has the current
        // local list to match against.
        onHistoryDataTabViewListener.onQueryLocalList(localItems);
        onHistoryDataTabViewListener.onQueryCloudList();
    }

    public void notifyCloudChanged(List<HistroyData> items) {
        
        couldItems = items;
        // Worked case: a local item and a cloud item that share ep id E, dp id 3 and name n leave
        // the cloud item with the local file path and state 1, so getView shows it as play.
        for(HistroyData local:localItems){
            for(HistroyData cloud:couldItems){
                if(local.getEpId().equals(cloud.getEpId())
                    && local.getDpId() == cloud.getDpId()
                    && local.getData().getName().equals(cloud.getData().getName())){
                    cloud.setFilePath(local.getFilePath());
                    // 1: file exists locally
                    cloud.setState(1);
                }
            }
        }
        
        
        View v = mViewList.get(0);
        ListView lv = (ListView) v.findViewById(R.id.tabList);
        ImageView emptyView = (ImageView) v.findViewById(R.id.empty);

        if (couldItems.size() > 0) {
            emptyView.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);

            MyAdatper adapter = (MyAdatper) lv.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                lv.setAdapter(new MyAdatper(0));
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
    }
    public void notifyLocalChanged() {
        showLocalView();
    }
    

    public boolean isDeleteMode (){
        return deleteMode;
    }
    /**
     * Any change redraws the current page through showListView, which also re-queries its data.
     */
    public void setDeleteMode (boolean d){
        this.deleteMode = d;
        showListView();
    }

    public void refreshHistroyDataView() {
        setDeleteMode(false);
    }

    public class TabOnClickListener implements View.OnClickListener {
        private int index = 0;

        public TabOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Tab selection is set here at once; onPageSelected also runs showListView when the
            // page actually changes.
            mViewPager.setCurrentItem(index);
            if (index == 0) {
                tabCloud.setSelected(true);
                tabLocal.setSelected(false);
            } else {
                tabCloud.setSelected(false);
                tabLocal.setSelected(true);
            }
        }
    }

    class MyAdatper extends BaseAdapter {

        private int page;

        /**
         * Reads the pager's current page at construction, and the adapter keeps that page
         * afterwards.
         */
        public MyAdatper() {
            page = mViewPager.getCurrentItem();
        }

        public MyAdatper(int page) {
            this.page = page;
        }

        @Override
        public int getCount() {
            return page == 0 ? couldItems.size() : localItems
                    .size();
        }

        @Override
        public Object getItem(int position) {
            return page == 0 ? couldItems.get(position)
                    : localItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // A row collapsed by a delete is flagged needInflate and has a shrunken height or is
            // gone, so a fresh row is inflated instead of reusing it.
            if ((convertView == null) || ((ViewHolder) convertView.getTag()).needInflate) {
                view = inflater.inflate(R.layout.tab_ep_history_item, null);
                setHolder(view);
            }
            final HistroyData data = page == 0 ? couldItems
                    .get(position) : localItems.get(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.dpTime.setText(data.getData().getDataTime());

            // Delete mode applies only on page 1. Elsewhere, state 1 shows play and any other
            // state shows download.
            if (deleteMode && page == 1) {
                holder.dpAction.setImageResource(R.drawable.icon_delete);
                holder.dpAction.setTag("delete");
            } else if (1 == data.getState()) {
                holder.dpAction.setImageResource(R.drawable.icon_play);
                holder.dpAction.setTag("play");
            } else {
                holder.dpAction.setImageResource(R.drawable.icon_download);
                holder.dpAction.setTag("download");
            }
            
            final View v = view;
            // The click handler dispatches on the tag set above, so the icon shown and the action
            // taken always agree.
            holder.dpAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (arg0.getTag().equals("play")) {
                        onHistoryDataTabViewListener.onItemAction(Action.PLAY, data);
                    } else if (arg0.getTag().equals("delete")) {
                        deleteListItem(v, data);
                    } else if (arg0.getTag().equals("download")) {
                        onHistoryDataTabViewListener.onItemAction(Action.DOWNLOAD, data);
                    }
                }
            });
            return view;
        }

        private void setHolder(View view) {
            ViewHolder h = new ViewHolder();
            h.dpTime = (TextView) view
                    .findViewById(R.id.dp_history_time);
            h.dpAction = (ImageView) view
                    .findViewById(R.id.dp_history_action);
            h.needInflate = false;
            view.setTag(h);
        }
    }
    
    /**
     * The delete is reported only after the collapse animation ends; the row is then flagged for
     * re-inflation and the lists are refreshed.
     */
    private void deleteListItem(final View v, final HistroyData data) {
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                onHistoryDataTabViewListener.onItemAction(Action.DELETE, data);
                
                ((ViewHolder) v.getTag()).needInflate = true;
                showListView();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }
        };

        collapse(v, al);
    }
    
    private void collapse(final View v, Animation.AnimationListener al) {
        final int initialHeight = v.getMeasuredHeight();
                
        // Height shrinks linearly with interpolated time: for a 120 px row at time 0.25, the
        // height is 120 - 30 = 90 px. At time 1 the row is hidden instead.
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (al != null) {
            anim.setAnimationListener(al);
        }

        anim.setDuration(200);
        v.startAnimation(anim);
    }

    class ViewHolder {
        private TextView dpTime;
        private ImageView dpAction;
        /**
         * Set once the row has been collapsed, which tells getView not to recycle it.
         */
        private boolean needInflate;
    }

}
