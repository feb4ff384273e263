/*
 * Checks under Robolectric that keys, composing text and editor actions on the game's
 * Cocos2dxEditText reach the engine text that GLES2Renderer holds. Each test starts with the
 * keyboard opened as type 0 and records the engine's text as before, because every expectation is
 * that text plus a suffix. engineText waits for glIdle before it reads the renderer, so edits
 * handed to the GL thread are in place. open and the checks after Enter, Done or Back wait for
 * uiIdle before looking at the field.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.ralnomex.sknights.GameRun;
import com.ralnomex.sknights.common.CustomGLSurfaceView;
import com.ralnomex.sknights.common.GLES2Renderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
    private GameRun game;
    private Cocos2dxEditText field;
    private String before;

    @Before
    public void start() throws Exception {
        game = new GameRun();
        game.surface();
        field = game.view.getCocos2dxEditText();
        open(0);
        before = engineText();
    }

    @After
    public void close() {
        game.close();
    }

    private void open(int keyboardType) {
        CustomGLSurfaceView.openIMEKeyboard(keyboardType);
        game.uiIdle();
    }

    private String engineText() throws InterruptedException {
        game.glIdle();
        return ((GLES2Renderer) game.renderer).getContentText();
    }

    private void press(int... keys) {
        for (int key : keys) {
            // Each key is sent as a down event and then an up event, in the order given.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    @Test
    public void typedKeysReachTheEngineAndDeleteRemovesOne() throws Exception {
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(before, field.getText().toString());

        press(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C);
        assertEquals(before + "abc", engineText());
        press(KeyEvent.KEYCODE_DEL);
        assertEquals(before + "ab", engineText());
        // The cursor goes before the last character: with "ab" typed, X lands between a and b,
        // giving "axb".
        field.setSelection(field.length() - 1);
        press(KeyEvent.KEYCODE_X);
        assertEquals(before + "axb", engineText());

        EditorInfo info = new EditorInfo();
        // The input type comes from the keyboard type last opened: 0 gives TYPE_CLASS_TEXT and 3
        // gives TYPE_CLASS_NUMBER.
        field.onCreateInputConnection(info);
        assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType);
        open(3);
        field.onCreateInputConnection(info);
        assertEquals(InputType.TYPE_CLASS_NUMBER, info.inputType);
    }

    @Test
    public void deleteInsideTheTextLeavesTheEngineTextEqualToTheField() throws Exception {
        press(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_F);
        field.setSelection(field.length() - 1);
        // With "abcdf" typed and the cursor before f, delete removes d; both the field and the
        // engine must hold "abcf", not just lose one character.
        press(KeyEvent.KEYCODE_DEL);
        assertEquals(before + "abcf", field.getText().toString());
        assertEquals(before + "abcf", engineText());
    }

    @Test
    public void composingLeavesTheCommittedTextOnce() throws Exception {
        InputConnection input = field.onCreateInputConnection(new EditorInfo());
        // Each composing step replaces the previous one, so only the committed character may
        // appear in the engine, once.
        input.setComposingText("ㅎ", 1);
        input.setComposingText("하", 1);
        input.setComposingText("한", 1);
        input.commitText("한", 1);
        assertEquals(before + "한", engineText());

        input.setComposingText("ㄱ", 1);
        // Enter first commits the pending ㄱ, then adds the newline.
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals(before + "한ㄱ\n", engineText());
    }

    @Test
    public void enterAndDoneHandTheTextOnAndBackReachesTheEngine() throws Exception {
        press(KeyEvent.KEYCODE_ENTER);
        game.uiIdle();
        assertEquals(before + "\n", engineText());
        assertEquals("", field.getText().toString());
        // Enter sends a newline, empties the field and hides it; Done must do the same.
        assertEquals(View.INVISIBLE, field.getVisibility());

        open(0);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        game.uiIdle();
        assertEquals(before + "\n\n", engineText());
        assertEquals(View.INVISIBLE, field.getVisibility());

        open(0);
        press(KeyEvent.KEYCODE_BACK);
        game.uiIdle();
        assertEquals(View.INVISIBLE, field.getVisibility());
        // The first engine() result is not used; after frame() the first entry must be the
        // back-button message, and the field must already be hidden.
        game.engine();
        game.frame();
        assertEquals("OnGameSystemMessage BackButtonPressed [] []", game.engine().get(0));
    }
}
