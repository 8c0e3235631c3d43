/*
 * Gates three Android permission requests behind a shared busy flag and per-request flags. Each
 * showX method asks PermissionUtils for one permission group: calendar, location, or storage plus
 * phone state. It asks only when no showX call has run since the last resetBusy, when that method
 * has not already asked in this process, and when the matching isXShown check reports the
 * permissions as not yet granted. The isXShown methods return whether the permissions are granted,
 * and closeAd opens the app's system settings page.
 */
package cn.zentetec.woolapp.Manager;

import android.app.Activity;
import android.content.Context;

import cn.zentetec.woolapp.system.PermissionUtils;

public class ActivityAdManager {
    private static volatile ActivityAdManager instance;
    /**
     * The first showX call to pass its busy check sets this, even if it then returns early, so
     * every later showX does nothing until resetBusy is called.
     */
    boolean busy;

    private ActivityAdManager() {
    }

    public static ActivityAdManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new ActivityAdManager();
                }
            }
        }
        return instance;
    }

    public void resetBusy(){
        busy = false;
    }


    boolean showedA = false;
    public void showFirst(Activity activity){
        if(busy){
            return;
        }
        busy = true;
        if(showedA){
            return;
        }
        boolean shown = isFirstShown(activity);
        if(shown){
            return;
        }
        showedA = true;
        PermissionUtils.requestCalendarPermissions(activity);

    }

    public boolean isFirstShown(Context context) {
        return PermissionUtils.hasCalendarPermissions(context);
    }

    boolean showedB = false;
    public void showSecond(Activity activity){
        if(busy){
            return;
        }
        busy = true;
        if(showedB){
            return;
        }
        boolean shown = isSecondShown(activity);
        if(shown){
            return;
        }
        showedB = true;

        PermissionUtils.requestLocationPermissions(activity);
    }

    public boolean isSecondShown(Context context) {
        return PermissionUtils.hasLocationPermissions(context);
    }

    boolean showedC = false;
    public void showThird(Activity activity){
        if(busy){
            return;
        }
        busy = true;
        if(showedC){
            return;
        }
        boolean shown = isThirdShown(activity);
        if(shown){
            return;
        }
        showedC = true;

        PermissionUtils.requestStorageAndPhoneStatePermissionsDefault(activity);
    }

    public boolean isThirdShown(Context context) {
        return PermissionUtils.hasStorageAndPhoneStatePermissions(context);
    }

    public void closeAd(Context context){
        PermissionUtils.openAppSettings(context);
    }
}
