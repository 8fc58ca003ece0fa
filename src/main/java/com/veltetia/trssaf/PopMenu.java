/*
 * Shows a fixed-width list of strings in a popup just below a view. The constructor inflates the
 * list, binds an adapter to the shared itemList and builds the popup once. addItems appends to
 * that same list and refreshes the adapter, so items added later appear in the next or current
 * display. showAsDropDown opens the popup below its anchor with a vertical offset taken from
 * resources.
 */
package com.veltetia.trssaf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * 在控件下方弹出的列表菜单
 */
public class PopMenu {
	private Context context;
	/**
	 * The adapter holds this list itself, so adding to it changes what is shown only after
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private PopupWindow popupWindow;

	public PopMenu(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView, itemList);
		listView.setAdapter(adapter);
		// Width comes from the popmenu_width dimension in pixels; height wraps the list's content.
		popupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(
				R.dimen.popmenu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable with a background drawable lets a touch outside the
		// popup, or back, dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/** 添加菜单项，空的位置跳过 */
	public void addItems(String[] items) {
		for (String item : items) {
			// Null entries are skipped; duplicates are kept, and items are only ever appended,
			// never removed.
			if (item != null) {
				itemList.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** 在anchor下方显示菜单 */
	public void showAsDropDown(View anchor) {
		// No horizontal shift; the vertical offset is the popmenu_yoff dimension converted to
		// pixels.
		popupWindow.showAsDropDown(anchor, 0,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
	}
}
