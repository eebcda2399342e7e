/*
 * Shows a sequence of drawable resource ids as guide page images, one image view per position.
 * getView inflates a row on first use and later reuses the holder stored in the view's tag.
 */
package com.baidu.hi.blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页Adapter
 */
public class FlowGuideAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Integer> photos = new ArrayList<Integer>();

	public FlowGuideAdapter(Context context, List<Integer> photos) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Integer getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids; the resource ids are not used as ids.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		if (v == null) {
			v = inflater.inflate(R.layout.flow_guide_item, null);
			holder = new ViewHolder(v);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Logger.i("flow image url=" + getItem(position));
		// Each call sets the image again, so a recycled row shows the resource for its new
		// position.
		holder.photo.setImageResource(getItem(position));
		return v;
	}

	static class ViewHolder {
		ImageView photo;

		public ViewHolder(View v) {
			photo = (ImageView) v.findViewById(R.id.photo1);
			v.setTag(this);
		}
	}
}
