/*
 * Lists saved search words under a clear-history header and replays a tapped word in the supplied
 * WebView. Tapping the header clears stored history through HistoryHelper and reloads the list
 * from it. Tapping a row loads an item detail page or a search page, then saves the word back to
 * history.
 */
package com.dornero.ocjpad.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornero.ocjpad.R;

import java.util.ArrayList;
import java.util.Arrays;

public class HistoryAdapter extends BaseAdapter {
	private ArrayList<String> history = new ArrayList<String>();
	private LayoutInflater mInflater;
	private Context mContext;
	private WebView webview;
	/**
	 * Built once and returned for position 0, so the list entry at that index is never shown as a
	 * row, though getCount includes that slot.
	 */
	private View searchHeader;

	public HistoryAdapter(Context ctx, WebView webview) {
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		this.webview = webview;
		searchHeader = mInflater.inflate(R.layout.clear_his_header, null);
		searchHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				HistoryHelper.clearHistory(mContext);
				// After clearing, getHistory returns one empty string, so the list has size 1 and
				// only the header is shown.
				setHistory(new ArrayList<String>(Arrays
						.asList(HistoryHelper.getHistory(mContext))));
			}
		});
	}

	public void setHistory(ArrayList<String> history) {
		this.history = history;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return history.size();
	}

	@Override
	public Object getItem(int position) {
		return history.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0)
			return searchHeader;
		View retView = mInflater.inflate(R.layout.search_his_item, null);
		TextView hisWord = (TextView) retView.findViewById(R.id.history_word);
		final String searchWord = history.get(position);
		hisWord.setText(searchWord);
		retView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A six-digit entry is treated as an item code
				if (TextUtils.isDigitsOnly(searchWord) && searchWord.length() == 6) {
					webview.loadUrl("http://p.shop.example/detail/" + searchWord);
				} else {
					// For example, "123456" opens the detail page, while "12345" or "red bag" runs
					// a search, the latter sent as search_item=red%20bag.
					String url = "http://p.shop.example/search/results?search_item="
							+ Uri.encode(searchWord);
					webview.loadUrl(url);
				}
				HistoryHelper.saveHistory(webview.getContext(), searchWord);
			}
		});
		return retView;
	}

}
