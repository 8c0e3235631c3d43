/*
 * A date picker made of three CMWheelView columns for year, month and day, inflated from
 * cm_dateview and set to today's date at creation. Choosing a year or a month rebuilds the day
 * list for that month. If the chosen day no longer exists, it moves to the last valid day. Each
 * selection then reports year, month and day to the DateChangeListener. setSelectedDate moves all
 * three wheels in code, replacing out-of-range values with the first year, January or day 1. The
 * day column can be hidden with setIsshowday, and day handling stops while it is hidden.
 */
package cn.zentetec.woolapp.Main.Common.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.zentetec.woolapp.R;

import java.util.ArrayList;
import java.util.Calendar;

public class CMDateView extends LinearLayout {
    /**
     * A class with an empty default, so callers override only onDateChanged. Month runs from 1 to
     * 12.
     */
    public static class DateChangeListener{
        public void onDateChanged(int year, int month, int day)
        {
        };
    }
    private CMWheelView wheelview_year;
    private CMWheelView wheelview_month;
    private CMWheelView wheelview_day;
    private ArrayList<String> yearsList;
    private ArrayList<String> monthsList;
    private ArrayList<String> daysList;
    /**
     * Selected values use calendar numbering: the month is 1 to 12 and the day starts at 1.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private LinearLayout wheelview_layout_day;
    /**
     * While false, populateDays does nothing and setSelectedDate leaves the day alone.
     */
    private boolean isshowday;
    /**
     * The wheel callbacks call this with no null check, so a listener has to be set before the
     * user moves a wheel.
     */
    private DateChangeListener listener;
    public CMDateView(Context context) {
        super(context);
        this.init(context);
    }

