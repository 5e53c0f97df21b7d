/*
 * Forwards size and canvas calls to a wrapped TextureView. When the view is null it returns zero
 * sizes or a null canvas and skips the unlock.
 */
package nl.melveza.android.gui;

import android.graphics.Canvas;
import android.view.TextureView;
import android.view.View;

/**
 * Wraps a TextureView; all methods are safe when no view is set.
 */
public class TextureViewWrapper
{
	private TextureView textureView = null;
	
	public TextureViewWrapper(View v)
	{
		this.textureView = (TextureView)v;
	}
	
	public int getHeight()
	{
		return this.textureView == null ? 0 : textureView.getHeight();
	}
	
	public View getView()
	{
		return this.textureView;
	}
	
	public int getWidth()
	{
		return this.textureView == null ? 0 : textureView.getWidth();
	}
	
	public Canvas lockCanvas()
	{
		return this.textureView == null ? null : textureView.lockCanvas();
	}
	
	/**
	 * Pass the canvas from lockCanvas; unlocking posts the drawn frame to the view.
	 */
	public void unlockCanvas(Canvas canvas)
	{
		if (this.textureView != null)
			this.textureView.unlockCanvasAndPost(canvas);
	}
}
