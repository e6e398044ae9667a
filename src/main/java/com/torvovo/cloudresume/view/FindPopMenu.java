/*
 * A dropdown popup of text rows, each with an optional left icon from a parallel list, built from
 * a PopupWindow around an inner ListView. addItems appends to the list shared with the adapter and
 * refreshes it. Tapping a row dismisses the popup first and then reports the row position to the
 * listener. The one-argument showAsDropDown adds a vertical offset taken from resources.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉菜单：每项一行文字（可带左侧图标），点击后回调项的序号并关闭
 */
public class FindPopMenu extends PopupWindow {

	private Context context;
	/**
	 * Indexed by item position, so when it is given it must have at least as many entries as there
	 * are items.
	 */
	private List<Drawable> icons;
	private ArrayList<String> itemList = new ArrayList<String>();
	/**
	 * An inner-class instance, so it reads itemList and icons straight from this menu.
	 */
	private PopAdapter adapter = new PopAdapter();
	private OnPopItemClickListener onPopItemClickListener;

	public FindPopMenu(Context context) {
		this(context, null);
	}

	public FindPopMenu(Context context, List<Drawable> icons) {
		super(context);
		this.context = context;
		this.icons = icons;
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu_find, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_popmenu_find);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The popup is dismissed before the callback runs, so the listener finds the menu
				// already closed.
				dismiss();
				if (onPopItemClickListener != null) {
					onPopItemClickListener.onItemClick(position);
				}
			}
		});
		setContentView(view);
		// The width is a fixed dimension resource, and the height wraps the list.
		setWidth(context.getResources().getDimensionPixelSize(R.dimen.popmenu_find_width));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// On older platform versions a non-null background is what lets outside touches and the
		// back key close a PopupWindow. Transparent leaves the layout's own look unchanged.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Repeated calls append, and duplicates are kept, so positions keep counting from earlier
	 * items.
	 */
	public void addItems(String[] items) {
		for (String item : items) {
			itemList.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	public void setOnPopItemClickListener(OnPopItemClickListener listener) {
		this.onPopItemClickListener = listener;
	}

	@Override
	public void showAsDropDown(View anchor) {
		// Only this overload gets the resource offset. The three-argument form is passed through
		// unchanged.
		showAsDropDown(anchor, 0, context.getResources().getDimensionPixelSize(R.dimen.popmenu_find_yoff));
	}

	public interface OnPopItemClickListener {
		void onItemClick(int index);
	}

	private class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position also serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows are reused and fully rebound below, so text and icon never carry
				// over between positions.
				convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_find_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.tv_pop_item);
			textView.setText(itemList.get(position));
			// setCompoundDrawables draws a drawable only if its bounds are already set, so icons
			// with empty bounds do not appear.
			textView.setCompoundDrawables(icons != null ? icons.get(position) : null, null, null, null);
			return convertView;
		}
	}
}
