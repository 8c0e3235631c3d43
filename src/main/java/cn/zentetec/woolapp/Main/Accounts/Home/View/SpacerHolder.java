/*
 * Holds an empty spacer row in the list; it binds no data and keeps only its view.
 */
package cn.zentetec.woolapp.Main.Accounts.Home.View;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacerHolder extends RecyclerView.ViewHolder {
    public SpacerHolder(@NonNull View itemView) {
        super(itemView);
    }
}
