/*
 * A single labelled text-entry row: a title followed by a full-width colon, above an EditText,
 * inflated from its own layout. Line breaks typed or pasted into the field are removed and
 * reported to an EditViewListener as an Enter press. A parent can use that signal to move focus to
 * the next row with focusAndSelectEnd, or to close the keyboard on the last row with hideKeyboard.
 * The layout must be inflated before init runs, because initViews looks the child views up by id.
 */
package cn.zentetec.woolapp.Main.Task.TaskHigh.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;

public class TaskHighDetailNeedValueEditView extends LinearLayout {

    TextView titleView;
    EditText editText;
    private EditViewListener listener;

    public TaskHighDetailNeedValueEditView(Context context) {
        this(context, null);
    }

    public TaskHighDetailNeedValueEditView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint({"RestrictedApi"})
    public TaskHighDetailNeedValueEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_taskhigh_detail_needvalue_edit, this);
        init();
    }

    private void init() {
        initViews();
    }

    /**
     * Hides the soft keyboard for the window that holds the EditText. Any exception is only
     * logged, not thrown to the caller.
     */
    public void hideKeyboard() {

        try {
            InputMethodManager manager = ((InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            if (manager != null) {
                manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    /**
     * Moves focus to the field and puts the cursor after the last character; for example, text
     * "abc" gets selection 3.
     */
    public void focusAndSelectEnd() {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    protected void initViews() {
        titleView = findViewById(R.id.vv_thd_nv_text);
        editText = findViewById(R.id.vv_thd_nv_edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                // A CR or an LF anywhere in the text counts as Enter. setText runs
                // afterTextChanged again, but the stripped text has no line breaks, so that second
                // pass does nothing and the listener is told once.
                if (string.contains("\r") || string.contains("\n")){
                    editText.setText(string.replace("\r", "").replace("\n", ""));
                    if (listener != null){
                        listener.onEnterPressed();
                    }
                }
            }
        });
    }


    public String getEditText() {
        return editText.getText().toString();
    }

    public void setEditPlaceholder(String string) {
        editText.setHint(string);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setTaskHighDetailEditViewListener(EditViewListener l) {
        this.listener = l;
    }

    public void setTitleText(String string) {
        // Appends a full-width colon, so the title "Name" shows as "Name：".
        string += "：";
        titleView.setText(string);
    }

    public  interface EditViewListener {
        /**
         * 点击回车
         */
        void onEnterPressed();
    }
}
