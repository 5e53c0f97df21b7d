package nl.melveza.android.views.panelbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.mirofen.android.lib.Util;
import nl.melveza.android.gui.VMPanelBar;

/**
 * # ExpandingSearchBox.
 *
 * ## Uses
 * The VPMSearchBox capabilities include:
 * - expandable search box
 * - clear button
 * - listens to events
 * - communicates the events
 *
 * ## How to implement
 * Common scenario's:
 * 1. Add to a `RelativeLayout` inside a `PanelBar`.
 * 2. Assign a delegate to receive search box events.
 */
public class VMSearchView extends EditText {

    /**
     * Width in pixels that collapse() animates to. It is read from resources in the constructor,
     * and setCollapsedWidth only affects the next collapse.
     */
    protected int collapsedWidth;

    /**
     * Width in pixels that expand() animates to. When a panel bar is set, expand() animates to the
     * adjusted value instead and keeps this one for the next call.
     */
    protected int expandedWidth;

    /**
     * Clients can react to the use of the search box,
     * by conforming to this protocol.
     */
    public interface SearchDelegate {
        /**
         * Called when the search box gains or loses focus.
         *
         * @param hasFocus `true` if the search board is now in focus.
         */
        void onFocusChanged(boolean hasFocus);

        /**
         * Called when the enclosing view should determine what happens
         * during a back button press.
         *
         * @param vmSearchView the search view instance that lost focus.
         * @param currentValue the current search string
         */
        void onBackPressed(VMSearchView vmSearchView, String currentValue);

        /**
         * Called when the enclosing view should perform a search request.
         *
         * @param currentValue the current search string
         */
        void onSubmit(String currentValue);

        /**
         * Called when the search text changes.
         *
         * @param currentValue the current search string
         */
        void onTextChanged2(String currentValue);
    }

    /**
     * IN_TRANSIT is set as soon as an animation is scheduled. Only the animator end listeners, or
     * expand()/collapse() with animation off, set EXPANDED or COLLAPSED.
     */
    protected enum BoxMode {
        IN_TRANSIT,
        EXPANDED,
        COLLAPSED
    }

    //// Needed variables

    private Context context;
    protected SearchDelegate delegate;   /// reports any edit action in the view.
    private BoxMode boxMode = BoxMode.COLLAPSED;   /// Tracks whether the box is collapsed, expanded or animating.
    protected boolean allowAnimation = true;   /// Whether the view must actually expand and collapse.
    protected ValueAnimator animator;   /// A nice base class for animating numeric values
    /**
     * The delayed animation start is posted here, so it runs on the thread that built the view.
     */
    protected final android.os.Handler handler = new android.os.Handler();

    // Icons

    private Drawable clearIcon, searchIcon;
    protected int iconSpacing;   /// the horizontal space taken by an icon and its padding.
    protected VMPanelBar currentPanelBar;   /// We can delegate the sizing needs to the enclosing panel bar.

    //// Constructors

    public VMSearchView(Context context) {
        this(context, null);
    }

    public VMSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //// Constructors (common)

