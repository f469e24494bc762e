/*
 * Backs a search-suggestion list. Each row shows a hot word and, when a brand code is present, a
 * brand logo that ImageLoader fetches from the logo prefix plus the code and ".jpg". Tapping a row
 * loads a page in the WebView given to the constructor and saves the word to history. setDataSet
 * swaps in the caller's list and asks the list to redraw.
 */
package com.dornero.ocjpad.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dornero.ocjpad.R;

import java.util.ArrayList;

public class SearchSuggestAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return searchResults.size();
	}

	@Override
	public Object getItem(int position) {
		return searchResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<SearchSuggestResult> searchResults = new ArrayList<SearchSuggestResult>();
	private WebView webview;

	public SearchSuggestAdapter(Context context, WebView webview) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.webview = webview;
	}

	/**
	 * Keeps the caller's list itself, so later changes to it appear after the next redraw; data
	 * must not be null, since getCount reads its size.
	 */
	public void setDataSet(ArrayList<SearchSuggestResult> data) {
		searchResults = data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, which is why logo visibility is set in both branches below: otherwise
		// a reused row could keep the previous item's logo.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.searchsuggestitem, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.suggestname);
		ImageView logo = (ImageView) convertView.findViewById(R.id.brandlogo);
		final String searchWord = searchResults.get(position).getHotword();
		name.setText(searchWord);
		if (!TextUtils.isEmpty(searchResults.get(position).getBrandCode())) {
			logo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					Urls.BRANDLOGOURL
							+ searchResults.get(position).getBrandCode()
							+ ".jpg", logo,
					ImageDisplayOptions.getGridViewOption());
		} else {
			logo.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a word of exactly six digits opens the detail page, for example "123456"
				// loads the detail URL plus "123456". "12345" or "tea" goes to search with the
				// word URI-encoded.
				if (TextUtils.isDigitsOnly(searchWord)
						&& searchWord.length() == 6) {
					webview.loadUrl(Urls.DETAILURL + searchWord);
				} else {
					webview.loadUrl(Urls.SEARCHURL + Uri.encode(searchWord));
				}
				HistoryHelper.saveHistory(webview.getContext(), searchWord);
			}
		});

		return convertView;
	}

}
