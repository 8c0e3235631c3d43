/*
 * A compound view for entering one account record: amount, category, date and notes, with an
 * in-view keyboard bound to the amount field. setDataItem fills the fields from an existing day
 * item, or with today's defaults when given null, and whether a day item is held decides if the
 * keyboard shows its submit variant. Taps on the date and notes are forwarded to the InputListener
 * set through setOnInputClickListener, and the keyboard's submit and next keys are forwarded as
 * expand and dismiss. getBody reads the fields back into a JSON request body. The control button's
 * selected state records whether the full keyboard is open.
 */
package cn.zentetec.woolapp.Main.Accounts.AccountItem.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.Main.Accounts.Common.AccKeyBoard;
import cn.zentetec.woolapp.Main.Accounts.Common.AccKeyBoardListeners;
import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccHomeMonthData;
import cn.zentetec.woolapp.Main.Accounts.Home.adapter.AccHomeMonthCache;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.category.CategoryItem;
import cn.zentetec.woolapp.category.CategoryManager;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.TextUtil;

import java.util.Date;

import org.json.JSONObject;

public class AccountItemInputView extends LinearLayout {

    /**
     * Record being edited, or null for a new one; openKeyboard, closeKeyboard and setDataItem pick
     * the submit keyboard variants only while it is non-null.
     */
    AccHomeMonthData.AccHomeDayItem dayItem;
    private InputListener listener;
    private Button controlButton;
    private TextView notesView, categoryView;
    private TextView unitView, valueView;
    private TextView dateView;
    private AccKeyBoard keyboard;
    private InputType inputType;
    /**
     * Stays -1 until a category is chosen, and getBody returns null while it is negative;
     * setCateID ignores negative ids, so passing -1 leaves any earlier category in place.
     */
    private int cateId = -1;
    /**
     * Set only when an existing item is loaded, from the displayed date after its dots are
     * stripped, so it has the same form as the "date" value in getBody.
     */
    private String sourceRecordDate;

    public AccountItemInputView(Context context) {
        this(context, null);
    }

