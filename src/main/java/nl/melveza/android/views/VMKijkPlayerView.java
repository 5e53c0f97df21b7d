/*
 * Player view that keeps the base player's behaviour and overrides its error-dialog hook so no
 * dialog appears; whether or not the explanation is empty, the override only posts a runnable
 * whose body does nothing.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.util.AttributeSet;

import nl.zallevel.player.view.KijkPlayerView;

public class VMKijkPlayerView extends KijkPlayerView {

    /**
     * Each shorter constructor delegates onward, ending in the three-argument one with null
     * attributes and style 0.
     */
    public VMKijkPlayerView(Context context) {
        this(context, null);
    }

    public VMKijkPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMKijkPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Do not display Dialog to explain error to user sorry.
    // TODO: Do something with error we ourselve?
    @Override
    public void displayErrorDialog(final String explanation) {
        if(explanation != null && explanation.length() > 0) post(new Runnable() {
            @Override
            public void run() {
            }
        }); else post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
