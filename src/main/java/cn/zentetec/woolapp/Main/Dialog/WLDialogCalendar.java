/*
 * Shows a full-screen date picker built around a CMDateView, in either a year-month mode or a
 * year-month-day mode, with quick buttons for today, yesterday, the day before, this month and
 * last month. showDialog shows the dialog and then stores the mode, the starting date and the
 * listener in fields. onStart runs initViews, which sets up the mode and syncs the picker and the
 * title, and then bindListeners. The year, month and day fields are the single shared selection:
 * the quick buttons, the picker callback and the title all read or write them, and Submit hands
 * them to the listener.
 */
package cn.zentetec.woolapp.Main.Dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.zentetec.woolapp.Main.Common.CustomView.CMDateView;
import cn.zentetec.woolapp.R;

import java.util.Calendar;

/**
 * 自定义日期选择控件
 */
public class WLDialogCalendar extends DeferredDialogFragment {

    /**
     * getValue exposes the int values 1 and 2, while this class compares the enum constants
     * themselves.
     */
    public enum CalendarShowType {
        /**
         * 显示年月
         */
        Calendar_SHOW_MONTH(1),
        /**
         * 显示年月日
         */
        Calendar_SHOW_DAY(2);

        private int value = 0;

        CalendarShowType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private LinearLayout dayLayout, monthLayout;
    private TextView titleText, todayView, yesterdayView, beforeYesterdayView, month1View, month2View;
    private CMDateView dateView;
    private Button cancelButton, submitButton;

    /**
     * month runs from 1 to 12, not Calendar's 0-based month, and Submit passes these three values
     * as they stand.
     */
    private int year, month, day;                   // 当前时间
    private CalendarShowType showType;              // 显示类型
    private DateSelectListener listener;

    public interface DateSelectListener {
        void onDateSelected(int year, int month, int day);
    }

    public static WLDialogCalendar showDialog(FragmentManager manager, CalendarShowType type, int year, int month, int day, DateSelectListener listener) {
        // 不能重复弹出dialog, 两次点击 时, 会弹出两次
        if (manager.findFragmentByTag("dialog_calendar") != null) {
            // Returns null without showing anything when a "dialog_calendar" fragment is already
            // in the manager. The fields can be set after show because they are first read in
            // onStart.
            return null;
        }
        WLDialogCalendar dialog = newInstance();
        dialog.show(manager, "dialog_calendar");
        dialog.showType = type;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        dialog.listener = listener;
        return dialog;
    }

    private static WLDialogCalendar newInstance() {
        WLDialogCalendar dialog = new WLDialogCalendar();
        dialog.setArguments(new Bundle());
        return dialog;
    }


    // 更新日期
    private void updateDateText() {
        try {
            // Month and day are zero-padded to two digits, so month 3 and day 7 give "03" and
            // "07".
            String monthString = String.format("%02d", month);
            String dayString = String.format("%02d", day);
            // Month mode puts only year and month in the title; any other showType, including
            // null, shows the day as well.
            if (showType == CalendarShowType.Calendar_SHOW_MONTH) {
                titleText.setText(year + "年" + monthString + "月");
            } else {

                titleText.setText(year + "年" + monthString + "月" + dayString + "日");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 偏移天数
    private void shiftDays(int diffDate) {
        try {
            // Offsets count from the current date, not from the selected one. Calendar.add rolls
            // over months and years, so -1 on the first of a month gives the last day of the
            // previous month.
            Calendar calendar = Calendar.getInstance();
            // 偏移时间
            if (diffDate != 0) {
                calendar.add(Calendar.DATE, diffDate);
            }
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, and adding 1 keeps month in the 1 to 12 range this class
            // uses.
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            dateView.setSelectedDate(year, month, day);
            updateDateText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 偏移月份
    private void shiftMonths(int diffDate) {
        try {
            Calendar calendar = Calendar.getInstance();
            // 偏移时间
            if (diffDate != 0) {
                // Calendar.add keeps the day of the month and clamps it when the target month is
                // shorter, so going back one month from the 31st into a 30-day month lands on the
                // 30th.
                calendar.add(Calendar.MONTH, diffDate);
            }

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            dateView.setSelectedDate(year, month, day);
            updateDateText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 绑定点击事件
    private void bindListeners() {
        // Today, yesterday and the day before are fixed offsets of 0, -1 and -2 days from the
        // current date.
        todayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shiftDays(0);
            }
        });

        yesterdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shiftDays(-1);
            }
        });

        beforeYesterdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shiftDays(-2);
            }
        });

        // This month and last month are offsets of 0 and -1 months, and the day of the month
        // follows today's.
        month1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shiftMonths(0);
            }
        });

        month2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shiftMonths(-1);
            }
        });

        // Picker changes are written straight into the fields and refresh the title; the picker
        // itself is not set again here.
        dateView.setOnCMDateViewListener(new CMDateView.DateChangeListener() {
            @Override
            public void onDateChanged(int newYear, int newMonth, int newDay) {
                year = newYear;
                month = newMonth;
                day = newDay;
                updateDateText();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without calling the listener, so the caller gets no
                // result.
                getDialog().dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // In month mode the day is still passed, holding whatever value the last shift
                    // or picker change set.
                    listener.onDateSelected(year, month, day);
                }
                getDialog().dismiss();
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    private void initViews() {
        try {
            // Outside taps and the back key cannot close the dialog, so only Cancel and Submit do.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);

            View view = getView();

            titleText = view.findViewById(R.id.fd_cal_text_title);
            dayLayout = view.findViewById(R.id.fd_cal_layout_day);
            todayView = view.findViewById(R.id.fd_cal_layout_day_today);
            yesterdayView = view.findViewById(R.id.fd_cal_layout_day_yesterday);
            beforeYesterdayView = view.findViewById(R.id.fd_cal_layout_day_beforeyesterday);
            monthLayout = view.findViewById(R.id.fd_cal_layout_month);
            month1View = view.findViewById(R.id.fd_cal_layout_month_1);
            month2View = view.findViewById(R.id.fd_cal_layout_month_2);
            dateView = view.findViewById(R.id.fd_cal_date);
            cancelButton = view.findViewById(R.id.ff_al_btn_cancel);
            submitButton = view.findViewById(R.id.ff_al_btn_submit);

            // In month mode the day buttons become INVISIBLE, which keeps their space, and the
            // picker hides its day part. A null showType changes neither layout.
            if (showType == CalendarShowType.Calendar_SHOW_MONTH) {
                dayLayout.setVisibility(View.INVISIBLE);
                monthLayout.setVisibility(View.VISIBLE);
                dateView.setIsshowday(false);
            } else if (showType == CalendarShowType.Calendar_SHOW_DAY) {
                dayLayout.setVisibility(View.VISIBLE);
                monthLayout.setVisibility(View.INVISIBLE);
            }

            dateView.setSelectedDate(year, month, day);  // 先设置, 再更新日期text
            updateDateText();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If inflating or sizing fails, the error is printed and null is returned, leaving the
        // dialog with no content view.
        View contentView = null;
        try {
            contentView = inflater.inflate(R.layout.fragment_dialog_calendar, container, false);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getDialog().getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams l = window.getAttributes();
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            window.setLayout(metrics.widthPixels, metrics.heightPixels);
            l.windowAnimations = R.style.Dialog_Animation_Push;
            window.setAttributes(l);
            window.setBackgroundDrawable(new ColorDrawable());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clearing the listener releases the caller's object once the fragment is destroyed.
            listener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are bound on every start and read the fields that showDialog set.
        initViews();
        bindListeners();
    }
}
