/*
 * Binds a list of category entries to list rows, showing each entry's title and subtitle; the
 * image address and code are kept but not shown. It holds the caller's list itself, so counts and
 * positions follow that list.
 */
package com.torvavel.radio.centras.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvavel.radio.centras.R;
import com.torvavel.radio.centras.data.MainCategory_Data;

import java.util.ArrayList;

public class MainCategoryAdapter extends BaseAdapter {
	private Context 						context;
	private ArrayList<MainCategory_Data> 	menuItems;

	public MainCategoryAdapter(Context context, ArrayList<MainCategory_Data> menuItems) {
		this.context 	= context;
		this.menuItems 	= menuItems;
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; both texts are overwritten below, so no stale values
		// remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.maincategory_activity_listrow, parent, false);
		}
		MainCategory_Data maincategory_data = menuItems.get(position);
		((TextView) convertView.findViewById(R.id.txt_title))					.setText(maincategory_data.title);
		((TextView) convertView.findViewById(R.id.txt_maincategory_subtitle))	.setText(maincategory_data.subtitle);
		return convertView;
	}
}
