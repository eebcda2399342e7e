/*
 * Lists location results as rows showing a name and an address, inflated from the fixed layout
 * held by LocationViewHolder. Entries are deduplicated by uid through the parallel keys list, so
 * add and insert skip a location already added. A "more" footer can be attached once setListView
 * has supplied the list view, and its button is exposed through getReadMoreBtn.
 */
package com.baidu.hi.blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.model.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends ArrayAdapter<Location> {

    private View footerView;

    private LayoutInflater inflater;

    private ListView listView;

    private Button readMoreBtn;

    /**
     * uids of locations that went through add or insert, checked linearly before each insertion.
     */
    private List<String> keys = new ArrayList<String>();

    public LocationAdapter(Context context, int textViewResourceId) {
        super(context, 0);
        init(context);
    }

    public LocationAdapter(Context context, int textViewResourceId, List<Location> objects) {
        super(context, 0, objects);
        init(context);
    }

    private void init(Context context) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListView(ListView listView) {

        this.listView = listView;
    }

    public void setFooterView() {

        // With no list view set, the footer, its button and both getters stay null. Each
        // successful call adds one more footer to the list.
        if (listView != null) {
            // 底部“更多”
            footerView = inflater.inflate(R.layout.feed_item_read_more, null);
            readMoreBtn = (Button) footerView.findViewById(R.id.readMoreBtn);
            listView.addFooterView(footerView);
        }
    }

    public View getFooterView() {

        return footerView;
    }

    public Button getReadMoreBtn() {

        return readMoreBtn;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Location item = getItem(position);

        LocationViewHolder holder;

        if (convertView == null) {

            // The layout comes from the holder's static field, which keeps the inflated view tied
            // to the ids the holder looks up.
            convertView = inflater.inflate(LocationViewHolder.layoutId, null);

            holder = new LocationViewHolder(convertView);

        } else {
            holder = (LocationViewHolder) convertView.getTag();
        }

        setLocationItemView(item, holder);

        return convertView;
    }

    private void setLocationItemView(Location item, LocationViewHolder holder) {

        // Both texts are overwritten on every bind so a recycled row carries no stale values. A
        // null name or address leaves that TextView empty.
        holder.name.setText(item.name);
        holder.address.setText(item.address);
    }

    static class LocationViewHolder {

        static int layoutId = R.layout.pub_location_item;

        TextView name;

        TextView address;

        public LocationViewHolder(View box) {

            name = (TextView) box.findViewById(R.id.poiName);
            address = (TextView) box.findViewById(R.id.address);

            box.setTag(this);
        }
    }

    @Override
    public void add(Location object) {

        // A location whose uid is already recorded is skipped, so results with equal uid appear
        // once.
        if (!keys.contains(object.uid)) {
            super.add(object);

            keys.add(object.uid);
        }
    }

    @Override
    public void insert(Location object, int index) {

        if (!keys.contains(object.uid)) {
            super.insert(object, index);

            keys.add(object.uid);
        }
    }

    @Override
    public void remove(Location object) {

        // Removal hits the base list first, then drops the uid only if it is present.
        super.remove(object);

        if (keys.contains(object.uid)) {
            keys.remove(object.uid);
        }
    }

    @Override
    public void clear() {

        super.clear();

        keys.clear();
    }
}
