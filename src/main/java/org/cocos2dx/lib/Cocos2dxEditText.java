/*
 * Routes soft-keyboard input from an Android EditText into a CustomGLSurfaceView. The inner input
 * connection copies each composing update and commit into the GL view with insertText and
 * deleteBackward, while onKeyDown handles Back, Enter and Delete. The view and its connection
 * share inComposition and compositionText, which record the composing text now shown in the GL
 * view so it can be deleted character by character before it is replaced. Nothing is forwarded
 * until setCocos2dxGLSurfaceView supplies the GL view, and SetKeyboardType takes effect the next
 * time onCreateInputConnection runs.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.ralnomex.sknights.common.BaseMainActivity;
import com.ralnomex.sknights.common.CustomGLSurfaceView;

public class Cocos2dxEditText extends EditText {
    // ===========================================================
    // Fields
    // ===========================================================
    private CustomGLSurfaceView mCustomGLSurfaceView;
    /**
     * True while text from setComposingText sits in the GL view and must be deleted before the
     * next update or commit.
     */
    private boolean inComposition = false;
    private EditableInputConnection mInputConnection;
    /**
     * Last composing text; its length is the number of deleteBackward calls needed to undo it.
     */
    private CharSequence compositionText = "";

    /**
     * Values 0 to 2 select text input and 3 selects numeric input; see onCreateInputConnection.
     */
    int keyboardType = 0;

    // ===========================================================
    // Constructors
    // ===========================================================

    public Cocos2dxEditText(final Context pContext) {
        super(pContext);
    }

    public Cocos2dxEditText(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public Cocos2dxEditText(final Context pContext, final AttributeSet pAttrs, final int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public void setCocos2dxGLSurfaceView(final CustomGLSurfaceView pCustomGLSurfaceView) {
        this.mCustomGLSurfaceView = pCustomGLSurfaceView;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
        // The superclass result is ignored; the return value is decided below.
        super.onKeyDown(pKeyCode, pKeyEvent);

        if (mCustomGLSurfaceView != null) {

            // Focus goes back to the GL view before the keyboard closes, and the event is
            // consumed.
            if (pKeyCode == KeyEvent.KEYCODE_BACK) {
                mCustomGLSurfaceView.requestFocus();
                CustomGLSurfaceView.closeIMEKeyboard(0);

                BaseMainActivity.PushSystemMessageStatic("BackButtonPressed", "", "");
                return true;
            }
            else if (pKeyCode == KeyEvent.KEYCODE_ENTER) {
                // Text still composing stays as the GL view shows it, and the newline follows.
                inComposition = false;
                mCustomGLSurfaceView.insertText("\n");
                mCustomGLSurfaceView.requestFocus();
                CustomGLSurfaceView.closeIMEKeyboard(0);

                setText("");      // 전에 벴던거 삭제,
                if (mInputConnection != null)
                    mInputConnection.commitText("", 0);

                return true;
            } else if (pKeyCode == KeyEvent.KEYCODE_DEL) {
                // With inComposition cleared, the next composing update inserts without first
                // deleting the old composition.
                inComposition = false;
                compositionText = "";
                mCustomGLSurfaceView.deleteBackward();
                return false;
            }
        }
        // Reached for any other key, or for every key while no GL view is set.
        return false;
    }

    public void SetKeyboardType(int keyboard_type) {
        this.keyboardType = keyboard_type;
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo pOutAttrs) {

        pOutAttrs.actionLabel = null;
        pOutAttrs.label = "Composer";

        // Types 0, 1 and 2 all map to plain text; any value other than 0 to 3 leaves inputType as
        // the framework supplied it.
        if (this.keyboardType == 0) {
            pOutAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        } else if (this.keyboardType == 1) {
            pOutAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        } else if (this.keyboardType == 2) {
            pOutAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        } else if (this.keyboardType == 3) {
            pOutAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        }

        // Keeps the input method out of fullscreen extract mode, so the app stays visible while
        // typing.
        pOutAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;

        // Created once and reused, so its buffer persists across later calls.
        if (mInputConnection == null)
            mInputConnection = new EditableInputConnection(this);
        return mInputConnection;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Reports this view as a text editor so an input method can attach to it.
        return true;
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public class EditableInputConnection extends BaseInputConnection {
        /**
         * Buffer returned by getEditable, which the BaseInputConnection superclass methods edit
         * instead of the EditText's own text.
         */
        private SpannableStringBuilder mEditable = (SpannableStringBuilder) Editable.Factory.getInstance().newEditable("");

        public EditableInputConnection(View targetView) {
            super(targetView, true);
        }

        @Override
        public Editable getEditable() {
            return mEditable;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Example: after composing "ab", commitText("abc") calls deleteBackward twice and then
            // inserts "abc".
            if (mCustomGLSurfaceView != null) {
                if (inComposition == true) {
                    // remove the composing text inserted earlier
                    for (int i = 0; i < compositionText.length(); i++) {
                        mCustomGLSurfaceView.deleteBackward();
                    }

                }
                mCustomGLSurfaceView.insertText(text.toString());
            }
            // Composition state is reset even when no GL view is set.
            compositionText = "";
            inComposition = false;
            return super.commitText(text, newCursorPosition);
        }

        public boolean finishComposingText() {
            // The state is cleared without deleting anything, so the composed characters stay
            // final in the GL view.
            compositionText = "";
            inComposition = false;

            mEditable.clear();
            return super.finishComposingText();
        }

        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            if (mCustomGLSurfaceView != null) {
                if (inComposition == true) {
                    // remove the composing text inserted earlier
                    for (int i = 0; i < compositionText.length(); i++) {
                        mCustomGLSurfaceView.deleteBackward();
                    }
                }
                // Composing "" inserts nothing, but it is still stored, so the next update deletes
                // zero characters before inserting.
                if (text.length() != 0)
                    mCustomGLSurfaceView.insertText(text.toString());
            }
            // Example: setComposingText("ab") then setComposingText("abc") inserts "ab", deletes
            // two characters, then inserts "abc".
            compositionText = text;
            inComposition = true;
            return super.setComposingText(text, newCursorPosition);
        }
    }

}
