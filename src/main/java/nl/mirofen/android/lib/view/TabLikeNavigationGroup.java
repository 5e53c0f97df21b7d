/*
 * Draws a row of text labels, highlights the selected one and slides an underline beneath it.
 * Labels come from the entries attribute or from setTabTextList, and initialize turns them into
 * TabItem records with measured widths. onMeasure then gives each record a center, a baseline and
 * a click rectangle, which onDraw paints and onTouchEvent hit-tests, so a measure pass must come
 * before touches are handled. onDraw sets the underline target, and animationRunnable moves the
 * drawn position toward it every 15 ms, redrawing until the two match.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.AppConfig;

import nl.mirofen.android.lib.R;

public class TabLikeNavigationGroup extends View {
 
	/**
	 * Called on touch release after a tab change and on every setSelectedTab call.
	 */
	private OnTabChangedListener onTabChangedListener;

	/**
	 * Raw labels; tabs is built from them and stays null while there is no label.
	 */
	private String[] tabTexts = null;
	private TabItem[] tabs = null;

	private int textColor, selectedTextColor, touchedTextColor;
	private Paint textPaint, linePaint;

	private float textSize;
	private String typefacePath;
	
	private float density;

	/**
	 * Gap between the text baseline and the underline, in dp until the constructor multiplies it
	 * by density (5 at density 2 gives 10 px).
	 */
	private float underlineOffset = 5f;
	private float lineY;
	/**
	 * The current values are what is drawn; the target values are taken from the selected tab's
	 * ink bounds in onDraw.
	 */
	private float currentX;
	private float targetX;
	private float targetWidth;
	private float currentWidth;
	
	/**
	 * True from an ACTION_DOWN that changed the tab until the next ACTION_UP, and switches the
	 * selected text and the underline to touchedTextColor.
	 */
	protected boolean touched;
	/**
	 * Keeps drawUnderline from starting the runnable again while it is already scheduled.
	 */
	private boolean animating;
	private final Runnable animationRunnable;
	

	private int selectedTab = 0;

	private boolean equalTabs = false;

	private boolean justify = false;
	private int tabSpacing = 0;
	private int innerWidth = 0;

	/**
	 * Implement this interface to handle tab related action events
	 */
	public interface OnTabChangedListener {
		/**
		 * Called when a tab is selected.
		 * 
		 * @param parent
		 *            TabLikeNavigationGroup who changes its tab.
		 * @param selectedIndex
		 *            the index of the selected tab.
		 */
		void onCurrentItemChanged(TabLikeNavigationGroup parent, int selectedIndex);
	}

	public TabLikeNavigationGroup(Context context) {
		this(context, null);
	}

	public TabLikeNavigationGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabLikeNavigationGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		animationRunnable = new Runnable() {

			@Override
			public void run() {
				
				// Each frame covers a quarter of the remaining distance, at least 0.8 px, and
				// snaps once the rest fits in one step; from 0 toward 100 the steps are 25, then
				// 18.75, and so on.
				float oldX = Math.abs(targetX - currentX);
				
				float step = clampStep(Math.abs((targetX - currentX) * 0.25f));
				
				if (oldX > step) {
					currentX += (targetX < currentX  ? -step : step);

				} else {
					currentX = targetX;
				}
				
				// Width eases the same way; here oldWidth is the step size and diffWidth is the
				// remaining gap.
				float oldWidth = clampStep(Math.abs((targetWidth - currentWidth) * 0.25f));
				
				float diffWidth = Math.abs(targetWidth - currentWidth);
				
				if (diffWidth > oldWidth) {
					currentWidth += (targetWidth < currentWidth  ? -oldWidth : oldWidth);

				} else {
					currentWidth = targetWidth;
				}
				
				// The snaps make both values exactly equal in the end, which is what stops the
				// rescheduling.
				if(currentWidth == targetWidth &&  currentX == targetX){
					animating = false;
				}else{
					postDelayed(this, 15);
				}
				
				invalidate();
			}
		};
		
		Resources r = getResources();
		
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TabLikeNavigationGroup);

		density = r.getDisplayMetrics().density;
		
		underlineOffset = underlineOffset*density;
		
		try {
			this.typefacePath = arr.getString(R.styleable.TabLikeNavigationGroup_typefacePath);
			// If not set, text size defaults to 24 dp and all three colors default to black.
			this.textSize = arr.getDimension(R.styleable.TabLikeNavigationGroup_textSize, density*24);
			this.textColor = arr.getColor(R.styleable.TabLikeNavigationGroup_textColor, r.getColor(android.R.color.black));
			this.selectedTextColor = arr.getColor(R.styleable.TabLikeNavigationGroup_selectedTextColor, r.getColor(android.R.color.black));
			this.touchedTextColor = arr.getColor(R.styleable.TabLikeNavigationGroup_touchedTextColor, r.getColor(android.R.color.black));
			this.equalTabs = arr.getBoolean(R.styleable.TabLikeNavigationGroup_equalTabSize, false);
			this.tabSpacing = arr.getDimensionPixelSize(R.styleable.TabLikeNavigationGroup_tabSpacing, 0);
			this.justify = arr.getBoolean(R.styleable.TabLikeNavigationGroup_justify, false);
			// android:entries is optional; when it is absent tabTexts stays null and no tabs are
			// built.
			CharSequence[] seq = arr.getTextArray(R.styleable.TabLikeNavigationGroup_android_entries);
			if (seq != null) {
				this.tabTexts = new String[seq.length];
				for (int i = 0; i < seq.length; i++) {
					this.tabTexts[i] = seq[i].toString();
				}
			}
		} finally {
			// Done in finally so the TypedArray is recycled even if reading an attribute throws.
			arr.recycle();
		}

		initialize();
	}

	/**
	 * Paints are created only once, so setTabTextList can call this again without losing them, and
	 * tabs are built only while null. In the layout editor neither the typeface nor the tabs are
	 * set up.
	 */
	private void initialize() {
		setClickable(true);
		
		if (this.textPaint == null) {
			this.textPaint = new Paint();
			this.textPaint.setAntiAlias(true);
			this.textPaint.setDither(true);
			this.textPaint.setColor(textColor);
			this.textPaint.setTextSize(textSize);
			this.textPaint.setTextAlign(Paint.Align.CENTER);
		}
		
		if (this.linePaint == null) {
			this.linePaint = new Paint();
			this.linePaint.setStyle(Paint.Style.STROKE);
			this.linePaint.setAntiAlias(true);
			this.linePaint.setDither(true);
			this.linePaint.setColor(selectedTextColor);
			this.linePaint.setStrokeWidth(2*density);
		}

		if (!isInEditMode()) {
			if (this.typefacePath != null) {
				Typeface fontFace = Typeface.createFromAsset(getContext().getAssets(), this.typefacePath);
				textPaint.setTypeface(fontFace);
			}
			if (this.tabs == null && this.tabTexts != null && this.tabTexts.length > 0) {
				this.tabs = new TabItem[this.tabTexts.length];
				int i = 0;
				for (String text : this.tabTexts) {
					// The advance width from measureText drives layout, while the tight ink box
					// from getTextBounds drives the underline and vertical centering.
					float width = textPaint.measureText(text);
					Rect bounds = new Rect();
					textPaint.getTextBounds(text, 0, text.length(), bounds);

					TabItem item = new TabItem(text, width, this.textSize);
					item.textBounds = bounds;
					if (this.tabs.length > i) {
						this.tabs[i] = item;
					}
					i++;
				}
			}
		}
	}

	public int getInnerWidth() {
		return innerWidth;
	}

	public int getSelectedTab() {
		return selectedTab;
	}

	protected void notifyTabChanged() {
		if (this.onTabChangedListener != null) {
			this.onTabChangedListener.onCurrentItemChanged(this, this.selectedTab);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (this.tabs != null && this.tabs.length > 0) {
			boolean animate = false;
			for (int i = 0; i < this.tabs.length; i++) {
				if (i == this.selectedTab) {
					if(touched){
						textPaint.setColor(this.touchedTextColor);
					}else{
						textPaint.setColor(this.selectedTextColor);
					}
					canvas.drawText(this.tabs[i].text, this.tabs[i].centerX, this.tabs[i].baselineY, textPaint);
					
					// The underline starts at the center minus half the ink width; centerX 150
					// with ink 60 wide gives targetX 120 and width 60.
					lineY = this.tabs[i].baselineY + underlineOffset;
					targetX =  this.tabs[i].centerX - this.tabs[i].textBounds.width()/2;
					targetWidth = this.tabs[i].textBounds.width();
					// A currentX of 0 counts as not yet placed, so the first draw jumps straight
					// to the target instead of sliding in from the left edge.
					if(currentX == 0){
						currentX = targetX;
						currentWidth = targetWidth;
					}

				} else {
					textPaint.setColor(this.textColor);
					canvas.drawText(this.tabs[i].text, this.tabs[i].centerX, this.tabs[i].baselineY, textPaint);
				}
			}
			// Only X is compared, so a change in width alone is snapped, not animated.
			if(targetX != currentX){
				animate = true;
			}
			drawUnderline(canvas, animate);
		}
	}
	
	/**
	 * Without animation it snaps to the target and cancels pending frames; with animation it
	 * starts the runnable only when it is not already running.
	 */
	private void drawUnderline(Canvas canvas,boolean animate){
		
		if(!animate){
			currentX = targetX;
			currentWidth = targetWidth;
			removeCallbacks(animationRunnable);
			animating = false;
		}else{
			synchronized (this) {	
				if(!animating){
					animating = true;
					startAnimation();		
				}		
			}
		}
		
		
		if(touched){
			linePaint.setColor(this.touchedTextColor);
		}else{
			linePaint.setColor(this.selectedTextColor);
		}
		canvas.drawLine(currentX, lineY,currentX + currentWidth, lineY, linePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int baseLine;
		if (this.tabs != null && this.tabs.length > 0) {
	
			// Vertical center plus half the first label's ink height, so that label's ink sits
			// centered; height 100 with ink 30 gives 65.
			baseLine = (int) Math.floor((height / 2f) + (this.tabs[0].textBounds.height() / 2f));
			int mode = MeasureSpec.getMode(widthMeasureSpec);

			int settabs = this.tabs.length;

			// The width is split evenly: 300 px and 3 tabs give centers 50, 150 and 250 and click
			// areas starting at 0, 100 and 200.
			if (mode == MeasureSpec.AT_MOST) {
				float tabWidth = (float) width / this.tabs.length;
				float centerHack = tabWidth / 2f;

				int tempWidth = 0;

				for (int i = 0; i < settabs; i++) {
					if (this.tabs.length > i) {
						this.tabs[i].centerX = (int) ((i * tabWidth) + centerHack);
						this.tabs[i].baselineY = baseLine;
						int wholeTabWidth = (int) tabWidth;
						int tabLeft = wholeTabWidth * i;
						// Arguments are in top, left, bottom, right order.
						this.tabs[i].setBounds(0, tabLeft, height, wholeTabWidth + tabLeft);
						// The compound assignment narrows the float sum back to int on each step.
						tempWidth += tabWidth;
					}
				}
				innerWidth = tempWidth;

			} else {
				// Content width is the sum of the advance widths, or the widest times the count
				// when equalTabs is set, plus spacing between tabs, and it is centered. Widths 40
				// and 60 with spacing 10 in 200 px give 110, startX 45, and centers 65 and 125.
				float startX = 0f;
				float tabWidth = 0f;
				float accumulatedWidth = 0f;
				
				for (int i = 0; i < settabs; i++) {
					if (this.tabs.length > i) {
						TabItem item = this.tabs[i];
						if (this.equalTabs) {
							if (item.width >= tabWidth) {
								tabWidth = item.width;
							}
						} else {
							accumulatedWidth += item.width;
						}
					}
				}

				if (this.equalTabs) {
					accumulatedWidth = tabWidth * settabs;
				}

				if (this.tabSpacing > 0) {
					accumulatedWidth += (float) (settabs - 1) * this.tabSpacing;
				}

				startX = (width / 2f) - (accumulatedWidth / 2f);
				
				// Justify ignores spacing and centering and splits the padded width evenly; 320 px
				// with padding 10 on each side and 3 tabs gives 100 each and centers 60, 160 and
				// 260. It also overwrites each item's text width.
				if(this.justify){
					int wPadded = width - getPaddingLeft() - getPaddingRight();
					
					int nodesWidth = wPadded / settabs;
					float start = (float)getPaddingLeft();
					for (int i = 0; i < settabs; i++) {
						if (this.tabs.length > i) {
							TabItem item = this.tabs[i];
							item.width = nodesWidth;
							item.centerX = (int) Math.floor((item.width/2f) + start);
							item.baselineY = baseLine;
							item.setBounds(0, (int)start , height, (int) (start+item.width));
							start+= item.width;
						}
					}
					innerWidth = width;
				}else{
					for (int i = 0; i < settabs; i++) {
						if (this.tabs.length > i) {
							TabItem item = this.tabs[i];
							if (this.equalTabs) {
								item.width = tabWidth;
							}
	
							item.centerX = (int) Math.floor((item.width/2f) + startX);
							item.baselineY = baseLine;
							item.setBounds(0, (int)startX , height, (int) (startX+item.width));
	
							startX += (item.width + this.tabSpacing);
						}
					}
					// Rounded up so the reported content width never falls short of the fractional
					// total.
					innerWidth = (int) Math.ceil(accumulatedWidth);
				}
			}
		}

		// The view's own size is left to View.onMeasure; the code above only places the tabs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {

	}

	/**
	 * Layout record for one label; baselineY holds 44 until onMeasure sets it.
	 */
	private class TabItem {
		public final String text;
		public float textSize;
		public Rect textBounds;
		public int centerX = 0;
		public int baselineY = 44;
		public Rect clickArea;
		public float width;

		public TabItem(String text, float width, float textSize) {
			this.text = text;
			this.width = width;
			this.textSize = textSize;
		}

		/**
		 * A new Rect is made on each call, so earlier click areas are not shared.
		 */
		public void setBounds(int top, int left, int bottom, int right) {
			clickArea = new Rect();
			clickArea.top = top;
			clickArea.left = left;
			clickArea.bottom = bottom;
			clickArea.right = right;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		final int action = event.getAction();

		if (this.tabs == null || this.tabs.length == 0) {
			return false;
		}

		// Returning true only when a different tab is hit means the rest of that gesture,
		// including ACTION_UP and its notification, reaches this view only after a tab change.
		if (action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			int selectedTab = -1;
			for (int i = 0; i < this.tabs.length; i++) {
				if (this.tabs[i].clickArea.contains(x, y)) {
					selectedTab = i;
					break;
				}
			}

			if (selectedTab >= 0 && selectedTab != this.selectedTab) {
				this.selectedTab = selectedTab;
				touched = true;
				invalidate();
				return true;
			}

		}else if(action == MotionEvent.ACTION_UP){
			touched = false;
			invalidate();
			notifyTabChanged();
		}

		return false;
	}

	public void setEqualTabs(boolean equalTabs) {
		this.equalTabs = equalTabs;
	}

	public void setOnTabChangedListener(OnTabChangedListener listener) {
		this.onTabChangedListener = listener;
	}

	/**
	 * The listener is notified at once, and the next draw slides the underline to the new tab.
	 */
	public void setSelectedTab(int selectedTab, boolean checkHandlers) {
			this.selectedTab = selectedTab;
			notifyTabChanged();
			invalidate();
	}

	/**
	 * Same as setSelectedTab but with no listener call.
	 */
	public void setSelectedTabWithOutCallbacks(int tab, boolean status) {

		this.selectedTab = tab;
		
		invalidate();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		invalidate();
		requestLayout();
	}

	/**
	 * Takes effect at the next measure pass, since no layout is requested here.
	 */
	public void setTabSpacing(int padding) {
		this.tabSpacing = padding;
	}
	
	public void setTabTextList(String[] tabTextList) {
		setTabTextList(tabTextList, false);
	}

	public void setTextColor(int color) {
		this.textColor = color;
		invalidate();
		requestLayout();
	}
	
	public void setTextSize(int size) {
		this.textSize = size;
		if(textPaint != null){
			textPaint.setTextSize(this.textSize);
		}
	}

	public void setTouchedTextColor(int touchedColor) {
		this.touchedTextColor = touchedColor;
		invalidate();
		requestLayout();
	}

	public void setTypeface(String fontPath) {
		this.typefacePath = fontPath;

		if (this.typefacePath != null && !isInEditMode()) {
			Typeface fontFace = Typeface.createFromAsset(getContext().getAssets(), this.typefacePath);
			if (this.textPaint != null) {
				this.textPaint.setTypeface(fontFace);
			}
		}
	}

	/**
	 * With uppercase set, the caller's array is changed in place. Nulling tabs makes initialize
	 * rebuild them, and requestLayout then assigns new positions.
	 */
	public void setTabTextList(String[] tabTextList, boolean uppercase) {

		if (uppercase) {
			for (int j = 0; j < tabTextList.length; j++) {
				tabTextList[j] = tabTextList[j].toUpperCase(AppConfig.DEFAULT_LOCALE);
			}
		}

		this.tabTexts = tabTextList;
		this.tabs = null;

		initialize();
		requestLayout();
		invalidate();
	}
	
	
	/**
	 * The 0.8 px floor stops the quarter-distance steps from shrinking forever, so the snap in the
	 * runnable is always reached.
	 */
	protected float clampStep(float value){
		float minStep = 0.8f;
		if(value < minStep){
			value = minStep;
		} 	
		return value;
	}
	
	/**
	 * Removing any pending post first keeps only one frame chain running.
	 */
	private void startAnimation(){
		removeCallbacks(animationRunnable);
		post(animationRunnable);
	}
	
}
