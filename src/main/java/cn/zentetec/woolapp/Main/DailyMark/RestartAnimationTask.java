/*
 * Restarts the stored animation on the activity's tips icon, which triggers onAnimationEnd again
 * and keeps the loop going.
 */
package cn.zentetec.woolapp.Main.DailyMark;

class RestartAnimationTask implements Runnable {
    final LoopAnimationListener loop;
    RestartAnimationTask(LoopAnimationListener loop) {
        this.loop = loop;
    }
    @Override
    public void run() {
        loop.activity.tipsIcon.startAnimation(loop.animation);
    }
}
