/*
 * Lists stored accounts as plain TextView rows and tracks a single selected index. A click or
 * setSelection stores the index, requests a redraw through notifyDataSetChanged, then calls the
 * listener; getView then paints the selected row from that index. setItemsEnabled disables every
 * row, and clicks change nothing while it is off.
 */
package cm.pass.sdk.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cm.pass.sdk.account.UserInfo;

import java.util.List;

/**
 * One row per account, showing its user name. One row at a time is selected (coloured and
 * activated); a click selects the row and tells the listener.
 */
public class AccountAdapter extends BaseAdapter {
	public interface OnItemSelectedListener {
		void onItemSelected(View v, int index);
	}

	private final Context context;
	/**
	 * The caller's list, not a copy: changes to it show after notifyDataSetChanged.
	 */
	private final List<UserInfo> accounts;
	private OnItemSelectedListener listener;
	/**
	 * -1 means no row is selected.
	 */
	private int selection = -1;
	private boolean itemsEnabled = true;

	public AccountAdapter(Context context, List<UserInfo> accounts) {
		this.context = context;
		this.accounts = accounts;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/** Selects the row at index (-1 selects none) and tells the listener. */
	public void setSelection(int index) {
		select(null, index);
	}

	/**
	 * v is the clicked row, or null when the selection came from setSelection.
	 */
	private void select(View v, int index) {
		selection = index;
		notifyDataSetChanged();
		if (listener != null) {
			listener.onItemSelected(v, index);
		}
	}

	public void setItemsEnabled(boolean enabled) {
		itemsEnabled = enabled;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old text, state and click listener, so every property below is
		// set again on each call.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// 12 dp in pixels: at density 2.0 this gives 24.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setTextSize(16);
		row.setText(accounts.get(position).getUserName());
		boolean selected = position == selection;
		row.setActivated(selected);
		row.setBackgroundColor(selected ? Color.parseColor("#cfe3fa") : Color.WHITE);
		row.setTextColor(Color.parseColor("#212121"));
		row.setEnabled(itemsEnabled);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks made while items are disabled neither change the selection nor reach the
				// listener.
				if (!itemsEnabled) {
					return;
				}
				select(v, position);
			}
		});
		return row;
	}
}
