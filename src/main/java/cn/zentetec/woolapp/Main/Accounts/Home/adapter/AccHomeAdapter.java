/*
 * Supplies the rows of a RecyclerView for one month of account data. Row 0 is a totals summary and
 * row 1 is a tab bar. After that come one row per day in monthData and then a footer, or a single
 * placeholder row when there are no days. getItemCount and getItemViewType must agree on this
 * layout, because onBindViewHolder picks the day with a fixed offset of two. Taps on the tab bar
 * and on day rows are sent to the one ItemClickListener set through setClickListener.
 */
package cn.zentetec.woolapp.Main.Accounts.Home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccHomeMonthData;
import cn.zentetec.woolapp.Main.Accounts.Home.View.AccCategoryHolder;
import cn.zentetec.woolapp.Main.Accounts.Home.View.AccListViewHolder;
import cn.zentetec.woolapp.Main.Accounts.Home.View.AccTotalHolder;
import cn.zentetec.woolapp.Main.Accounts.Home.View.FooterHolder;
import cn.zentetec.woolapp.Main.Accounts.Home.View.SpacerHolder;
import cn.zentetec.woolapp.R;

public class AccHomeAdapter extends RecyclerView.Adapter {
    /**
     * Receives tab selections from the tab bar row and taps on day rows.
     */
    public interface ItemClickListener{
        void onTabClick(int index);
        void onDayClick(AccHomeMonthData.AccHomeDayItem dayItem);
    }
    private ItemClickListener clickListener;
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Day rows start after the two header rows, so position 2 maps to day 0. With three days,
     * positions 2, 3 and 4 give days 0, 1 and 2.
     */
    private int toDataIndex(int position)
    {
        return position - 2;
    }

    @Override
    public int getItemCount() {
        // A null monthData or an empty day list gives 3 rows: totals, tab bar and placeholder.
        // Three days give 3 + 3 = 6 rows, and the footer sits at position 5.
        try {
            int size = 0;
            if (monthData != null)
                size = monthData.getDays().size();
            int count = 1;// footer or none cell
            if (size>0)
                count += size;// ( data cell )
            count += 2;// total cell + tabbar cell
            return count;
        }catch (Exception ex)
        {
        }
        // Falls back to the empty layout if reading the day list throws.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)return 0;// ( total cell )
        if (1 == position)return 1;// ( tabbar cell )
         // Types are 0 totals, 1 tab bar, 2 placeholder, 3 day row, 4 footer. These numbers must
         // match the branches in onCreateViewHolder.
         try {
             int size = 0;
             if (monthData != null) {
                 size = monthData.getDays().size();
                 // The footer is the last position, 2 + size, because getItemCount adds exactly
                 // one row after the days.
                 if (size >0 && (position == (2 + size)))
                     return 4;// footer cell
                 if (size >0)return 3; // ( data cell )
             }
         }catch (Exception ex)
        {

        }
        // Reached for position 2 and later whenever there are no days, which gives the single
        // placeholder row.
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Listeners are set again on every bind because holders are recycled across positions. The
        // placeholder and footer holders need no data.
        if (holder instanceof  AccTotalHolder)
        {
            ((AccTotalHolder) holder).setModel(monthData);
        }
        else if (holder instanceof  AccCategoryHolder)
        {
            ((AccCategoryHolder) holder).setListener(new AccCategoryHolder.OnCategoryClickListener() {
                @Override
                public void onCategorySelected(int index) {
                    if (clickListener != null)
                        clickListener.onTabClick(index);
                }
            });
        }else if (holder instanceof  AccListViewHolder)
        {
            AccListViewHolder hd = (AccListViewHolder) holder;
            // Safe only for type 3 rows, which getItemViewType gives just for positions 2 to size
            // + 1, so the index always lies inside the day list.
            hd.bind(monthData.getDay(toDataIndex(position)));
            hd.setListener(new AccListViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(AccHomeMonthData.AccHomeDayItem dayItem) {
                    if (clickListener != null)
                        clickListener.onDayClick(dayItem);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 0, 1, 2 or 4 falls to the last branch and inflates a day row.
        if (viewType == 0)
        {
            View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_acc_home_total, parent,false);
            return new  AccTotalHolder(v);
        }else if ((1 == viewType) )
        {
            View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_acc_home_tabbar, parent,false);
            return new  AccCategoryHolder(v);
        }else if (2 == viewType)
        {
            View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_acc_home_none, parent,false);
            return new  SpacerHolder(v);
        } else if (4 == viewType)
        {
            View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_acc_home_placehold, parent,false);
            return new  FooterHolder(v);
        }else
        {
            View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_acc_home_view, parent,false);
            return new AccListViewHolder(v);
        }
    }

    /**
     * Package-visible month model that is read by every row. It may be null until setMonthData is
     * called.
     */
    AccHomeMonthData.AccHomeMonthDetail monthData;
    public void setMonthData(AccHomeMonthData.AccHomeMonthDetail month) {
        this.monthData = null;
        this.monthData = month;
        // A full refresh is used because the row count and the footer position change with the
        // number of days.
        notifyDataSetChanged();
    }
}
