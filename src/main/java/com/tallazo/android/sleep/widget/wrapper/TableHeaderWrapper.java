package com.tallazo.android.sleep.widget.wrapper;

import android.view.View;
import android.widget.TextView;

import com.tallazo.android.sleep.R;

/**
 * Uses the ViewHolder pattern: child views of the row are looked up once and cached.
 */
public class TableHeaderWrapper {
	public TableHeaderWrapper(View row) {
		this.row = row;
	}

	private View row;

	private TextView headerTextView;

	public TextView getHeaderTextView() {
		// The view is looked up on first call only. A null result is not kept, so later calls
		// search again.
		if (headerTextView == null) {
			this.headerTextView = (TextView) row
					.findViewById(R.id.table_row_header_text_view);
		}
		return headerTextView;
	}

}