    public AccountItemInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public AccountItemInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before init, because findViews looks up its children.
        inflate(context, R.layout.view_acc_item_input, this);
        init();
    }

    private void init() {
        findViews();
        bindListeners();
        // Starts in expense mode, which also sets the amount colours before any item is loaded.
        setInputType(InputType.INPUT_TYPE_EXPEND);
    }

    private void bindListeners() {

        this.dateView.setOnClickListener(view -> {
            if (this.listener != null) {
                // Assumes the displayed date splits into at least three numeric parts; otherwise
                // indexing or parseInt throws inside the click handler.
                String[] dateValues = getDateValues();
                int year = Integer.parseInt(dateValues[0]);
                int month = Integer.parseInt(dateValues[1]);
                int day = Integer.parseInt(dateValues[2]);
                this.listener.onDateSelected(year, month, day);
            }
        });

        // A category tap only hides the full keyboard; this view does not pick a category itself.
        this.categoryView.setOnClickListener(view -> {
            closeKeyboard();
        });

        this.notesView.setOnClickListener(view -> {
            if (this.listener != null) {
                this.listener.onNotesSelected(this.getNotes());
            }
        });

        this.valueView.setOnClickListener(view ->
                openKeyboard()
        );

        // The button toggles the keyboard based on its own selected state, which openKeyboard and
        // closeKeyboard keep in step.
        this.controlButton.setOnClickListener(view -> {
            if (!view.isSelected()) {
                openKeyboard();
            } else {
                closeKeyboard();
            }
        });

        this.keyboard.setOnClickKeyListener(new AccKeyBoard.OnKeyBoardListener() {
            @Override
            public boolean onKeyInput(String key) {
                // Key filtering is delegated to the shared helper, and its boolean result goes
                // back to the keyboard unchanged.
                return AccKeyBoardListeners.filterInput(this, key);
            }

            @Override
            public void onSubmit() {
                // The keyboard's submit key is reported as onKeyboardExpand, and its next key
                // below as onKeyboardDismiss.
                if (AccountItemInputView.this.listener != null) {
                    AccountItemInputView.this.listener.onKeyboardExpand();
                }
            }

            @Override
            public void onNext() {
                if (AccountItemInputView.this.listener != null) {
                    AccountItemInputView.this.listener.onKeyboardDismiss();
                }
            }
        });
    }

    private void findViews() {
        this.controlButton = findViewById(R.id.vv_ac_item_btn_control);
        this.dateView = findViewById(R.id.vv_ac_item_date);
        this.categoryView = findViewById(R.id.vv_ac_item_category);
        this.notesView = findViewById(R.id.vv_ac_item_notes);
        this.unitView = findViewById(R.id.vv_ac_item_unit);
        this.valueView = findViewById(R.id.vv_ac_item_value);
        this.keyboard = findViewById(R.id.vv_ac_item_keyboard);
    }

    private String getDate() {
        // Removes every dot from the displayed date, which gives the compact key form sent in the
        // request body.
        return this.dateView.getText().toString().replace(".", "");
    }

    private void setValue(long coin) {
        // The amount is kept in the view only as formatted text; getValue turns it back into cents
        // with TextUtil.parseToCent.
        String stringValue = TextUtil.formatYuan(coin);
        this.valueView.setText(stringValue);
    }

    public void clear() {
        // Date and category are left as they are; only notes and amount are reset.
        setNotes("");
        setValue(0);
    }

    public void openKeyboard() {
        // The early return makes repeated calls no-ops, so the keyboard is rebound only when its
        // state actually changes.
        if (this.controlButton.isSelected()) {
            return;
        }
        this.controlButton.setSelected(true);

        AccKeyBoard.KeyboardType keyboardType = this.dayItem == null
                ? AccKeyBoard.KeyboardType.KEYBOARD_TYPE_FULL_NORMAL
                : AccKeyBoard.KeyboardType.KEYBOARD_TYPE_FULL_SUBMIT;
        this.keyboard.bindTarget(keyboardType, this.valueView);
    }

    public void closeKeyboard() {
        if (!this.controlButton.isSelected()) {
            return;
        }
        this.controlButton.setSelected(false);

        // Mirrors openKeyboard, switching back to the compact layout and keeping the submit
        // variant while an item is being edited.
        AccKeyBoard.KeyboardType keyboardType = this.dayItem == null
                ? AccKeyBoard.KeyboardType.KEYBOARD_TYPE_NORMAL
                : AccKeyBoard.KeyboardType.KEYBOARD_TYPE_SUBMIT;
        this.keyboard.bindTarget(keyboardType, this.valueView);
    }

    /**
     * Returns null when no category is set or when building the JSON throws; every value is put as
     * a string, and change_type is the InputType code (2 expense, 1 income).
     */
    public JSONObject getBody() {
        try {
            JSONObject body = new JSONObject();
            int cateID = getCateID();
            if (cateID < 0) {
                return null;
            }
            body.put("date", getDate());
            body.put("cate_id", String.valueOf(cateID));
            body.put("notes", getNotes());
            body.put("change_type", String.valueOf(this.inputType.getValue()));
            body.put("coin", this.getValue());
            return body;
        } catch (Exception ignored) {
            return null;
        }
    }

    public int getCateID() {
        return cateId;
    }

    public String[] getDateValues() {
        String dateStr = this.dateView.getText().toString();
        // Splitting is delegated to the shared month cache so that it matches the dotted format
        // written by setDate.
        return AccHomeMonthCache.getInstance().splitDotDate(dateStr);
    }

    public String getNotes() {
        return this.notesView.getText().toString();
    }

    public String getSourcerecorddate() {
        return this.sourceRecordDate;
    }

    public String getValue() {
        /* value of cent */
        return String.valueOf(TextUtil.parseToCent(this.valueView.getText().toString()));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch that reaches this layout, so taps on empty areas do not fall
        // through to views beneath it.
        return true;
    }

    public void setCateID(int cateID) {
        if (cateID < 0) {
            return;
        }

        try {
            this.cateId = cateID;
            // If the lookup throws or yields null, the catch below shows a placeholder, but cateId
            // has already been updated.
            CategoryItem cateItem = CategoryManager.getInstance().findById(cateID);
            // A subcategory is shown with its link and its own title, and a top-level category
            // with its title alone.
            if (cateItem.getSuperCateId() > 0) {
                this.categoryView.setText(cateItem.getLink() + " | " + cateItem.getTitle());
            } else {
                this.categoryView.setText(cateItem.getTitle());
            }
        } catch (Exception e) {
            this.categoryView.setText("- | -");
        }
    }

    public void setDataItem(AccHomeMonthData.AccHomeDayItem dayItem) {
        this.dayItem = dayItem;
        // New record: defaults to today with blank notes and a zero amount; the return means the
        // keyboard binding below runs only for an existing item.
        if (this.dayItem == null) {
            String today = AccHomeMonthCache.getInstance().toDateKey(new Date());
            setCateID(-1);
            setDate(today);
            setNotes("");
            setValue(0);
            return;
        } else {
            // A change type that matches neither enum value leaves the current input type and
            // colours unchanged.
            if (this.dayItem.getChangeType() == InputType.INPUT_TYPE_INCOME.getValue()) {
                this.setInputType(InputType.INPUT_TYPE_INCOME);
            } else if (this.dayItem.getChangeType() == InputType.INPUT_TYPE_EXPEND.getValue()) {
                this.setInputType(InputType.INPUT_TYPE_EXPEND);
            }
            setCateID(dayItem.getCateId());
            setDate(String.valueOf(dayItem.getRecordDate()));
            setNotes(dayItem.getNotes());
            setValue(dayItem.getCoin());
            // Read after setDate, so the source date is the re-formatted display with dots
            // stripped rather than the raw record value.
            this.setSourcerecorddate(this.getDate());
        }

        AccKeyBoard.KeyboardType keyboardType = this.dayItem == null
                ? AccKeyBoard.KeyboardType.KEYBOARD_TYPE_NORMAL
                : AccKeyBoard.KeyboardType.KEYBOARD_TYPE_SUBMIT;
        this.keyboard.bindTarget(keyboardType, this.valueView);
    }

    public void setDate(String strDate) {
        Date date;
        // Null or empty input falls back to the current date, and the display always goes through
        // the dotted format.
        if (strDate != null && !TextUtils.isEmpty(strDate)) {
            date = AccHomeMonthCache.getInstance().parseDateKey(strDate);
        } else {
            date = new Date();
        }
        String displayDate = AccHomeMonthCache.getInstance().toDotDate(date);
        this.dateView.setText(displayDate);
    }

    public void setInputType(InputType type) {
        this.inputType = type;
        try {
            // Expense shows the unit and amount in red; any other type shows them in blue.
            if (this.inputType == InputType.INPUT_TYPE_EXPEND) {
                this.unitView.setTextColor(getResources().getColor(R.color.colorAccountCategoryIconRed2));
                this.valueView.setTextColor(getResources().getColor(R.color.colorAccountCategoryIconRed2));
            } else {
                this.unitView.setTextColor(getResources().getColor(R.color.colorAccountCategoryIconBlue2));
                this.valueView.setTextColor(getResources().getColor(R.color.colorAccountCategoryIconBlue2));
            }
        } catch (Exception e) {
            LogUtil.logError("AccItemInputView:setInputType-error");
        }
    }

    public void setNotes(String notes) {
        this.notesView.setText(notes);
    }

    public void setOnInputClickListener(InputListener listener) {
        this.listener = listener;
    }

    public void setSourcerecorddate(String recordDate) {
        this.sourceRecordDate = recordDate;
    }

    /**
     * The int codes are sent as change_type and compared with the day item's change type when
     * loading.
     */
    public enum InputType {
        INPUT_TYPE_EXPEND(2),
        INPUT_TYPE_INCOME(1);

        private int mValue;

        InputType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Callbacks through which the host handles date and notes editing and reacts to keyboard
     * actions.
     */
    public interface InputListener {

        void onDateSelected(int year, int month, int day);

        void onKeyboardDismiss();

        void onKeyboardExpand();

        void onNotesSelected(String oldNotes);

    }
}
