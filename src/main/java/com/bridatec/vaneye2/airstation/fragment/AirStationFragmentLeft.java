/*
 * Shows the current reading of one air-station metric on the left page of a ViewPager: a state
 * icon background, the numeric value, a level text, and their colours, all looked up in
 * AirStationUtil from fragmentType, asValue and isOnLine. New data arrives through
 * freshFragmentData, which only stores it and marks a pending change. freshView repaints through
 * initData only when a change is pending, the page is visible and the root view exists. A value
 * delivered while the page is hidden or not yet created is therefore applied later, by
 * setUserVisibleHint or onActivityCreated.
 */
package com.bridatec.vaneye2.airstation.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.airstation.util.AirStationUtil;

public class AirStationFragmentLeft extends Fragment {

    /**
     * Root view, assigned in onActivityCreated; it stays null before that, which freshView checks
     * before touching any view.
     */
    private View mParent;
    
    private int fragmentType;
    /**
     * Pending-change flag: set by freshFragmentData and cleared by freshView after one repaint.
     */
    private boolean hasChange = false;
    private boolean isVisibleToUser;
    private int asValue;
    private boolean isOnLine;
    private ViewPager viewPager;

    /**
     * Type and online flag go both into the arguments Bundle and straight into the fields; the
     * ViewPager cannot be put in a Bundle, so it is held only in the field.
     */
    public static AirStationFragmentLeft newInstance(int fragmentType,
            boolean isOnLine, ViewPager viewPager) {
        AirStationFragmentLeft fragment = new AirStationFragmentLeft();
        Bundle args = new Bundle();
        args.putInt("fragmentType", fragmentType);
        args.putBoolean("isOnLine", isOnLine);
        fragment.setArguments(args);
        fragment.setFragmentData(fragmentType, isOnLine, viewPager);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.air_station_fragment_left, null);
        // A null viewPager means the fragment was rebuilt without newInstance, so the fields are
        // empty; the container is then taken as the pager, and type and online flag are read back
        // from the arguments.
        if (viewPager == null && container instanceof ViewPager) {
            viewPager = (ViewPager) container;
            Bundle args = getArguments();
            if (args != null) {
                fragmentType = args.getInt("fragmentType");
                isOnLine = args.getBoolean("isOnLine");
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParent = getView();
        initView();
        // Applies a value that came in before the view existed, if the page is already visible.
        freshView();
    }

    @Override
    public void setUserVisibleHint(boolean isToUser) {
        super.setUserVisibleHint(isToUser);
        isVisibleToUser = isToUser;
        freshView();
    }

    private void initData() {
        mParent.findViewById(R.id.airstation_state_bg)
                .setBackgroundResource(AirStationUtil.getAirStationIconResource(
                        fragmentType, asValue, isOnLine));
        // Offline shows "- -" in place of the number, while the icon, level and colours are still
        // looked up with the stored value.
        if(isOnLine)
            ((TextView) mParent.findViewById(R.id.airstation_value)).setText(new StringBuilder().append(asValue).toString());
        else 
            ((TextView) mParent.findViewById(R.id.airstation_value)).setText("- -");
        ((TextView) mParent.findViewById(R.id.airstation_value)).setTextColor(getResources().getColor(AirStationUtil.getAirStationLevelColor(fragmentType, asValue, isOnLine)));
        ((TextView) mParent.findViewById(R.id.airstation_level))
                .setText(AirStationUtil.getAirStationLevel(fragmentType, asValue, isOnLine));
        ((TextView) mParent.findViewById(R.id.airstation_level)).setTextColor(getResources().getColor(AirStationUtil.getAirStationLevelColor(fragmentType, asValue, isOnLine)));
    }

    private void initView() {
        ((TextView) mParent.findViewById(R.id.airstation_title)).setText(AirStationUtil.getAirStationTitle(fragmentType));
        mParent.findViewById(R.id.airstation_to_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 1 is the right-hand chart page.
                viewPager.setCurrentItem(1);
            }
        });
        // Paints the offline state with value 0 before any data arrives; an online page keeps its
        // layout defaults until the first repaint.
        if(!isOnLine){
            mParent.findViewById(R.id.airstation_state_bg).setBackgroundResource(AirStationUtil.getAirStationIconResource(
                    fragmentType, 0, isOnLine));
            ((TextView) mParent.findViewById(R.id.airstation_value)).setText("- -");
            ((TextView) mParent.findViewById(R.id.airstation_value)).setTextColor(getResources().getColor(R.color.airstation_whilte));
            ((TextView) mParent.findViewById(R.id.airstation_level)).setText("离线");
            ((TextView) mParent.findViewById(R.id.airstation_level)).setTextColor(getResources().getColor(R.color.airstation_whilte));
        }
    }

    /**
     * Example: freshFragmentData(35, true) arrives while the page is hidden and sets hasChange; a
     * later setUserVisibleHint(true) lands here and repaints once, and clearing the flag first
     * means repeated hints do not redraw.
     */
    public void freshView() {
        if (hasChange && isVisibleToUser && mParent != null) {
            hasChange = false;
            initData();
        }
    }
    
    public void setFragmentData(int fragmentType, boolean isOnLine, ViewPager viewPager){
        this.fragmentType = fragmentType;
        this.isOnLine = isOnLine;
        this.viewPager = viewPager;
    }
    
    /**
     * Does not repaint by itself; the caller must call freshView, or wait for a visibility change.
     */
    public void freshFragmentData(int asValue, boolean isOnLine){
        this.asValue = asValue;
        this.isOnLine = isOnLine;
        hasChange = true;
    }

}
