/*
 * Shows a list of AddressListItem entries as rows, each a horizontal LinearLayout built in code
 * rather than inflated from a layout. getView makes a fresh MyAdapterView for every position, so
 * convertView is never reused, and the list passed to the constructor is read again on each call.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.domain.AddressListItem;

import java.util.List;

/**
 * 分享市的列表数据
 */
public class AddressAdapter extends BaseAdapter{
    private List<AddressListItem> myList;
    private Context context;

    public AddressAdapter(Context context, List<AddressListItem> myList) {
        this.context = context;
        this.myList = myList;
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressListItem addressListItem = myList.get(position);

        return new MyAdapterView(context, addressListItem);
    }

    class MyAdapterView extends LinearLayout {
        public static final String LOG_TAG="MyAdapterView";

        /**
         * Adds the name text 200 pixels wide with 1-pixel margins, then the pcode text with the
         * same sizing; the pcode view is set GONE, so it takes no space and only the name is
         * visible.
         */
        public MyAdapterView(Context ctx, AddressListItem addressListItem) {
            super(ctx);

            this.setOrientation(HORIZONTAL);


            LayoutParams nameLayoutParams = new LayoutParams(
                    200, LayoutParams.WRAP_CONTENT);
            nameLayoutParams.setMargins(1, 1, 1, 1);

            TextView nameTextView = new TextView(ctx);
            nameTextView.setText(addressListItem.getName());
            addView(nameTextView, nameLayoutParams);


            LayoutParams pcodeLayoutParams = new LayoutParams(
                    200, LayoutParams.WRAP_CONTENT);
            pcodeLayoutParams.setMargins(1, 1, 1, 1);

            TextView pcodeTextView = new TextView(ctx);
            pcodeTextView.setText(addressListItem.getPcode());
            addView(pcodeTextView, pcodeLayoutParams);
            pcodeTextView.setVisibility(View.GONE);
        }
    }
}
