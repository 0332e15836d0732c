/*
 * Mirrors a ViewPager's position as a row or column of dots. setViewPager makes this view the
 * pager's page-change listener. onPageScrolled, onPageSelected and onPageScrollStateChanged update
 * the tracked page, offset and scroll state, then forward each event to any listener set with
 * setOnPageChangeListener. onMeasure sizes the view from the page count and radius, and onDraw
 * lays out the same geometry along the long axis, drawing every page dot and then the filled dot
 * at the tracked position. Styling is read once in the constructor from attributes, the theme
 * style and resource defaults.
 */
package com.tallazo.android.sleep.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.tallazo.android.sleep.R;

/**
 * Draws one dot per page of a ViewPager, filling the dot of the current page. Without snap the
 * filled dot follows the scroll offset; with snap it jumps once a page is selected.
 */
public class DotPageViewIndicator extends View implements PageViewIndicator {

	// orientation enum value for a row of dots; vertical (1) stacks them top to bottom
	private static final int HORIZONTAL = 0;

	/**
	 * Fills the body of every page dot. onDraw skips it when its alpha is zero.
	 */
	private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Outlines every page dot. onDraw skips it when the stroke width is zero.
	 */
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Paints the single dot for the current page.
	 */
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius in pixels. The spacing, padding offsets and measured size are all derived from
	 * it.
	 */
	private float radius;
	private boolean centered;
	private boolean snap;
	private int orientation;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Page the pager last reported as scrolled or selected. Together with pageOffset it places the
	 * filled dot when snap is off.
	 */
	private int currentPage;
	/**
	 * Page the filled dot sits on when snap is on. Only selection and setCurrentItem change it, so
	 * it jumps rather than slides.
	 */
	private int snapPage;
	private float pageOffset;
	/**
	 * Last state the pager reported. onPageSelected uses it to tell a drag in progress from a
	 * settled page.
	 */
	private int scrollState;

	public DotPageViewIndicator(Context context) {
		this(context, null);
	}

	public DotPageViewIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.dotpageindicator);
	}

	public DotPageViewIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final Resources res = getResources();
		// Density converts the dp defaults to pixels, e.g. a 4 dp radius becomes 8 px at density
		// 2.
		final float density = res.getDisplayMetrics().density;

		// the dotpageindicator style applies when the theme sets no style for the attribute
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DotPageIndicator,
				defStyle, R.style.dotpageindicator);
		centered = a.getBoolean(R.styleable.DotPageIndicator_centered, true);
		orientation = a.getInt(R.styleable.DotPageIndicator_orientation, HORIZONTAL);
		radius = a.getDimension(R.styleable.DotPageIndicator_radius, 4 * density);
		snap = a.getBoolean(R.styleable.DotPageIndicator_snap, false);
		paintPageFill.setStyle(Paint.Style.FILL);
		paintPageFill.setColor(a.getColor(R.styleable.DotPageIndicator_pageColor,
				res.getColor(R.color.dot_page_indicator_page_color)));
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setColor(a.getColor(R.styleable.DotPageIndicator_strokeColor,
				res.getColor(R.color.dot_page_indicator_stroke_color)));
		paintStroke.setStrokeWidth(a.getDimension(R.styleable.DotPageIndicator_strokeWidth,
				1 * density));
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(a.getColor(R.styleable.DotPageIndicator_fillColor,
				res.getColor(R.color.dot_page_indicator_fill_color)));
		a.recycle();
	}

	private int getPageCount() {
		// Zero when no pager is set. onDraw then draws nothing, and onMeasure asks for no length
		// along the dots.
		return viewPager == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count = getPageCount();
		if (count == 0) {
			return;
		}

		int longSize;
		int longPaddingBefore;
		int longPaddingAfter;
		int shortPaddingBefore;
		// The long axis runs along the dots and the short axis across them, so one layout serves
		// both orientations.
		if (orientation == HORIZONTAL) {
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
		} else {
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
		}

		// dot centres are three radii apart, leaving one radius between dots
		final float spacing = radius * 3;
		// Centres sit one radius inside the leading padding on both axes.
		final float shortOffset = shortPaddingBefore + radius;
		float longOffset = longPaddingBefore + radius;
		if (centered) {
			// E.g. 5 dots of radius 4: 4 × 12 + 8 = 56 px, and the start moves by half of the
			// unused length.
			float dotsLength = (count - 1) * spacing + 2 * radius;
			longOffset += (longSize - longPaddingBefore - longPaddingAfter - dotsLength) / 2;
		}

		// the stroke is drawn inside the dot's radius
		final float strokeWidth = paintStroke.getStrokeWidth();
		// With radius 4 and stroke 1 the page dots get radius 3.5, so the stroke spans 3 to 4 and
		// its outer edge meets the filled dot's edge.
		float pageRadius = strokeWidth > 0 ? radius - strokeWidth / 2 : radius;
		for (int i = 0; i < count; i++) {
			float longCenter = longOffset + i * spacing;
			float cx = orientation == HORIZONTAL ? longCenter : shortOffset;
			float cy = orientation == HORIZONTAL ? shortOffset : longCenter;
			if (paintPageFill.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, pageRadius, paintPageFill);
			}
			if (strokeWidth > 0) {
				canvas.drawCircle(cx, cy, pageRadius, paintStroke);
			}
		}

		// E.g. currentPage 1 with pageOffset 0.25 puts the filled dot at 1.25 spacings, a quarter
		// of the way toward the next dot.
		float position = snap ? snapPage : currentPage + pageOffset;
		float longCenter = longOffset + position * spacing;
		float cx = orientation == HORIZONTAL ? longCenter : shortOffset;
		float cy = orientation == HORIZONTAL ? shortOffset : longCenter;
		// Drawn last and at the full radius, so it covers the page dot and its stroke beneath.
		canvas.drawCircle(cx, cy, radius, paintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int count = getPageCount();
		// Each dot is 2r across and the gaps are r, e.g. 5 dots at r = 4 give 40 + 16 = 56 px,
		// matching onDraw's dotsLength.
		int longLength = (int) Math.ceil(count * 2 * radius + Math.max(count - 1, 0) * radius);
		int shortLength = (int) Math.ceil(2 * radius);
		if (orientation == HORIZONTAL) {
			// resolveSize lets an exact or at-most spec from the parent override the wanted size.
			setMeasuredDimension(
					resolveSize(longLength + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
					resolveSize(shortLength + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
		} else {
			setMeasuredDimension(
					resolveSize(shortLength + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
					resolveSize(longLength + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
		}
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		// support-v4 r7's ViewPager takes a single listener; events are forwarded to ours
		viewPager.setOnPageChangeListener(this);
		// The page count may have changed, so both size and drawing are redone.
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		// Moves the pager, then resets all tracked positions directly so the dot shows the item
		// without waiting for the callbacks.
		viewPager.setCurrentItem(item);
		currentPage = item;
		snapPage = item;
		pageOffset = 0;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Call after the adapter's count changes. The count is read only while measuring and drawing,
	 * so nothing updates until then.
	 */
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		// Tracked even with snap on, but only redrawn without snap, since snap draws from
		// snapPage.
		pageOffset = positionOffset;
		if (!snap) {
			invalidate();
		}
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position) {
		// while dragging without snap, onPageScrolled already moves the dot
		if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
			// Both positions follow the selection, so a later switch between scrolled and snapped
			// drawing starts from the same page.
			currentPage = position;
			snapPage = position;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	public void onPageScrollStateChanged(int state) {
		// Only stored here. The next onPageSelected reads it.
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

}
