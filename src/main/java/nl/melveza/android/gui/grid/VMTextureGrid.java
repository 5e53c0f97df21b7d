/*
 * Hosts a GridViewRenderer on a TextureView drawn in a software layer, driven by SurfaceTexture
 * callbacks instead of SurfaceHolder ones. Both texture availability and size changes resize the
 * grid to the reported dimensions, and destroying the texture stops the render thread. Window
 * attach registers the renderer's listeners, and detach releases and resets it before the view's
 * own detach. Scrollbar extent and range come from the renderer's view and total sizes.
 */
package nl.melveza.android.gui.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import app.config.AppConfig;

public class VMTextureGrid extends TextureView implements GridRendererHost, TextureView.SurfaceTextureListener {

	@SuppressWarnings("unused")
	private static final boolean debug = AppConfig.IS_BETA;


	private final GridViewRenderer renderer;

    public VMTextureGrid(Context context) {
        this(context, null, 0);
    }

    public VMTextureGrid(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }

    public VMTextureGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

	    // 1 = View.LAYER_TYPE_SOFTWARE
	    //noinspection ResourceType
	    setLayerType( LAYER_TYPE_SOFTWARE, null );

		renderer = GridViewRenderer.create( this, attrs );
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return (renderer != null) ? renderer.viewWidth : 0;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		requestLayout();
		invalidate();
	}

	@Override
	public int computeHorizontalScrollRange() {
		return (renderer != null) ? renderer.totalWidth : 0;
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return (renderer != null) ? renderer.viewHeight : 0;
	}

	@Override
	public int computeVerticalScrollRange() {
		return (renderer != null) ? renderer.totalHeight : 0;
	}

	@Override
	public GridViewRenderer getRenderer() {
		return renderer;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (renderer != null) renderer.registerChangeListeners();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (renderer != null) {
			renderer.release();
			renderer.reset( false );
		}
	    super.onDetachedFromWindow();
	}

	@Override
	public void onSurfaceTextureAvailable( SurfaceTexture surfaceTexture, int width, int height ) {
		if (renderer == null) return;
		// A newly available texture is handled like a resize to its initial size.
		renderer.resizeGrid( width, height );
    }

	@Override
	public boolean onSurfaceTextureDestroyed( SurfaceTexture surfaceTexture ) {
		if (renderer != null) renderer.stopRenderThread();
		// Returning true tells TextureView to release the SurfaceTexture itself once this callback
		// returns.
		return true;
    }

	@Override
	public void onSurfaceTextureSizeChanged( SurfaceTexture surfaceTexture, int width, int height ) {
		if (renderer == null) return;
		renderer.resizeGrid( width, height );
    }

	/**
	 * Left empty; texture updates need no action from this view.
	 */
	@SuppressWarnings("EmptyMethod")
	@Override
	public void onSurfaceTextureUpdated( SurfaceTexture surfaceTexture ) {
		// is called when surfacetexture has been updated through updateTexImage()
    }
}
