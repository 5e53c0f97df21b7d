package widget.emoji;

import android.os.Build;
import android.text.method.KeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import util.Preconditions;

/**
 * Utility class for {@link EditText} widgets, enables emoji support for older
 * Android platforms.
 */
public final class EmojiEditTextHelper {
    
    // Helper that dispatches all function calls to newer Android platform
    // libraries.
    private final EmojiNoOpHelper helper;
    private int maxLength = Integer.MAX_VALUE;
    private int count = 0;
    
    /**
     * Below API 19 nothing is attached to the EditText. From API 19 on, a text watcher and an
     * editable factory are installed here, once, at construction.
     */
    public EmojiEditTextHelper(EditText editText, boolean expectInitializedEmoji) {
        Preconditions.checkNotNull(editText, "editText cannot be null");
        if (Build.VERSION.SDK_INT < 19) {
            helper = new EmojiNoOpHelper();
        } else {
            helper = new EmojiApi19Helper(editText, expectInitializedEmoji);
        }
    }
    
    /**
     * Wraps the given key listener to add emoji support; below API 19 it is
     * returned unchanged.
     */
    public KeyListener filterKeyListener(KeyListener keyListener) {
        return helper.filterKeyListener(keyListener);
    }
    
    /**
     * Call to add keyboard support.
     *
     * <p>When application provides it's own InputConnection this method should be called with
     * the provided InputConnection. If that's not the case, a new instance can be created and
     * used.
     *
     * @param inputConnection InputConnection instance created by
     *        {@link android.view.View#onCreateInputConnection}
     * @param editorInfo EditorInfo instance provided by
     *        {@link android.view.View#onCreateInputConnection}
     * @return InputConnection for further interaction, on Android versions prior to API 19 this
     *         method will return the passed InputConnection, and will not add any emoji handling
     */
    public InputConnection wrapInputConnection(final InputConnection inputConnection,
            final EditorInfo editorInfo) {
        // A null connection is returned as is and never reaches the helper.
        if (inputConnection == null) {
            return null;
        }
        return helper.wrapInputConnection(inputConnection, editorInfo);
    }

    /**
     * Changes the behavior of the Emoji KeyListener helper to enable or disable emoji processing.
     *
     * @param enabled whether the helper should enable the emoji processing
     */
    public void setEnabled(final boolean enabled) {
        helper.setEnabled(enabled);
    }

    /**
     * Helper for SDK >= 19.
     */
    private static class EmojiApi19Helper extends EmojiNoOpHelper {
        private final EmojiTextWatcher textWatcher;
        private final EditText editText;
        
        EmojiApi19Helper(EditText editText, boolean expectInitializedEmoji) {
            this.editText = editText;
            this.textWatcher = new EmojiTextWatcher(editText, expectInitializedEmoji);
            editText.addTextChangedListener(textWatcher);
            editText.setEditableFactory(EmojiEditableFactory.getInstance());
        }
        
        @Override
        KeyListener filterKeyListener(KeyListener keyListener) {
            // An already wrapped listener is returned unchanged, so repeated calls do not nest
            // wrappers.
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            }
            // A null listener stays null instead of being wrapped.
            if (keyListener == null) {
                return null;
            }
            return new EmojiKeyListener(keyListener);
        }

        @Override
        InputConnection wrapInputConnection(InputConnection inputConnection,
            EditorInfo editorInfo) {
            // Like filterKeyListener, this avoids wrapping an emoji connection a second time.
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            }
            return new EmojiInputConnection(editText, inputConnection, editorInfo);
        }

        @Override
        void setEnabled(boolean enabled) {
            // Only the text watcher is toggled. The key listener and input connection wrappers are
            // not touched here.
            textWatcher.setEnabled(enabled);
        }
    }
    
    /**
     * No-op helper used below SDK 19; leaves the EditText unchanged.
     */
    static class EmojiNoOpHelper {
        EmojiNoOpHelper() {
        }
        
        KeyListener filterKeyListener(KeyListener keyListener) {
            return keyListener;
        }
        
        InputConnection wrapInputConnection(InputConnection inputConnection,
            EditorInfo editorInfo) {
            return inputConnection;
        }

        /**
         * Nothing to toggle below API 19.
         */
        void setEnabled(boolean enabled) {
        }
    }
}
