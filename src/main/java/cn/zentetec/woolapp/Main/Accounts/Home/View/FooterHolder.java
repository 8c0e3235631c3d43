/*
 * Holds the list's footer row; it binds no data and keeps only the inflated view.
 */
package cn.zentetec.woolapp.Main.Accounts.Home.View;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FooterHolder extends RecyclerView.ViewHolder {
    public FooterHolder(@NonNull View itemView) {
        super(itemView);
    }
}
