/*
 * Caches the child views of one table row (three labels, an image, a progress bar, an accessory
 * icon and a checkbox). Each getter looks its view up in the wrapped row by id on the first call
 * and reuses it after that. The visibility and icon setters go through these getters, so they do
 * the lookup themselves and need no earlier call.
 */
package com.tallazo.android.sleep.widget.wrapper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.widget.AsyncImageView;

/**
 * Uses the ViewHolder pattern: child views of the row are looked up once and cached.
 */
public class TableRowWrapper {

	/**
	 * These are drawable resource ids, the kind of value setAccessoryIndicatorType passes to the
	 * icon.
	 */
	public static final int ACCESSORY_INDICATOR_ARROW = R.drawable.row_accessory_arrow;
	public static final int ACCESSORY_INDICATOR_MENU = R.drawable.row_accessory_menu_default;

	public TableRowWrapper(View row) {
		this.row = row;
	}

	private View row;

	private TextView primaryLabel;

	private TextView secondaryLabel;

	private TextView valueLabel;

	private AsyncImageView imageView;

	private ProgressBar progressBar;

	private ImageView accessoryIndicator;

	private CheckBox checkbox;

	public TextView getPrimaryLabel() {
		if (primaryLabel == null) {
			this.primaryLabel = (TextView) row
					.findViewById(R.id.table_row_primary_text_view);
		}
		return primaryLabel;
	}

	public TextView getSecondaryLabel() {
		if (secondaryLabel == null) {
			this.secondaryLabel = (TextView) row
					.findViewById(R.id.table_row_secondary_text_view);
		}
		return secondaryLabel;
	}

	public TextView getValueLabel() {
		if (valueLabel == null) {
			this.valueLabel = (TextView) row
					.findViewById(R.id.table_row_value_text_view);
		}
		return valueLabel;
	}

	public ImageView getAccessoryIndicator() {
		if (accessoryIndicator == null) {
			this.accessoryIndicator = (ImageView) row
					.findViewById(R.id.table_row_accessory_image_view);
		}
		return accessoryIndicator;
	}

	public CheckBox getCheckbox() {
		if (checkbox == null) {
			this.checkbox = (CheckBox) row
					.findViewById(R.id.table_row_checkbox);
		}
		return checkbox;
	}

	/**
	 * The view with this id must be an AsyncImageView in the row's layout, or the cast throws
	 * ClassCastException.
	 */
	public AsyncImageView getImageView() {
		if (imageView == null) {
			this.imageView = (AsyncImageView) row
					.findViewById(R.id.table_row_image_view);
		}
		return imageView;
	}

	public ProgressBar getProgressBar() {
		if (progressBar == null) {
			this.progressBar = (ProgressBar) row
					.findViewById(R.id.progress_bar);
		}
		return progressBar;
	}

	/**
	 * Once a bar is set, getProgressBar returns it instead of searching the row. Passing null
	 * makes the next call search again.
	 */
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * false maps to GONE, so the bar takes no layout space at all rather than leaving an empty
	 * gap.
	 */
	public void setProgressBarVisibilty(boolean visable) {
		getProgressBar().setVisibility(visable ? View.VISIBLE : View.GONE);
	}

	public void setPrimaryLabelVisibility(boolean visable) {
		getPrimaryLabel().setVisibility(visable ? View.VISIBLE : View.GONE);
	}

	public void setSecondaryLabelVisibility(boolean visable) {
		getSecondaryLabel().setVisibility(visable ? View.VISIBLE : View.GONE);
	}

	public void setValueLabelVisibility(boolean visable) {
		getValueLabel().setVisibility(visable ? View.VISIBLE : View.GONE);
	}

	public void setAccessoryIndicatorVisibility(boolean visable) {
		getAccessoryIndicator().setVisibility(
				visable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Passes a View visibility constant through unchanged, so INVISIBLE, which the boolean
	 * overload never produces, keeps the space reserved.
	 */
	public void setAccessoryIndicatorVisibility(int visibility) {
		getAccessoryIndicator().setVisibility(visibility);
	}

	public void setCheckboxVisibility(boolean visable) {
		getCheckbox().setVisibility(visable ? View.VISIBLE : View.GONE);
	}

	public void setImageViewVisibility(boolean visable) {
		getImageView().setVisibility(visable ? View.VISIBLE : View.GONE);
	}

	public void setImageViewVisibility(int visibility) {
		getImageView().setVisibility(visibility);
	}

	/**
	 * type is a drawable resource id, for example ACCESSORY_INDICATOR_ARROW, shown as the
	 * indicator's image.
	 */
	public void setAccessoryIndicatorType(int type) {
		getAccessoryIndicator().setImageResource(type);
	}

}