    public CMDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public CMDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }
    /**
     * Returns 0 for any month outside 1 to 12.
     */
    private int daysInMonth(int y, int m)
    {
        int days = 0;
        switch (m) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2: {
                days = isLeapYear(y) ? 29 : 28;
                break;
            }
        }
        return days;
    }
    /**
     * Gregorian rule: 2000 is a leap year because it divides by 400, 1900 is not because it
     * divides by 100 but not by 400, and 2024 is a leap year.
     */
    private static boolean isLeapYear(int year) {
        int num400 = year % 400;
        int num100 = year % 100;
        int num4 = year % 4;
        if ((num100 == 0 && num400 == 0))
            return true;//判断百年闰年，needs to be divisible by 400
        if ((num100 != 0 && num4 == 0))
            return true;
        return false;
    }
    private void initToday() {
        try {
            this.isshowday = true;
            // init date
            Calendar calendar = Calendar.getInstance();
            this.selectedYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to match the list of months from 1 to
            // 12.
            this.selectedMonth = calendar.get(Calendar.MONTH) + 1;
            this.selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
            // Years and months have to be filled before days, because the day count depends on the
            // selected year and month.
            populateYears();
            populateMonths();
            populateDays();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void init(Context paramContext) {
        try {
            // bindViews has to run after inflation, because it looks up the wheels by id in the
            // inflated layout.
            inflate(paramContext, R.layout.cm_dateview, this);
            bindViews();
            initToday();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void populateDays() {
        try {
            if (!this.isshowday)
                return;

            // Next set the days of the month
            ArrayList<String> arrayList = new ArrayList<String>();
            // Stays -1 when the current selectedDay is past the end of the new month.
            int dayPos = -1;

            int days = daysInMonth(this.selectedYear, this.selectedMonth);
            for (int j = 1; j <= days; ++j) {
                arrayList.add(j + "");
                if (j == this.selectedDay)
                    dayPos = j - 1;
            }
            // Moves the day to the month's last valid day. For example, day 31 with February 2023
            // gives dayPos 27 and selectedDay 28.
            if (dayPos == -1) {
                dayPos = days - 1;
                this.selectedDay = Integer.valueOf(arrayList.get(dayPos));
            }

            // The items are set before the selection, so the index refers to the new list.
            // daysList is kept for range checks in setSelectedDate.
            wheelview_day.setItems(arrayList);
            wheelview_day.setSeletion(dayPos);
            this.daysList = arrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void populateMonths() {
        try {
            // Next set the months of the year
            ArrayList<String> arrayList = new ArrayList<String>();
            int monthPos = 0;
            for (int j = 1; j < 13; ++j) {
                arrayList.add(j + "");
                if (j == this.selectedMonth)
                    monthPos = j - 1;
            }
            wheelview_month.setItems(arrayList);
            wheelview_month.setSeletion(monthPos);
            this.monthsList = arrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fixed list from 2020 to 2029, since the end year is exclusive. A year outside that range
     * puts the wheel on its first entry.
     */
    private void populateYears() {
        try {
            ArrayList<String> arrayList = new ArrayList<String>();
            int dayPos = 0;
            int beginYear = 2020;
            int endYear = 2030;
            for (int i = beginYear; i < endYear; i++) {
                arrayList.add(i + "");
                if (i == this.selectedYear) {
                    dayPos = i - beginYear;
                }
            }
            wheelview_year.setItems(arrayList);
            wheelview_year.setSeletion(dayPos);
            this.yearsList = arrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hides the day column with GONE, so it takes up no space.
     */
    private void updateDayVisibility() {
        wheelview_layout_day.setVisibility(this.isshowday ? View.VISIBLE : View.GONE);
    }
    private void bindViews() {
        wheelview_year = (CMWheelView) findViewById(R.id.wheelview_year);
        wheelview_year.setOffset(2);
        wheelview_year.setOnCMWheelViewListener(new CMWheelView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                try {
                    int y = Integer.parseInt(item);
                    selectedYear = y;
                    populateDays();
                    // Year and month changes report selectedDay only after populateDays may have
                    // moved it to a shorter month's last day.
                    listener.onDateChanged(selectedYear, selectedMonth, selectedDay);
                }catch (Exception ex)
                { ex.printStackTrace();}
            }
        });
        wheelview_month = (CMWheelView) findViewById(R.id.wheelview_month);
        wheelview_month.setOffset(2);
        wheelview_month.setOnCMWheelViewListener(new CMWheelView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                selectedMonth = Integer.parseInt(item);
                populateDays();
                listener.onDateChanged(selectedYear, selectedMonth, selectedDay);
            }
        });
        wheelview_day = (CMWheelView) findViewById(R.id.wheelview_day);
        wheelview_day.setOffset(2);
        wheelview_day.setOnCMWheelViewListener(new CMWheelView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                int d = Integer.parseInt(item);
                selectedDay =  d;
                listener.onDateChanged(selectedYear, selectedMonth, selectedDay);
            }
        });
        wheelview_layout_day = (LinearLayout) findViewById(R.id.wheelview_layout_day);
    }

    /**
     * Each part is checked against its list. For example, (2024, 2, 30) selects 2024 and February,
     * builds 29 days and then sets day 1 because 30 is out of range. (2035, 13, 40) gives 2020,
     * January and day 1.
     */
    public void setSelectedDate(int year, int month, int day) {
        try{
            // The first entry of the year list is the smallest year, and positions count up from
            // it one by one.
            int minYear = Integer.valueOf(this.yearsList.get(0));
            int yearPos = 0;
            int y = year-minYear;
            if (y>=0 && y<this.yearsList.size()) {
                yearPos = y;
                this.selectedYear=year;
            }
            else{
                this.selectedYear=minYear;
            }
            wheelview_year.setSeletion(yearPos);

            int monthPos = 0;
            int m = month-1;
            if (m>=0 && m<this.monthsList.size()) {
                monthPos = m;
                this.selectedMonth=month;
            }
            else{
                this.selectedMonth=1;
            }
            wheelview_month.setSeletion(monthPos);

            if (this.isshowday) {
                // The days are rebuilt for the new year and month before the day is checked
                // against daysList.
                populateDays();
                int dayPos = 0;
                int d = day-1;
                if (d>=0 && d<this.daysList.size()) {
                    dayPos = d;
                    this.selectedDay=day;
                }
                else{
                    this.selectedDay=1;
                }
                wheelview_day.setSeletion(dayPos);
            }
        }catch (Exception ex){
                ex.printStackTrace();
        }
    }

    /**
     * Returns the listener set by setOnCMDateViewListener, or null if none was set.
     */
    public DateChangeListener getOnCMDateViewListener() {
        return this.listener;
    }

    public int getSelectDay() {
        return this.selectedDay;
    }

    public int getSelectMonth() {
        return this.selectedMonth;
    }

    public int getSelectYear() {
        return this.selectedYear;
    }

    /**
     * Only changes the visibility and the flag. The day list is not rebuilt here.
     */
    public void setIsshowday(boolean isshowday) {
        this.isshowday = isshowday;
        this.updateDayVisibility();
    }

    public void setOnCMDateViewListener(DateChangeListener listener) {
        this.listener = listener;
    }
}