    /**
     * # Constructors (common).
     *
     * The common use case involves a View inside an XML file.
     *
     * ## Effects
     * 1. Keep track of the context.
     *
     * @param context the parent context with theme and resource and localization.
     * @param attrs   the one or more attributes passed in.
     * @param defStyle the default style attribute.
     */
    public VMSearchView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        /// Keep the context for later use
        VMSearchView.this.context = context;
        final Resources rs = getResources();

        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The key code is only read when the action is not IME_ACTION_SEARCH, since ||
                // stops at the first true operand. Editor actions come without a key event.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (delegate != null) {
                        delegate.onSubmit(getText().toString());
                    }
                    // Dropping focus fires the focus listener, which collapses the box and
                    // notifies the delegate after onSubmit.
                    unfocusSearch();
                    // Returning true consumes the action, so the editor skips its default
                    // handling.
                    return true;
                } else {
                    return false;
                }
            }
        });

        /// The field starts at its collapsed width.
        collapsedWidth = rs.getDimensionPixelSize(2131165622);
        expandedWidth = rs.getDimensionPixelSize(2131165621);
        // These layout params assume a RelativeLayout parent. The view starts at the collapsed
        // width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                collapsedWidth,
                rs.getDimensionPixelSize(2131165315));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(params);

        /// The hint prompts when the field is empty.
        setHint(2131821352);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        int padding = rs.getDimensionPixelSize(
                2131165650);
        setPadding(padding, 0, padding, 0);

        setHintTextColor(Util.ViewHelper.getColorCompat(
                rs, 2131099686));
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setBackgroundResource(2131231660);
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                rs.getDimensionPixelSize(2131165494));

        // Zero minimums let the layout width set the size, down to the small collapsed width.
        setMinHeight(0);
        setMinWidth(0);

        setTextColor(Util.ViewHelper.getColorCompat(rs, 2131099727));
        int pad = rs.getDimensionPixelSize(
                2131165369);
        setCompoundDrawablePadding(pad);

        //// Configure event handling
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the trailing icon clears the search text.
                requestFocusFromTouch();
                // Focus is requested on every touch, so touching a collapsed box expands it
                // through the focus listener. Clearing is only tested on ACTION_DOWN while not
                // collapsed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (boxMode != BoxMode.COLLAPSED) {
                        // Slot 2 is the right-hand drawable. It holds searchIcon only while there
                        // is text, and is null otherwise.
                        final Drawable x = getCompoundDrawables() != null &&
                                getCompoundDrawables().length == 4 ?
                                getCompoundDrawables()[2] :
                                null;

                        if (x != null) {
                            int x1 = (int) event.getX();
                            int y1 = (int) event.getY();

                            Rect bounds = x.getBounds();
                            // The hit area is the rightmost drawable-width strip plus 5 px of
                            // slack, within the padded height. Example: width 300, icon 40, right
                            // padding 10 gives x from 255 to 295.
                            if (x1 >= (v.getWidth() - bounds.width() - 5) &&
                                    x1 <= (v.getWidth() - v.getPaddingRight() + 5) &&
                                    y1 >= v.getPaddingTop() - 5 &&
                                    y1 <= (v.getHeight() - v.getPaddingBottom()) + 5) {

                                ((EditText) v).setText(null);
                                // Returning true keeps the EditText's own handling from running
                                // for this down event.
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });

        /// Maintain size consistency regardless of the underlying events.
        /// We pass the events downstream.
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // IN_TRANSIT matches neither check, so a focus change mid-animation always starts
                // a new animation from the current width.
                if (hasFocus) {
                    if (boxMode != BoxMode.EXPANDED) {
                        expand();
                    }
                } else {
                    if (boxMode != BoxMode.COLLAPSED) {
                        collapse();
                    }
                }

                // Pass events downstream

                if (delegate != null) {
                    // The delegate is told once the animation is scheduled, before it has
                    // finished.
                    delegate.onFocusChanged(hasFocus);
                }
            }
        });

        /// Configure the icons. In detail:
        /// - FETCH THE REGULAR IMAGE
        /// - BOUNDS THAT MATCH THE DRAWABLE
        /// - COLOR THE DRAWABLE
        clearIcon = Util.ViewHelper.getDrawableCompat(rs, 2131231493);
        // setCompoundDrawables uses the drawable's current bounds, so the bounds must be set here
        // first.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Both icons get the same colour filter.
        clearIcon.setColorFilter(0x99163050, PorterDuff.Mode.MULTIPLY);

        searchIcon = Util.ViewHelper.getDrawableCompat(rs, 2131231492);
        searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
        searchIcon.setColorFilter(0x99163050, PorterDuff.Mode.MULTIPLY);

        /// Calculate the space to allow for the icon and margins.
        iconSpacing = pad * 2 + clearIcon.getIntrinsicWidth();

        /// Brush up drawables
        if (getText() != null && getText().length() > 0) {
            // The left slot always holds clearIcon. The right slot gets searchIcon only when there
            // is text.
            setCompoundDrawables(clearIcon, null, searchIcon, null);
        } else {
            setCompoundDrawables(clearIcon, null, null, null);
        }

        /// When the text changes, we may switch between icons.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icons are updated before the delegate hears of the new text.
                refreshDrawables();

                // Pass events downstream

                if (delegate != null) {
                    delegate.onTextChanged2(getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //// Actions onece the edit view loses focus

    /**
     * # Actions onece the edit view loses focus.
     * 1. Resign keyboard focus.
     * 2. Unset current activity focus.
     * 3. Hide keyboard.
     */
    private void unfocusSearch() {
        // clearFocus fires the focus listener, which collapses the box unless it is already
        // collapsed.
        clearFocus();
        // Focus moves to the grandparent, so the system does not hand it straight back to this
        // field.
        if (getParent() != null && getParent().getParent() != null) {
            ((View) getParent().getParent()).requestFocus();
        }
        hideKeyboard();
    }

    /**
     * # Canceling an ongoing animation
     */
    private void cancelAnimation() {
        // This removes a start that is still pending in the 100 ms delay.
        if (handler != null && startAnimationRunnable != null) {
            handler.removeCallbacks(startAnimationRunnable);
        }
        if (animator != null) {
            // cancel() on an animator that has already started also calls onAnimationEnd on its
            // listeners, which would set boxMode and change focus, so they are removed first.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    /**
     * # Activating an ongoing animation
     */
    private void startAnimation(Animator.AnimatorListener listener) {
        // The mode changes now, although the animator only starts 100 ms later.
        boxMode = BoxMode.IN_TRANSIT;
        animator.addUpdateListener(animatorUpdateListener);
        animator.addListener(listener);
        animator.setDuration(300);
        handler.postDelayed(startAnimationRunnable, 100);
    }

    /**
     * # Hide the keyboard
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) context.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // An Activity context is needed to find the focused view's window token. With any other
        // context, nothing happens.
        if (inputManager != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity == null) {
                return;
            }
            // After unfocusSearch, the current focus is whichever view took it. If there is none,
            // there is no token to hide the keyboard from.
            if (activity.getCurrentFocus() == null) {
                return;
            }
            if (activity.getCurrentFocus().getWindowToken() == null) {
                return;
            }
            inputManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    //// Size animation

    /**
     * # Start the animation. This is the furthest we go to configure the animation.
     */
    protected final Runnable startAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // cancelAnimation may have cleared animator between posting and running.
            if (animator != null) {
                animator.start();
            }
        }
    };

    protected final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // The animator is created with ofFloat, so it returns floats.
            Float width = (Float) valueAnimator.getAnimatedValue();
            // Each frame writes into the existing layout params and triggers a new layout.
            VMSearchView.this.getLayoutParams().width = Math.round(width);
            VMSearchView.this.requestLayout();
        }
    };

    protected final Animator.AnimatorListener expandListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            // By now boxMode is EXPANDED, so refreshDrawables may show the trailing icon.
            boxMode = BoxMode.EXPANDED;
            requestFocus();
            refreshDrawables();
        }
        @Override
        public void onAnimationCancel(Animator animation) {
        }
        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    protected final Animator.AnimatorListener collapseListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // The trailing icon is removed when the collapse starts, not when it ends.
            removeDrawables();

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            boxMode = BoxMode.COLLAPSED;
            // boxMode is already COLLAPSED here, so the focus listener does not start another
            // collapse.
            unfocusSearch();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /// Remove the trailing drawable, used when the collapse starts.
    private void removeDrawables() {
        setCompoundDrawables(clearIcon, null, null, null);
    }

    /// Re-establish the drawables > based on the current search string.
    /// This allows us to show and hide the images easily.
    private void refreshDrawables() {
        // Set drawables accordingly to known content

        if (getText().toString().length() > 0 && (boxMode == BoxMode.EXPANDED || !allowAnimation)) {
            // The trailing icon needs text and either a fully expanded box or animation turned
            // off. It stays hidden while the box is moving.
            setCompoundDrawables(clearIcon, null, searchIcon, null);
        } else {
            setCompoundDrawables(clearIcon, null, null, null);
        }
    }

    //// Exposed methods

    public void setAllowAnimation(boolean allowAnimation) {
        this.allowAnimation = allowAnimation;
    }

    public void setCollapsedWidth(int collapsedWidth) {
        this.collapsedWidth = collapsedWidth;
    }

    public void setCurrentPanelBar(VMPanelBar currentPanelBar) {
        this.currentPanelBar = currentPanelBar;
    }

    public void setDelegate(SearchDelegate delegate) {
        this.delegate = delegate;
    }

    public void setExpandedWidth(int expandedWidth) {
        this.expandedWidth = expandedWidth;
    }

    /**
     * Forces the width to expand.
     *
     * ## Effects
     * - Animate the width to the expanded size.
     */
    public void expand() {
        cancelAnimation();
        if (allowAnimation) {
            // Let the panel bar adjust the expanded width,
            // minus the space for the icon.
            int targetWidth = expandedWidth;
            if (currentPanelBar != null) {
                // The panel bar may change the width, then iconSpacing is subtracted. expandedWidth
                // itself stays as set, so each expand starts from it.
                targetWidth = currentPanelBar.adjustXForTitle(expandedWidth);
                targetWidth -= iconSpacing;
            }
            // The animation starts from the current width, so an interrupted collapse turns around
            // smoothly. Example: width 120 and targetWidth 400 animate from 120 to 400.
            animator = ValueAnimator.ofFloat(getWidth(), targetWidth);
            startAnimation(expandListener);
        } else {
            // Without animation, switch the state immediately.
            boxMode = BoxMode.EXPANDED;
        }
    }

    /**
     * Call this to collapse the view.
     *
     * ## Effects
     * - Animate the width to the collapsed size.
     */
    public void collapse() {
        cancelAnimation();
        if (allowAnimation) {
            // With animation off, the width is left unchanged and only the mode is switched.
            animator = ValueAnimator.ofFloat(getWidth(), collapsedWidth);
            startAnimation(collapseListener);
        } else {
            // Without animation, switch the state immediately.
            boxMode = BoxMode.COLLAPSED;
        }
    }

    //// Could override keyboard events

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only key-up is handled, so the delegate is notified once per press. The event still
        // reaches super and is not consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {

            // Pass events downstream

            if (delegate != null) {
                // The delegate is called while the field still has focus.
                delegate.onBackPressed(VMSearchView.this, getText().toString());
            }

            unfocusSearch();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
