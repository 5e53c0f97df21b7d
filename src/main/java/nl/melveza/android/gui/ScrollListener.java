package nl.melveza.android.gui;

/**
 * Listener for scroll events of an ObservableScrollView.
 */
public interface ScrollListener {
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
	
	/**
	 * dx and dy are boolean flags, not distances.
	 */
	public void onOverScrolled(int x, int y, boolean dx, boolean dy);
	
	public void onFlingRight();
}
