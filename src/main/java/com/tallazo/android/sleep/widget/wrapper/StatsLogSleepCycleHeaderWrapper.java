/*
 * Caches the header and value TextViews of one table row: each getter looks its child up in the
 * wrapped row by id on the first call and returns the stored reference after that.
 */
package com.tallazo.android.sleep.widget.wrapper;

import android.view.View;
import android.widget.TextView;

import com.tallazo.android.sleep.R;

/**
 * Uses the ViewHolder pattern: child views of the row are looked up once and cached.
 */
public class StatsLogSleepCycleHeaderWrapper {
	public StatsLogSleepCycleHeaderWrapper(View row) {
		this.row = row;
	}

	private View row;

	private TextView headerTextView;

	private TextView valueTextView;

	public TextView getHeaderTextView() {
		// A lookup that finds nothing leaves the field null, so the search runs again on the next
		// call.
		if (headerTextView == null) {
			this.headerTextView = (TextView) row
					.findViewById(R.id.table_row_header_text_view);
		}
		return headerTextView;
	}

	public TextView getValueTextView() {
		if (valueTextView == null) {
			this.valueTextView = (TextView) row
					.findViewById(R.id.table_row_value_text_view);
		}
		return valueTextView;
	}

}
