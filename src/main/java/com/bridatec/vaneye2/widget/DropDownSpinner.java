/*
 * A clickable row that shows the chosen text and, on click, opens a popup list of strings just
 * below itself; tapping a row sets the text and reports its position to the listener. The list
 * view and adapter are built once in the constructor, while a new popup is created on each open
 * and pop is set back to null when it closes, so a non-null pop means the list is showing. A click
 * while it is open dismisses it. A click with no data and a listener set calls onDataEmpty instead
 * of opening. isCancel tells the dismiss handler whether the close came from picking a row or from
 * a cancel.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

import java.util.ArrayList;
import java.util.List;

public class DropDownSpinner extends RelativeLayout implements View.OnClickListener {

    private List<String> data = new ArrayList<String>();
    private OnSpinnerListener listener;
    private TextView textView;
    private PopupWindow pop;
    private Context context;
    private ListView listView;
    private PopListViewAdapter adapter;
    /**
     * True unless a row has just been tapped; each click on the spinner resets it, so an
     * outside-touch dismiss after that is reported as onNothingSelected.
     */
    private boolean isCancel = true;

    public DropDownSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setFocusable(true);
        setOnClickListener(this);
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_checked_text, this);
        textView = (TextView) view.findViewById(R.id.text);

        adapter = new PopListViewAdapter();

        listView = new ListView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(params);
        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.selector_dropdown_item);
        listView.setDivider(null);
    }

    @Override
    public void onClick(View v) {
        isCancel = true;
        if (pop == null) {
            // With no listener set, an empty list still takes the else branch and opens an empty
            // popup.
            if (data.size() == 0 && listener != null) {
                listener.onDataEmpty(DropDownSpinner.this);
            } else {
                pop = new PopupWindow(listView, LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                pop.setOutsideTouchable(true);
                // The background drawable is set alongside setOutsideTouchable so that touches
                // outside the popup close it.
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.setAnimationStyle(android.R.style.Animation_Dialog);
                pop.showAsDropDown(DropDownSpinner.this);

                // Clearing pop here lets the next click build a fresh popup rather than trying to
                // reuse a dismissed one.
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        pop = null;
                        // After a row tap isCancel is false, so only onItemSelected fires and
                        // onNothingSelected is skipped.
                        if (listener != null && isCancel) {
                            listener.onNothingSelected(DropDownSpinner.this);
                        }
                    }
                });
            }

        } else {
            pop.dismiss();
        }
    }

    /**
     * The entries are copied into this view's own list, so later edits to the caller's list are
     * not seen until setData is called again; an empty list clears the rows.
     */
    public void setData(List<String> data) {
        synchronized (this.data) {
            this.data.clear();
            this.data.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnSpinnerListener(OnSpinnerListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    private class PopListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();

        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_label,
                        null);
            }
            TextView txt = (TextView) convertView.findViewById(R.id.text);
            txt.setText(data.get(position));
            // The handler is rebuilt on every bind, so its captured position always matches the
            // row currently shown, including recycled views.
            txt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Must be set to false before dismiss() so the dismiss handler does not also
                    // report onNothingSelected.
                    isCancel = false;

                    pop.dismiss();
                    pop = null;
                    textView.setText(data.get(position));
                    if (listener != null) {
                        listener.onItemSelected(DropDownSpinner.this, position);
                    }
                }
            });
            return convertView;
        }

    }

    public interface OnSpinnerListener {
        public void onItemSelected(View view, int posistion);

        public void onNothingSelected(View view);

        public void onDataEmpty(View view);
    }
}
