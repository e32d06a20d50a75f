/*
 * Blocks copying and pasting into an EditText and clears the system clipboard, through one shared
 * instance. disableCopyAndPaste consumes long presses and makes the field not long-clickable. It
 * also adds a touch listener that calls setInsertionDisabled on each ACTION_DOWN, and a selection
 * callback that refuses to open the action menu. setInsertionDisabled uses reflection to turn off
 * the editor's insertion and selection controllers. clearClipInfo replaces the primary clip with
 * an empty text clip.
 */
package cn.lanrelor.zjcommon.util.securitylibrary.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * @Description: 输入内容安全工具类
 */

@Deprecated
public class InputSecurityTools {

    /**
     * Created when the class loads, so getInstance needs no null check or locking and always
     * returns this one object.
     */
    private static InputSecurityTools instance = new InputSecurityTools();;

    private InputSecurityTools() {
    }

    public static InputSecurityTools getInstance() {
        return instance;
    }

    /**
     * @Description: 禁止复制粘贴到输入框
     */
    public void disableCopyAndPaste(EditText editText) {
        // A null field is ignored, and no listeners are installed.
        if (editText == null) {
            return;
        }
        try {
            editText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so the view's default long-press
                    // handling (which starts selection) does not run.
                    return true;
                }
            });
            editText.setLongClickable(false);
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the press-down event triggers the reflection, so it runs once per touch
                    // gesture and not for every move event.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setInsertionDisabled(editText);
                    }
                    // Returning false lets the EditText handle the touch as usual, so focusing and
                    // cursor placement still work.
                    return false;
                }
            });
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {
                }

                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning false from onCreateActionMode cancels the selection action mode,
                    // so no cut, copy or paste menu is shown.
                    return false;
                }

                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
        } catch (Exception e) {
            // If a step throws, any listeners already set stay in place.
            e.printStackTrace();
        }
    }

    private void setInsertionDisabled(EditText editText) {
        try {
            // Reads TextView's private mEditor field and then sets two private boolean fields on
            // android.widget.Editor. If those names do not exist, the exception is caught and
            // printed, and the field keeps its normal handles.
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editorObject = editorField.get(editText);

            Class<?> editorClass = Class.forName("android.widget.Editor");

            Field insertionDisabled = editorClass.getDeclaredField("mInsertionControllerEnabled");
            insertionDisabled.setAccessible(true);
            insertionDisabled.set(editorObject, false);

            Field selectionDisabled = editorClass.getDeclaredField("mSelectionControllerEnabled");
            selectionDisabled.setAccessible(true);
            selectionDisabled.set(editorObject, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return void
     * @Description: 清除剪切板内容
     */
    public void clearClipInfo(Context context) {
        // The context is used outside the try block, so a null context throws rather than being
        // caught.
        ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (myClipboard != null) {
            try {
                ClipData current = myClipboard.getPrimaryClip();
                // In the background the read gives null, which setPrimaryClip refuses.
                if (current != null) myClipboard.setPrimaryClip(current);
                ClipData clip = ClipData.newPlainText("", "");
                // The clip is overwritten with a plain-text clip whose label and text are both
                // empty.
                myClipboard.setPrimaryClip(clip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
