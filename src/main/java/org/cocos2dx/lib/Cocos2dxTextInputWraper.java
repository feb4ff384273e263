package org.cocos2dx.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralnomex.sknights.common.CustomGLSurfaceView;

/**
 * Watches the hidden edit text and hands what is typed into it on to the GL view, which queues
 * it to the engine. The field starts with the engine's text (the origin text), so only what
 * changes after that is sent.
 */
public class Cocos2dxTextInputWraper implements TextWatcher, TextView.OnEditorActionListener {
    // ===========================================================
    // Fields
    // ===========================================================
    private final CustomGLSurfaceView mCustomGLSurfaceView;
    private String mText = "";
    private boolean mRemovedOnly;

    // ===========================================================
    // Constructors
    // ===========================================================

    public Cocos2dxTextInputWraper(final CustomGLSurfaceView pCustomGLSurfaceView) {
        this.mCustomGLSurfaceView = pCustomGLSurfaceView;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public void setOriginText(final String pOriginText) {
        this.mText = pOriginText;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    /**
     * The text after the part that the old and new field text share is replaced: the engine
     * deletes the old rest and inserts the new one. For example "abc" to "abd" deletes one and
     * inserts "d". A field that only got shorter sends nothing: the DEL key reaches the engine
     * through Cocos2dxEditText.onKeyDown, and Enter empties the field after handing it on. A Delete
     * inside the text removes only: the DEL key's deleteBackward reaches the engine after this and
     * takes its last character, so the new rest goes with its last character once more for it to
     * take ("abcdf" to "abcf" deletes two and inserts "ff").
     */
    @Override
    public void afterTextChanged(final Editable s) {
        final String text = s.toString();
        int same = 0;
        while (same < this.mText.length() && same < text.length() && this.mText.charAt(same) == text.charAt(same)) {
            same++;
        }

        if (same < text.length()) {
            for (int i = same; i < this.mText.length(); i++) {
                this.mCustomGLSurfaceView.deleteBackward();
            }
            this.mCustomGLSurfaceView.insertText(text.substring(same) + (this.mRemovedOnly ? text.substring(text.length() - 1) : ""));
        }
        this.mText = text;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        this.mRemovedOnly = count == 0;
    }

    /**
     * An action from the keyboard (done, go, ...) is handled as the Enter key: the text goes on
     * with "\n", the field is emptied and the keyboard closes. The Enter key itself arrives here
     * with its key event first and is consumed, so that no newline enters the field:
     * Cocos2dxEditText.onKeyDown does its work right after.
     */
    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        if (event == null) {
            v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
        return true;
    }
}
