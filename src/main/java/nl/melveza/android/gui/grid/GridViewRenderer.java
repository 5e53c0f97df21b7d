package nl.melveza.android.gui.grid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Date;

import ads.view.AdViewConfig;
import app.content.PlacementElement;
import channels.Channel;
import channels.ChannelRepository;
import ellano.ui.helpers.TvGuideViewUtil;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.gui.slider.VMTimeSlider;
import nl.melveza.android.gui.slider.VMTimeSliderButtonOverlay;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;

/**
 * Draws the TV schedule grid into its host (a SurfaceView or a TextureView): the time bar on top,
 * the channel column on the left and one row of broadcast cells per channel, with a line at the
 * current time. Rows load their broadcasts for the visible span as the grid scrolls. Taps open a
 * broadcast or a channel, a long press offers the broadcast's options, and the time slider's
 * buttons move the grid a day back or forward.
 */
public class GridViewRenderer implements View.OnTouchListener, ChangeEventsManager.ChangeListener,
		VMTimeSliderButtonOverlay.TimeSliderOverlayListener {

	public interface GridItemListener {
		void onGridItemClicked(GridItem item);

		void onGridBannerClicked(PlacementElement placement);

		void onGridBannerExternalClicked(String url);
	}

	public interface ChannelClickListener {
		void onChannelItemClicked(String channelId);
	}

	public interface NowClickListener {
		void onNowClicked();
	}

	/**
	 * Told when a broadcast's bookmark (watch list, reminder) changed, so the grid can show it.
	 */
	public interface ProgramUpdateListener {
		void updateProgram(String channelId, String pkey);

		void updateProgramsWithBookmark(String reaction);
	}

	/** A broadcast of the grid, with the point where it was last tapped. */
	public static class GridItem extends nl.melveza.android.gui.grid.GridItem {
		public int hitX = -1;
		public int hitY = -1;

		public GridItem(VMContentItem item) {
			super(item);
		}

		public VMContentItem getContent() {
			return content;
		}
	}

	/** A broadcast placed in its row: left is its offset from the grid's start, in pixels. */
	public static class GridCell extends GridItem {
		protected int left = 0;
		protected int width = 0;

		public GridCell(VMContentItem item) {
			super(item);
		}

		public int getWidth2() {
			return width;
		}
	}

	/** Days shown before the initial day and in all. */
	private static final int DAYS_BEFORE = 2;
	private static final int DAYS = 7;
	/** A row loads this much before and after what is visible. */
	private static final long LOAD_MARGIN_SECONDS = 3L * 3600L;
	/** A row whose request failed is asked again after this long. */
	private static final long RETRY_MILLIS = 30000L;

	private final View host;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GestureDetector gestures;

	/** The slider drawn as the grid's time bar; it also handles the day buttons. */
	public VMTimeSlider timeSlider;

	public int viewWidth = 0;
	public int viewHeight = 0;
	public int totalWidth = 0;
	public int totalHeight = 0;

	private final int barHeight;
	private final int rowHeight;
	private final int channelWidth;
	private final float pixelsPerHour;
	private final int cellPadding;

	private final ArrayList<VMGridBaseRow> rows = new ArrayList<>();
	private final ArrayList<Long> failedAt = new ArrayList<>();
	private final SparseArray<AdViewConfig> ads = new SparseArray<>();
	private final ArrayList<Bitmap> logos = new ArrayList<>();

	private long initialTime;
	private long gridStart;
	private int scrollX = 0;
	private int scrollY = 0;
	private int selectedIndex = -2;
	private String selectedProgram = null;
	private boolean touchHeld = false;
	private boolean rendering = false;
	private boolean paused = false;
	private boolean redrawPosted = false;

	private Bitmap bannerBitmap = null;
	private PlacementElement bannerPlacement = null;

	private GridItemListener gridItemListener;
	private ChannelClickListener channelClickListener;
	private NowClickListener nowClickListener;
	private TvGuideViewUtil.ProgramOptionsListener programOptionsListener;
	private VMTimeSliderButtonOverlay buttonOverlay;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	private final Runnable drawTask = new Runnable() {
		@Override
		public void run() {
			redrawPosted = false;
			drawFrame();
		}
	};

	public static GridViewRenderer create(VMSurfaceGrid host, AttributeSet attrs) {
		GridViewRenderer renderer = new GridViewRenderer(host);
		host.getHolder().addCallback(host);
		return renderer;
	}

	public static GridViewRenderer create(VMTextureGrid host, AttributeSet attrs) {
		GridViewRenderer renderer = new GridViewRenderer(host);
		host.setSurfaceTextureListener(host);
		return renderer;
	}

	protected GridViewRenderer(View host) {
		this.host = host;
		this.context = host.getContext();
		Resources res = context.getResources();
		barHeight = res.getDimensionPixelSize(2131165741);
		rowHeight = Util.dpToPx(context, 56f);
		channelWidth = Util.dpToPx(context, 96f);
		pixelsPerHour = Util.dpToPx(context, 240f);
		cellPadding = Util.dpToPx(context, 6f);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(Util.dpToPx(context, 13f));
		gestures = new GestureDetector(context, new Gestures(), handler);
		if (!host.isInEditMode()) {
			timeSlider = new VMTimeSlider(context, false);
			// Hour labels and scrolling, as the slider's phone mode sets them.
			timeSlider.setTimeSliderFlags(5);
		}
		setInitialTime(Util.getDateForOffset(0));
		registerListeners();
	}

	// ---------------------------------------------------------------- listeners

	public void setGridItemListener(GridItemListener listener) {
		gridItemListener = listener;
	}

	public void setChannelClickListener(ChannelClickListener listener) {
		channelClickListener = listener;
	}

	public void setNowClickListener(NowClickListener listener) {
		nowClickListener = listener;
	}

	public void setProgramOptionsListener(TvGuideViewUtil.ProgramOptionsListener listener) {
		programOptionsListener = listener;
	}

	/** The day buttons over the grid: shown while the grid is touched, they move it a day. */
	public void setTimeSliderOverlay(VMTimeSliderButtonOverlay overlay) {
		buttonOverlay = overlay;
		if (overlay != null) {
			overlay.setTimeSliderOverlayListener(this);
		}
	}

	/** Touches reach the grid from here on. */
	public void registerListeners() {
		host.setOnTouchListener(this);
	}

	public void detachListeners() {
		host.setOnTouchListener(null);
		touchHeld = false;
	}

	public void registerChangeListeners() {
		ChangeEventsManager.getInstance().addChangeListener(this);
	}

	public void release() {
		ChangeEventsManager.getInstance().removeChangeListener(this);
		logos.clear();
	}

	@Override
	public void onChangeEvent(Object data, ChangeEventsManager.EventType eventType) {
		// Channel logos arrive later than the rows that show them; a failed load (no bitmap) is not asked for again.
		if (eventType == ChangeEventsManager.EventType.BITMAP_RECEIVED && data instanceof ChangeEventsManager.BitmapData
				&& ((ChangeEventsManager.BitmapData) data).bitmap != null && String.valueOf(((ChangeEventsManager.BitmapData) data).key).startsWith("icn_")) {
			loadBitmaps();
			requestRedraw();
		}
	}

	@Override
	public void onBackClicked(VMTimeSliderButtonOverlay overlay) {
		centerOnTime(getCenterTime() - 86400L);
	}

	@Override
	public void onNextClicked(VMTimeSliderButtonOverlay overlay) {
		centerOnTime(getCenterTime() + 86400L);
	}

	// ---------------------------------------------------------------- data

	/** The day the grid shows first; the grid spans two days before it to five after. */
	public void setInitialTime(Date date) {
		initialTime = (date != null) ? date.getTime() / 1000L : System.currentTimeMillis() / 1000L;
		gridStart = initialTime - DAYS_BEFORE * 86400L;
		if (timeSlider != null) {
			// The slider counts its day labels from its base, two days before today.
			timeSlider.renderer.setTime(new Date(gridStart * 1000L));
		}
		updateTotals();
	}

	/** Drops the loaded broadcasts; with reload the rows are built again for the current channels. */
	public void reset(boolean reload) {
		for (VMGridBaseRow row : rows) {
			row.clear();
		}
		if (reload) {
			refreshData(true);
		}
		requestRedraw();
	}

	/** Builds one row per channel of the user (all channels when the user has chosen none). */
	public void refreshData(boolean force) {
		if (!force && !rows.isEmpty()) {
			loadVisibleRows();
			return;
		}
		rows.clear();
		failedAt.clear();
		logos.clear();
		ChannelRepository repository = ContentManager.getInstance().getAssetCollection();
		if (repository != null) {
			Channel[] channels = null;
			if (ProfileManager.getInstance().getUser() != null) {
				String[] ids = ProfileManager.getInstance().getUser().getChannelIds();
				if (ids != null && ids.length > 0) {
					channels = repository.getChannels(ids);
				}
			}
			if (channels == null || channels.length == 0) {
				channels = repository.getChannels();
			}
			if (channels != null) {
				for (Channel channel : channels) {
					if (channel == null) continue;
					VMGridBaseRow row = new VMGridBaseRow(channel.id);
					row.label = channel.name;
					rows.add(row);
					failedAt.add(0L);
				}
			}
		}
		loadBitmaps();
		updateTotals();
		loadVisibleRows();
		requestRedraw();
	}

	public void onDataChanged() {
		refreshData(true);
	}

	public void forceRefresh() {
		reset(true);
	}

	public void refreshGrid() {
		if (rows.isEmpty()) {
			refreshData(true);
		} else {
			loadVisibleRows();
			requestRedraw();
		}
	}

	/** Loads the channel logos; the ones not yet in the cache arrive with a bitmap event. */
	public void loadBitmaps() {
		int size = Util.dpToPx(context, 40f);
		logos.clear();
		for (VMGridBaseRow row : rows) {
			Bitmap logo = null;
			if (row.channel != null && row.channel.logo != null) {
				logo = RequestManager.getInstance().loadResizedBitmap(GuiLayoutHelper.IconPaths.resolve(row.channel.logo),
						0, "channels", "icn_" + row.channelId, size, size, 0L);
			}
			logos.add(logo);
		}
	}

	/** Marks every row's broadcasts to read their watch list and reminder state again. */
	public void invalidateRows(boolean state) {
		for (VMGridBaseRow row : rows) {
			row.setAllDirty(state);
		}
	}

	public void updateBookmark(String channelId, String pkey) {
		int index = indexOfChannel(channelId);
		if (index >= 0) {
			rows.get(index).setAllDirty(true);
		}
		requestRedraw();
	}

	public void onBookmarkChanged(String reaction) {
		invalidateRows(true);
		requestRedraw();
	}

	/** Requests the broadcasts of the visible rows for the visible span and its margins. */
	private void loadVisibleRows() {
		if (rows.isEmpty()) return;
		long from = Math.max(gridStart, xToTime(channelWidth) - LOAD_MARGIN_SECONDS);
		long to = Math.min(gridStart + DAYS * 86400L, xToTime(Math.max(viewWidth, channelWidth + 1)) + LOAD_MARGIN_SECONDS);
		int first = Math.max(0, firstVisibleRow() - 1);
		int last = Math.min(rows.size() - 1, lastVisibleRow() + 1);
		long now = System.currentTimeMillis();
		for (int i = first; i <= last; i++) {
			VMGridBaseRow row = rows.get(i);
			if (row.loading || now - failedAt.get(i) < RETRY_MILLIS) continue;
			GridTimeRange range = row.getLoadableRange(from, to);
			if (range != null) {
				requestRow(i, row, range);
			}
		}
	}

	/** Asks for the row's broadcasts of the TV day (06:00 to 06:00) where the span starts; the rest of the span follows. */
	private void requestRow(final int index, final VMGridBaseRow row, GridTimeRange wanted) {
		final String day = Util.getDateKeyFromSeconds(wanted.start);
		final GridTimeRange range = new GridTimeRange(wanted.start, Math.min(wanted.end, Util.parseSixAmSeconds(day) + 86400L));
		row.loading = true;
		Response.Listener<Object> callback = new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				row.loading = false;
				if (response instanceof VMContentItem[]) {
					addBroadcasts(row, (VMContentItem[]) response);
					row.ranges.add(range.start, range.end);
					loadVisibleRows();
				} else if (index < failedAt.size() && rows.get(index) == row) {
					failedAt.set(index, System.currentTimeMillis());
				}
				requestRedraw();
			}
		};
		RequestManager.getInstance().getGridRow(callback, day, row.channelId, range);
	}

	private void addBroadcasts(VMGridBaseRow row, VMContentItem[] items) {
		for (VMContentItem item : items) {
			if (item == null) continue;
			GridCell cell = new GridCell(item);
			if (cell.broadcast == null || row.seenIds.contains(cell.broadcast.id)) continue;
			row.seenIds.add(cell.broadcast.id);
			cell.left = timeToOffset(cell.broadcast.startTime);
			cell.width = Math.max(1, timeToOffset(cell.broadcast.endTime) - cell.left);
			row.cells.add(cell);
		}
		row.loadedCount = row.cells.size();
	}

	// ---------------------------------------------------------------- ads

	/** Places an ad row above the channel at the given position. */
	public void addAd(Context context, Integer position, AdViewConfig config) {
		if (position != null && config != null) {
			ads.put(position, config);
			updateTotals();
			requestRedraw();
		}
	}

	/** The banner shown in the ad rows; a tap on it goes to the grid item listener. */
	public void setBanner(Bitmap bitmap, PlacementElement placement) {
		bannerBitmap = bitmap;
		bannerPlacement = placement;
		if (ads.size() == 0 && bitmap != null) {
			ads.put(0, null);
		}
		updateTotals();
		requestRedraw();
	}

	// ---------------------------------------------------------------- selection and position

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		requestRedraw();
	}

	public void setSelectedChannel(String channelId) {
		int index = indexOfChannel(channelId);
		selectedIndex = index;
		if (index >= 0) {
			scrollTo(scrollX, rowTop(index) - barHeight);
		}
		requestRedraw();
	}

	public void selectProgram(String channelId, String programId) {
		setSelectedChannel(channelId);
		selectedProgram = programId;
		int index = indexOfChannel(channelId);
		if (index >= 0) {
			for (nl.melveza.android.gui.grid.GridItem cell : rows.get(index).cells) {
				if (cell.broadcast != null && programId != null && programId.equals(cell.broadcast.id)) {
					centerOnTime(cell.broadcast.startTime);
					break;
				}
			}
		}
		requestRedraw();
	}

	public void centerOnNow() {
		centerOnTime(nowSeconds());
	}

	/** Scrolls so that the given time (in seconds) lies in the middle of the programme area. */
	public void centerOnTime(long timeSeconds) {
		int programWidth = Math.max(0, viewWidth - channelWidth);
		scrollTo(timeToOffset(timeSeconds) - programWidth / 2, scrollY);
	}

	public long getCurrentTimeMillis() {
		return getCenterTime() * 1000L;
	}

	public boolean isTouchHeld() {
		return touchHeld;
	}

	private long getCenterTime() {
		return xToTime(channelWidth + Math.max(0, viewWidth - channelWidth) / 2);
	}

	private void scrollTo(int x, int y) {
		scrollX = Math.max(0, Math.min(x, Math.max(0, totalWidth - viewWidth)));
		scrollY = Math.max(0, Math.min(y, Math.max(0, totalHeight - viewHeight)));
		if (timeSlider != null) {
			timeSlider.renderer.setOffset(channelWidth - scrollX);
		}
		loadVisibleRows();
		requestRedraw();
	}

	// ---------------------------------------------------------------- size and rendering

	public void setupGridForDimensions(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		updateTotals();
		if (timeSlider != null && width > 0) {
			// The bar shows the grid's own scale: its seconds across the width match the cells'.
			timeSlider.renderer.resize(width, barHeight);
			timeSlider.renderer.setScale((int) (width * 3600f / pixelsPerHour), 0);
		}
		if (rows.isEmpty()) {
			refreshData(true);
		}
		scrollTo(scrollX, scrollY);
	}

	/** The texture host's size: a texture that has a size can be drawn on. */
	public void resizeGrid(int width, int height) {
		setupGridForDimensions(width, height);
		startOrRedraw();
	}

	public void startOrRedraw() {
		rendering = true;
		requestRedraw();
	}

	public void onSurfaceResumed() {
		startOrRedraw();
	}

	public void stopRenderThread() {
		rendering = false;
		handler.removeCallbacks(drawTask);
		redrawPosted = false;
	}

	public void pauseRendering() {
		paused = true;
	}

	public void resumeRendering() {
		paused = false;
		requestRedraw();
	}

	public void cleanupRenderer() {
		stopRenderThread();
		release();
		rows.clear();
		failedAt.clear();
	}

	public void requestRedraw() {
		if (!redrawPosted) {
			redrawPosted = true;
			handler.post(drawTask);
		}
	}

	private void drawFrame() {
		if (!rendering || paused || viewWidth <= 0 || viewHeight <= 0) return;
		Canvas canvas = null;
		try {
			canvas = lockCanvas();
			if (canvas != null) {
				draw(canvas);
			}
		} finally {
			if (canvas != null) unlockCanvas(canvas);
		}
	}

	private Canvas lockCanvas() {
		if (host instanceof SurfaceView) {
			return ((SurfaceView) host).getHolder().lockCanvas();
		}
		if (host instanceof TextureView) {
			return ((TextureView) host).lockCanvas();
		}
		return null;
	}

	private void unlockCanvas(Canvas canvas) {
		if (host instanceof SurfaceView) {
			((SurfaceView) host).getHolder().unlockCanvasAndPost(canvas);
		} else if (host instanceof TextureView) {
			((TextureView) host).unlockCanvasAndPost(canvas);
		}
	}

	/** Draws the whole grid as it stands. */
	public void draw(Canvas canvas) {
		canvas.drawColor(0xFF0E2238);
		int first = firstVisibleRow();
		int last = lastVisibleRow();
		long now = nowSeconds();
		for (int i = first; i <= last && i < rows.size(); i++) {
			int top = rowTop(i) - scrollY;
			if (ads.indexOfKey(i) >= 0) {
				drawBanner(canvas, top - rowHeight);
			}
			drawRow(canvas, rows.get(i), i, top, now);
		}
		// The now line runs over the rows, under the time bar.
		float nowX = channelWidth + timeToOffset(now) - scrollX;
		if (nowX >= channelWidth && nowX <= viewWidth) {
			paint.setColor(0xFFCC0000);
			canvas.drawRect(nowX - 1, barHeight, nowX + 1, viewHeight, paint);
		}
		drawTimeBar(canvas);
	}

	private void drawRow(Canvas canvas, VMGridBaseRow row, int index, int top, long now) {
		int bottom = top + rowHeight;
		canvas.save();
		canvas.clipRect(channelWidth, Math.max(top, barHeight), viewWidth, bottom);
		for (nl.melveza.android.gui.grid.GridItem item : row.cells) {
			if (!(item instanceof GridCell)) continue;
			GridCell cell = (GridCell) item;
			float left = channelWidth + cell.left - scrollX;
			float right = left + cell.width;
			if (right < channelWidth || left > viewWidth) continue;
			cell.refreshIfDirty();
			boolean selected = selectedProgram != null && selectedProgram.equals(cell.broadcast.id);
			if (selected) {
				paint.setColor(0xFFCC0000);
			} else if (cell.broadcast.isHighlighted) {
				paint.setColor(0xFF2F6DB5);
			} else if (cell.isActiveAt(now)) {
				paint.setColor(0xFF274A70);
			} else {
				paint.setColor(0xFF163050);
			}
			rect.set(left + 1, top + 1, right - 1, bottom - 1);
			canvas.drawRect(rect, paint);
			if (cell.broadcast.isReminderSet) {
				paint.setColor(0xFFFFC107);
				canvas.drawRect(right - cellPadding - 1, top + 1, right - 1, top + 1 + cellPadding, paint);
			}
			float textLeft = Math.max(left, channelWidth) + cellPadding;
			float available = right - cellPadding - textLeft;
			if (available > 0 && cell.broadcast.title != null) {
				String title = TextUtils.ellipsize(cell.broadcast.title, new android.text.TextPaint(textPaint), available,
						TextUtils.TruncateAt.END).toString();
				canvas.drawText(title, textLeft, top + rowHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
			}
		}
		canvas.restore();

		// The channel column stays in place while the rows scroll sideways.
		paint.setColor(index == selectedIndex ? 0xFF274A70 : 0xFF0A1A2C);
		canvas.drawRect(0, Math.max(top, barHeight), channelWidth, bottom, paint);
		Bitmap logo = index < logos.size() ? logos.get(index) : null;
		if (logo != null) {
			int size = Math.min(rowHeight, channelWidth) - 2 * cellPadding;
			Rect dst = new Rect((channelWidth - size) / 2, top + (rowHeight - size) / 2, (channelWidth + size) / 2, top + (rowHeight + size) / 2);
			canvas.drawBitmap(logo, null, dst, null);
		} else if (row.label != null) {
			String label = TextUtils.ellipsize(row.label, new android.text.TextPaint(textPaint), channelWidth - 2 * cellPadding,
					TextUtils.TruncateAt.END).toString();
			canvas.drawText(label, cellPadding, top + rowHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
		}
	}

	private void drawBanner(Canvas canvas, int top) {
		if (top + rowHeight < barHeight || top > viewHeight) return;
		if (bannerBitmap != null) {
			canvas.drawBitmap(bannerBitmap, null, new Rect(0, top, viewWidth, top + rowHeight), null);
		} else {
			paint.setColor(0xFF2B2B2B);
			canvas.drawRect(0, top, viewWidth, top + rowHeight, paint);
		}
	}

	private void drawTimeBar(Canvas canvas) {
		if (timeSlider != null && timeSlider.renderer.isReady()) {
			timeSlider.renderer.drawTimeBar(canvas, paint);
			return;
		}
		// Without the slider the bar shows the hours itself.
		paint.setColor(0xFF163050);
		canvas.drawRect(0, 0, viewWidth, barHeight, paint);
		long firstHour = (xToTime(channelWidth) / 3600L) * 3600L;
		for (long t = firstHour; xToTime(viewWidth) >= t; t += 3600L) {
			float x = channelWidth + timeToOffset(t) - scrollX;
			if (x < channelWidth) continue;
			canvas.drawText(Util.formatClock(t), x + cellPadding, barHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
		}
	}

	// ---------------------------------------------------------------- touch

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touchHeld = true;
			if (buttonOverlay != null) buttonOverlay.fadeIn();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touchHeld = false;
			if (buttonOverlay != null) buttonOverlay.fadeOut(1500L);
		}
		return gestures.onTouchEvent(event) || action == MotionEvent.ACTION_DOWN;
	}

	private class Gestures extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			scrollTo(scrollX + (int) distanceX, scrollY + (int) distanceY);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return onTap((int) e.getX(), (int) e.getY());
		}

		@Override
		public void onLongPress(MotionEvent e) {
			GridCell cell = cellAt((int) e.getX(), (int) e.getY());
			if (cell != null && programOptionsListener != null) {
				programOptionsListener.onProgramOptionsClick(host, cell.broadcast.element, e);
			}
		}
	}

	/** Handles a tap at a point of the view; answers whether something took it. */
	public boolean onTap(int x, int y) {
		if (y < barHeight) {
			// A tap on the time bar goes back to now.
			centerOnNow();
			if (nowClickListener != null) {
				nowClickListener.onNowClicked();
			}
			return true;
		}
		int index = rowAt(y);
		if (index < 0) {
			// Above the first channel there may be an ad row.
			if (bannerPlacement != null && gridItemListener != null && y + scrollY < totalHeight) {
				gridItemListener.onGridBannerClicked(bannerPlacement);
				return true;
			}
			return false;
		}
		if (x < channelWidth) {
			if (channelClickListener != null) {
				channelClickListener.onChannelItemClicked(rows.get(index).channelId);
			}
			return true;
		}
		GridCell cell = cellAt(x, y);
		if (cell == null) return false;
		cell.hitX = x;
		cell.hitY = y;
		selectedProgram = cell.broadcast.id;
		requestRedraw();
		if (gridItemListener != null) {
			gridItemListener.onGridItemClicked(cell);
		}
		return true;
	}

	private GridCell cellAt(int x, int y) {
		int index = rowAt(y);
		if (index < 0 || x < channelWidth) return null;
		int offset = x - channelWidth + scrollX;
		for (nl.melveza.android.gui.grid.GridItem item : rows.get(index).cells) {
			if (item instanceof GridCell) {
				GridCell cell = (GridCell) item;
				if (offset >= cell.left && offset < cell.left + cell.width) return cell;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- geometry

	private void updateTotals() {
		totalWidth = channelWidth + (int) (DAYS * 24 * pixelsPerHour);
		totalHeight = rowTop(rows.size());
	}

	/** Top of a row in grid coordinates, below the time bar and the ad rows above it. */
	private int rowTop(int index) {
		int adsAbove = 0;
		for (int i = 0; i < ads.size(); i++) {
			if (ads.keyAt(i) <= index) adsAbove++;
		}
		return barHeight + (index + adsAbove) * rowHeight;
	}

	/** The row at a view y, or -1 for the bar, an ad row or below the last row. */
	private int rowAt(int y) {
		int gridY = y + scrollY;
		for (int i = Math.max(0, firstVisibleRow()); i < rows.size(); i++) {
			int top = rowTop(i);
			if (gridY < top) return -1;
			if (gridY < top + rowHeight) return i;
		}
		return -1;
	}

	private int firstVisibleRow() {
		int index = scrollY / rowHeight - ads.size();
		return Math.max(0, index);
	}

	private int lastVisibleRow() {
		return Math.min(rows.size() - 1, (scrollY + viewHeight) / rowHeight);
	}

	private int indexOfChannel(String channelId) {
		if (channelId == null) return -1;
		for (int i = 0; i < rows.size(); i++) {
			if (channelId.equals(rows.get(i).channelId)) return i;
		}
		return -1;
	}

	private int timeToOffset(long seconds) {
		return (int) ((seconds - gridStart) * pixelsPerHour / 3600f);
	}

	private long xToTime(int viewX) {
		return gridStart + (long) ((viewX - channelWidth + scrollX) * 3600f / pixelsPerHour);
	}

	private long nowSeconds() {
		return SessionManager.getInstance().now() / 1000L;
	}
}
