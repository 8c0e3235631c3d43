/*
 * Shows a loading dialog with an animated GIF that back presses and outside touches cannot cancel.
 * show() waits 500 ms and appears only if dismiss() has not run in between, so short operations
 * never flash it; showNow() skips the delay. The dismissed flag is shared by these paths.
 */
package cn.zentetec.woolapp.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.zentetec.woolapp.R;

import pl.droidsonroids.gif.GifImageView;

public class ProgressHud extends Dialog{

    int iconRes= R.mipmap.progress_icon;
    private GifImageView gifView;
    boolean dismissed;

    public ProgressHud(Context context) {
        super(context, R.style.ProgressHUD);
    }

    public void showNow(){
        dismissed=false;
        super.show();
    }
    @Override
    public void dismiss() {
        dismissed=true;
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_progress_hud);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        gifView= (GifImageView) findViewById(R.id.hud_gif_img);
        gifView.setImageResource(iconRes);
    }

    @Override
    public void show() {
        dismissed=false;
        // Handler() binds to the calling thread's Looper, so show must be called on a thread that
        // has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!dismissed){
                    ProgressHud.super.show();
                }
            }
        },500);
    }
}
