/*
 * Draws a rounded callout bubble with an optional arrow pointing right, holding a primary label
 * followed by a bold secondary label, onto a caller's canvas. Text sizes and paddings come from
 * dimension resources read once in the constructor. draw lays out both labels right to left from
 * the anchor x and sizes the bubble from their measured bounds. It then clamps the bubble
 * vertically inside the given limit and paints the shape and the texts. The Paint and
 * CornerPathEffect come from the caller and are reused. draw clears the path effect and fake-bold
 * flag it sets, but leaves colour, size, alpha and style as it set them.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import app.config.AppConfig;
import nl.mirofen.android.lib.Util;

public class TextCalloutDrawer {

	/**
	 * Recomputed on every draw that has text; these initial values are never read.
	 */
	private int bubbleWidth = 200;
	private int bubbleHeight = 50;
	/**
	 * Widens the bubble on its left side, and sets how far the arrow tip reaches past the right
	 * edge, which sits at x.
	 */
	private int arrowOffset = 0;
	private int primaryTextSize;
	private int secondaryTextSize;

	private String primaryText = null;
	private String secondaryText = null;

	protected int horizontalPadding = 0;
	protected int verticalPadding = 0;

	private Paint paint;
	private CornerPathEffect cornerEffect;
	private Context context;

	private int alpha = 255;
	
	public TextCalloutDrawer(Context context, int arrowOffset, Paint paint, CornerPathEffect cornerEffect) {
		this.context =  context;
		this.arrowOffset = arrowOffset;
		this.paint = paint;
		this.cornerEffect = cornerEffect;

		primaryTextSize = context.getResources().getDimensionPixelSize(2131165553);
		secondaryTextSize = context.getResources().getDimensionPixelSize(2131165554);
		horizontalPadding = context.getResources().getDimensionPixelSize(2131165532);
		verticalPadding = context.getResources().getDimensionPixelSize(2131165534);
	}

	/**
	 * Labels are placed right to left from x. The secondary label ends two paddings before x, and
	 * the primary label ends one padding before the secondary one. Example with horizontalPadding
	 * 10, x 300, secondary bounds 40 wide and primary 60 wide: secondaryTextWidth is 50 and
	 * secondaryLeft is 300-50-20 = 230. primaryTextWidth is then 70, primaryLeft is 230-10-70 =
	 * 150, and bubbleWidth is 70+50+20 = 140. Nothing is drawn when both texts are null.
	 */
	public void draw(Canvas canvas, float x, float y, boolean arrow, int yLimit) {
		if(primaryText != null || secondaryText != null) {
			Rect tempBounds = new Rect();
			// Without a secondary label, this default still anchors the primary label one padding
			// left of x.
			int primaryLeft = 0, secondaryLeft = (int)x - horizontalPadding;
			int primaryTextWidth = 0, secondaryTextWidth = 0;
			int primaryTextHeight = 0, secondaryTextHeight = 0;

			if(secondaryText != null) {
				paint.setTextSize(secondaryTextSize);
				paint.getTextBounds(secondaryText, 0, secondaryText.length(), tempBounds);
				secondaryTextWidth = tempBounds.width() + horizontalPadding;
				secondaryLeft = (int)x - secondaryTextWidth - horizontalPadding - horizontalPadding;
				// Text bounds height plus padding above and below, minus the part of the bounds
				// below the baseline.
				secondaryTextHeight = verticalPadding + tempBounds.height() + verticalPadding - tempBounds.bottom;
			}

			if(primaryText != null) {
				paint.setTextSize(primaryTextSize);
				paint.getTextBounds(primaryText, 0, primaryText.length(), tempBounds);
				primaryTextWidth = tempBounds.width() + horizontalPadding;
				primaryLeft = secondaryLeft - horizontalPadding - primaryTextWidth;
				primaryTextHeight = verticalPadding + tempBounds.height() + verticalPadding - tempBounds.bottom;
			}
			
			bubbleWidth = primaryTextWidth + secondaryTextWidth + (horizontalPadding * 2);
			// Both labels share one row, so the taller one sets the height.
			bubbleHeight = Math.max(primaryTextHeight, secondaryTextHeight);

			// bubbleHeight/2 is integer division, so an odd height loses a pixel: 51 gives a
			// rectangle 50 high around y.
			Rect bubbleBounds = new Rect(	(int)(x-bubbleWidth-arrowOffset),
											(int)(y-(float)(bubbleHeight/2)),
											(int)x,
											(int)(y+(float)(bubbleHeight/2)));
			
			bubbleBounds.top -= verticalPadding;
			bubbleBounds.bottom += verticalPadding;
			
			// Keeps the bubble horizontalPadding clear of the top and of yLimit by shifting it
			// without changing its height. If it fits neither way, the top clamp wins.
			int minY = horizontalPadding;
			int maxY = yLimit-horizontalPadding;
			int hh = bubbleBounds.height();
		
			if(bubbleBounds.top<minY) {
				bubbleBounds.top=minY;
				bubbleBounds.bottom= minY + hh;
			}
			else if(bubbleBounds.bottom>maxY) {
				bubbleBounds.bottom = maxY;
				bubbleBounds.top=maxY - hh;
			}

			// The setAlpha call that follows replaces this colour's alpha, so the alpha field
			// controls the fill's translucency.
			paint.setColor(0xe6163050);

			paint.setAlpha(alpha);
			
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			Path path = new Path();
			path.moveTo(bubbleBounds.left, bubbleBounds.top);
			path.lineTo(bubbleBounds.right, bubbleBounds.top);
			
			// The arrow tip stays at the original y even when the clamp shifted the bubble.
			if(arrow) {
				path.lineTo(bubbleBounds.right + arrowOffset, y);
			}
			
			path.lineTo(bubbleBounds.right, bubbleBounds.bottom);
			path.lineTo(bubbleBounds.left, bubbleBounds.bottom);
			path.close();
			
			// The corner effect rounds the joints of the whole path, the arrow included. It is
			// cleared right after so the caller's paint does not keep it.
			paint.setPathEffect(cornerEffect);
			canvas.drawPath(path, paint);
			paint.setPathEffect(null);

			paint.setColor(Color.WHITE);
			paint.setAlpha(alpha);

			// Both labels share one baseline, bubbleHeight below the padded and possibly clamped
			// top.
			int textY = bubbleBounds.top + bubbleHeight;
			
			if(primaryText != null) {
				paint.setTextSize(primaryTextSize);
				canvas.drawText(primaryText, primaryLeft, textY, paint);
			}
			
			if(secondaryText != null) {
				paint.setTextSize(secondaryTextSize);
				paint.setFakeBoldText(true);
				canvas.drawText(secondaryText, secondaryLeft, textY, paint);
				paint.setFakeBoldText(false);
			}
		}
		else {
			if(AppConfig.IS_BETA) {
			}
		}
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
	
	/**
	 * Both texts go through Util.capitalize; draw skips whichever stored value is null.
	 */
	public void setTexts(String primaryText, String secondaryText) {
		this.primaryText = Util.capitalize(primaryText);
		this.secondaryText = Util.capitalize(secondaryText);
	}
}
