/*
 * Shows four kinds of custom-layout toasts, each tracked in its own static field so a new toast of
 * one kind cancels the one still on screen. Every method falls back to the application context
 * when given null, inflates its layout, shows the toast, and posts a 2000 ms Handler task that
 * cancels and clears whatever toast that field holds. Because of the no-argument Handler, calls
 * need a thread with a Looper, normally the UI thread.
 */
package cn.zentetec.woolapp.ui;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zentetec.woolapp.APP.WoolApplication;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.util.TextUtil;

public class ToastUtils {
    /**
     * One slot per toast kind; null means no toast of that kind is being tracked.
     */
    static Toast textToast,centerToast,coinToast,failToast;

    public static void showFailToast(Context context){
        Context appcontext = context==null? WoolApplication.getAppContext():context;
        if(failToast!=null){
            failToast.cancel();
            failToast=null;
        }
        Toast toast=new Toast(appcontext);
        View view=LayoutInflater.from(appcontext).inflate(R.layout.view_toast_fail,null);
        toast.setView(view);
        // dpToPx of 0 rounds to 0, so this toast sits exactly centred like the coin and centre
        // toasts.
        toast.setGravity(Gravity.CENTER,0, DensityUtils.dpToPx(appcontext,0));
        failToast=toast;
        toast.show();
        // Closes the toast after 2000 ms and frees the slot, so the next call has nothing left to
        // cancel.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(failToast!=null){
                    failToast.cancel();
                    failToast=null;
                }
            }
        },2000);
    }

    public static void showCoinToast(Context context,long coin){
        Context appcontext = context==null? WoolApplication.getAppContext():context;
        // Amounts below 1 show nothing; an amount of 5 shows "+5".
        if(coin<1)return;
        if(coinToast!=null){
            coinToast.cancel();
            coinToast=null;
        }
        Toast toast=new Toast(appcontext);
        View view=LayoutInflater.from(appcontext).inflate(R.layout.view_toast_coin,null);
        TextView textView=view.findViewById(R.id.at_toast_text);
        textView.setText("+"+coin);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER,0, 0);
        coinToast=toast;
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(coinToast!=null){
                    coinToast.cancel();
                    coinToast=null;
                }
            }
        },2000);
    }

    public static void showCenterToast(Context context,CharSequence content){
        Context appcontext = context==null? WoolApplication.getAppContext():context;
        // Content for which TextUtil.isNotEmpty is false returns before any toast is cancelled, so
        // a toast already on screen stays.
        if(!TextUtil.isNotEmpty(content))return;
        if(centerToast!=null){
            centerToast.cancel();
            centerToast=null;
        }
        Toast toast=new Toast(appcontext);
        View view=LayoutInflater.from(appcontext).inflate(R.layout.view_toast_centertext,null);
        TextView textView=view.findViewById(R.id.at_toast_text);
        textView.setText(content);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER,0, 0);
        centerToast=toast;
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(centerToast!=null){
                    centerToast.cancel();
                    centerToast=null;
                }
            }
        },2000);
    }

    public static void showTextToast(Context context,CharSequence content){
        Context appcontext = context==null? WoolApplication.getAppContext():context;
        if(!TextUtil.isNotEmpty(content))return;
        if(textToast!=null){
            textToast.cancel();
            textToast=null;
        }
        Toast toast=new Toast(appcontext);
        View view=LayoutInflater.from(appcontext).inflate(R.layout.view_toast_text,null);
        TextView textView=view.findViewById(R.id.at_toast_text);
        textView.setText(content);
        toast.setView(view);
        // Placed at the bottom and raised 50 dp, e.g. 150 px on a density-3 screen.
        toast.setGravity(Gravity.BOTTOM,0, DensityUtils.dpToPx(appcontext,50));
       textToast=toast;
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(textToast!=null){
                    textToast.cancel();
                    textToast=null;
                }
            }
        },2000);
    }
}
