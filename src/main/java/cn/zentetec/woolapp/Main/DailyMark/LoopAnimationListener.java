/*
 * Animation listener that restarts the same animation 3 seconds after each run ends, by posting a
 * RestartAnimationTask; it keeps the activity so the task can reach its tips icon.
 */
package cn.zentetec.woolapp.Main.DailyMark;

import android.os.Handler;
import android.view.animation.Animation;

class LoopAnimationListener implements Animation.AnimationListener {
    final DailyMarkActivity activity;
    final Animation animation;
    LoopAnimationListener(DailyMarkActivity activity, Animation animation) {
        this.activity = activity;
        this.animation = animation;
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The Handler uses the looper of the thread calling onAnimationEnd, so the restart runs
        // there.
        Handler handler = new Handler();
        handler.postDelayed(new RestartAnimationTask(this), 3000);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
