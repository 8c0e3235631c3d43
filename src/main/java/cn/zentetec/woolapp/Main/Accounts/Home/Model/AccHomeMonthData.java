/*
 * Regroups a flat month list from AccMonthDetail into day groups for the home list.
 * AccHomeMonthDetail walks the records once and finds or creates one AccHomeDayGroup per record
 * date through a map. It adds each record to its group as an AccHomeDayItem and adds its amount to
 * both the group and the month totals. It then sorts the days newest first and sets the balance to
 * income minus expense. Change type 1 counts as income and 2 as expense; any other value counts
 * toward neither.
 */
package cn.zentetec.woolapp.Main.Accounts.Home.Model;

import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccMonthDetail.AccMonthData;
import cn.zentetec.woolapp.Main.Accounts.Home.adapter.AccHomeMonthCache;
import cn.zentetec.woolapp.device.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AccHomeMonthData {


    public static AccHomeMonthDetail wrapMonth(AccMonthDetail detail) {
        return new AccHomeMonthDetail(detail);
    }

    /**
     * Serializable so AccountsFragment can pass it to the record editor in an Intent. compareTo
     * orders items by creation time, oldest first, but groups keep items in source order.
     */
    public static class AccHomeDayItem implements Serializable, Comparable<AccHomeDayItem> {
        /**
         * Index of the record in AccMonthDetail.getItems(), set by AccHomeMonthDetail after the
         * item is added.
         */
        private int mRawIdx;
        private long mRecordId;

        private int mCateId;
        private String mNotes;
        private int mChangeType;
        private long mCoin;
        private int mRecordDate;
        private long mCreateTime;

        AccHomeDayItem(AccMonthData data) {
            updateItem(data);
        }

        @Override
        public int compareTo(AccHomeDayItem accHomeDayItem) {
            return Long.compare(getCreateTime(), accHomeDayItem.getCreateTime());
        }

        public int getCateId() {
            return mCateId;
        }

        public int getChangeType() {
            return mChangeType;
        }

        public long getCoin() {
            return mCoin;
        }

        public long getCreateTime() {
            return mCreateTime;
        }

        public String getNotes() {
            return mNotes;
        }

        public int getRawIdx() {
            return mRawIdx;
        }

        public int getRecordDate() {
            return mRecordDate;
        }

        public long getRecordId() {
            return mRecordId;
        }

        public void setRawIdx(int rawIdx) {
            this.mRawIdx = rawIdx;
        }

        /**
         * A null record is ignored and the current field values are kept.
         */
        public void updateItem(AccMonthData data) {
            if (null == data)
                return;
            try {
                this.mRecordId = data.getRecordId();
                this.mCateId = data.getCateId();
                this.mNotes = data.getNotes();
                this.mChangeType = data.getChangeType();
                this.mCoin = data.getCoin();
                this.mRecordDate = data.getRecordDate();
                this.mCreateTime = data.getCreateTime();
            } catch (Exception e) {
                LogUtil.logError("AccHomeDayItem-error");
            }
        }
    }

    /**
     * One day's records with that day's income and expense totals. The date is the record date as
     * an integer, its digits with the dashes removed.
     */
    public static class AccHomeDayGroup implements Comparable<AccHomeDayGroup> {
        private List<AccHomeDayItem> items;
        private long date;
        private String dayLabel;
        private long expenseTotal = 0;
        private long incomeTotal = 0;

        AccHomeDayGroup(AccMonthData data) {
            this.date = data.getRecordDate();
            // The label is looked up from the cache using the date's decimal digits as a string.
            this.dayLabel = AccHomeMonthCache.getInstance().getDayLabel("" + this.date);
            items = new ArrayList<AccHomeDayItem>();
        }

        private void addAmount(long coin, int changeType) {
            if (1 == changeType) {
                incomeTotal += coin;
            } else if (2 == changeType) {
                expenseTotal += coin;
            }
        }

        /**
         * Subtracts this date from the other, so later dates sort first. For example, a group
         * whose date ends in 05 against one ending in 07 gives 2, placing this group after the
         * other.
         */
        @Override
        public int compareTo(AccHomeDayGroup accHomeDayItem) {
            return (int) (accHomeDayItem.getDate() - getDate());
        }

        public long getDate() {
            return date;
        }

        /**
         * An index out of range returns null instead of throwing.
         */
        public AccHomeDayItem getItem(int index) {
            try {
                return getItems().get(index);
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Returns null and counts nothing when the record belongs to another day; otherwise it
         * creates the item, adds its amount and returns it.
         */
        public AccHomeDayItem addItem(AccMonthData data) {
            if (this.date != data.getRecordDate())
                return null;
            AccHomeDayItem item = new AccHomeDayItem(data);
            addAmount(item.getCoin(), item.getChangeType());
            items.add(item);
            return item;
        }

        public List<AccHomeDayItem> getItems() {
            return items;
        }

        public long getExpenseTotal() {
            return expenseTotal;
        }

        public long getIncomeTotal() {
            return incomeTotal;
        }

        public String getDayLabel() {
            return dayLabel;
        }
    }

    public static class AccHomeMonthDetail {
        private List<AccHomeDayGroup> days;
        private long expenseTotal = 0;
        private long incomeTotal = 0;
        /**
         * -1 means no budget; a null detail keeps this value.
         */
        private long budget = -1;

        private long balance = 0;

        /**
         * A null detail gives no days, zero totals, a zero balance and a budget of -1.
         */
        AccHomeMonthDetail(AccMonthDetail detail) {
            days = new ArrayList<AccHomeDayGroup>();
            if (null == detail)
                return;
            try {
                // Keyed by the date string. The days list receives each group once, when it is
                // first seen, and is sorted after the loop.
                HashMap<String, AccHomeDayGroup> hashMap = new HashMap<String, AccHomeDayGroup>();
                for (int i = 0; i < detail.getItems().size(); i++) {
                    AccMonthData data = detail.getItems().get(i);
                    String index = String.valueOf(data.getRecordDate());
                    AccHomeDayGroup homeData = null;
                    try {
                        homeData = hashMap.get(index);
                    } catch (Exception ex) {
                        LogUtil.logError("AccHomeMonthDetail-error1");
                    }
                    if (null == homeData) {
                        homeData = new AccHomeDayGroup(data);
                        hashMap.put(index, homeData);
                        days.add(homeData);
                    }
                    addAmount(data.getCoin(), data.getChangeType());
                    try {
                        AccHomeDayItem item = homeData.addItem(data);
                        // The loop index is the record's position in detail.getItems(), which lets
                        // the item be matched to its raw record.
                        if (null != item)
                            item.setRawIdx(i);
                    } catch (Exception ex) {
                        LogUtil.logError("AccHomeMonthDetail-error2");
                    }
                }
                // AccHomeDayGroup.compareTo puts the newest day first.
                Collections.sort(days);
            } catch (Exception ex) {
                LogUtil.logError("AccHomeMonthDetail-error3");
            }
            this.budget = detail.getBudget();
            // Computed after the loop, so a failure partway through leaves a balance of the totals
            // counted so far. For example, income 5000 and expense 3200 give 1800.
            this.balance = incomeTotal - expenseTotal;
        }

        private void addAmount(long coin, int changeType) {
            if (1 == changeType) {
                setIncomeTotal(getIncomeTotal() + coin);
            } else if (2 == changeType) {
                setExpenseTotal(getExpenseTotal() + coin);
            }
        }

        private void setExpenseTotal(long expenseTotal) {
            this.expenseTotal = expenseTotal;
        }

        private void setIncomeTotal(long incomeTotal) {
            this.incomeTotal = incomeTotal;
        }

        public long getBalance() {
            return balance;
        }

        /**
         * An index out of range returns null.
         */
        public AccHomeDayGroup getDay(int idx) {
            try {
                return getDays().get(idx);
            } catch (Exception ex) {
                return null;
            }
        }

        public void setBudget(long budget) {
            this.budget = budget;
        }

        public long getBudget() {
            return this.budget;
        }

        public List<AccHomeDayGroup> getDays() {
            return days;
        }

        public long getExpenseTotal() {
            return expenseTotal;
        }

        public long getIncomeTotal() {
            return incomeTotal;
        }

    }


}
