/*
 * Entry activity that chooses between the login screen and the main tab screen. A new install goes
 * straight to login. Otherwise a splash ad is shown, and initFragment runs when the ad fails or is
 * dismissed. initFragment is the shared step for splash end, login success and login-state
 * notifications: it shows the main or login fragment and schedules a 2-second task that loads a
 * video advert and removes the splash view. Two EventHub observers are registered in onCreate and
 * removed in onDestroy. A back press may open an exit withdraw dialog instead of leaving. A
 * calendar event is inserted once an app-config change sets pendingCalendarNotification and
 * ActivityAdManager reports first shown, and the insert is retried on each resume.
 */
package cn.zentetec.woolapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.jalvonex.yunjusdk.ad.OnSplashAdvertListener;
import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Dialog.ExitDialogFragment;
import cn.zentetec.woolapp.Main.User.Withdraw.WithdrawActivity;
import cn.zentetec.woolapp.Manager.ActivityAdManager;
import cn.zentetec.woolapp.Manager.AdConfigManager;
import cn.zentetec.woolapp.Manager.AgreementManager;
import cn.zentetec.woolapp.Manager.AppConfig;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.Manager.VideoAdManager;
import cn.zentetec.woolapp.api.CalendarHelper;
import cn.zentetec.woolapp.api.SplashAdHelper;
import cn.zentetec.woolapp.device.DeviceInfo;
import cn.zentetec.woolapp.device.EventHub;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.util.ColorUtil;
import cn.zentetec.woolapp.home.MainTabFragment;
import cn.zentetec.woolapp.login.LoginFragment;

import java.util.Observable;
import java.util.Observer;

public class MainActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and reused by every showMainFragment call.
     */
    protected MainTabFragment mainFragment;
    /**
     * Set by refreshAppConfig and cleared only after a successful insert, so onResume keeps
     * retrying while it is true.
     */
    boolean pendingCalendarNotification = false;

    private void showLoginFragment() {
        try {
            LoginFragment loginFragment = new LoginFragment();
            // commitAllowingStateLoss lets the swap go through even after state has been saved,
            // where commit would throw.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, loginFragment).commitAllowingStateLoss();
            loginFragment.setListener(new LoginFragment.LoginCallback() {
                @Override
                public void onLoggedIn() {
                    // initFragment checks the login state again, so after a successful login it
                    // shows the main fragment.
                    initFragment();
                }
            });
        } catch (Exception e) {
            LogUtil.logError("MainActivity-EnterLogin");
        }
    }

    private void showMainFragment() {
        try {
            DeviceInfo.markInstalled(this);
            DeviceInfo.getDid(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mainFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtil.logError("MainActivity-EnterMainFragment");
        }
    }

    private void preloadData() {
        try {
            AppConfig.getInstance().fetchConfig();
            AdConfigManager.getInstance().fetchAds();
        } catch (Exception e) {
            LogUtil.logError("MainActivity-PreloadHelp");
        }
    }

    private void addCalendarNotification() {
        try {
            // Both conditions must hold. If insertEvent throws, the flag stays true and a later
            // resume tries again.
            if (ActivityAdManager.getInstance().isFirstShown(this) && pendingCalendarNotification) {
                CalendarHelper.getInstance().insertEvent(this, AppConfig.getInstance().getCoinValidTime());
                pendingCalendarNotification = false;
            }
        } catch (Exception e) {
            LogUtil.logError("MainActivity-addCalendarNotification");
        }
    }

    // Returns true when the back press is consumed, also when an error occurs
    private boolean showWithdrawDialog() {
        // For example, a logged-in user with 5000 coins who has not withdrawn gets the dialog and
        // the method returns true; with 2999 coins it reaches handled = false and returns false.
        boolean handled = true;
        try {
            if (UserInfoManager.getInstance().isLoggedIn() && UserInfoManager.getInstance().getYmCoin() >= 3000L && !UserInfoManager.getInstance().isWithdraw()) {
                ExitDialogFragment.showExit(getSupportFragmentManager(), UserInfoManager.getInstance().getYmCoin().longValue(), new ExitDialogFragment.ExitActionListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling the dialog ends the whole process.
                        System.exit(0);
                    }

                    @Override
                    public void onConfirm() {
                        MainActivity.this.startActivity(new Intent(MainActivity.this, WithdrawActivity.class));
                    }
                });
                return true;
            }
            handled = false;
        } catch (Exception e) {

        }
        return handled;
    }

    private void refreshAppConfig() {
        try {
            AgreementManager.showUpdateDialog(this, AppConfig.getInstance().getAppVersion(), AppConfig.getInstance().getDownloadUrl());
            AgreementManager.checkVersion(this, AppConfig.getInstance().getProtocolVersion());
            // The flag is set before the call, so the event is inserted now if the first-shown
            // check already passes, or otherwise on a later onResume.
            this.pendingCalendarNotification = true;
            addCalendarNotification();
        } catch (Exception e) {
            LogUtil.logError("MainActivity-refreshAppconfig");
        }
    }

    protected void runDelayedTask() {
        try {
            Handler fetchAdHandler = new Handler();
            // The no-argument Handler binds to the calling thread's looper, which is the main
            // thread here. Each initFragment call schedules its own run, so going from login to
            // main schedules two.
            fetchAdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoAdManager.loadAdvert(AppConstants.hexIdWLower, MainActivity.this);
                    SplashAdHelper.removeAdView();
                }
            }, 2000L);
        } catch (Exception e) {
            LogUtil.logError("MainActivity-delayTask-error");
        }
    }

    protected Observer loginStateObserver;
    protected Observer appConfigObserver;

    protected void initData() {
        try {
            // The observers are kept in fields so onDestroy can remove the same instances.
            this.loginStateObserver = new Observer() {
                @Override
                public void update(Observable observable, Object o) {
                    initFragment();
                }
            };
            EventHub.getInstance().addObserver("NotificationLoginStateChanged", this.loginStateObserver);

            this.appConfigObserver = new Observer() {
                @Override
                public void update(Observable observable, Object o) {
                    refreshAppConfig();
                }
            };
            EventHub.getInstance().addObserver("NotificationAppConfigChanged", this.appConfigObserver);

        } catch (Exception e) {
            LogUtil.logError("MainActivity-initData");
        }
    }

    protected void initFragment() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (UserInfoManager.getInstance().isLoggedIn()) {
                showMainFragment();
            } else {
                showLoginFragment();
            }
            runDelayedTask();
        } catch (Exception e) {
            LogUtil.logError("MainActivity-initFragment");
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when no withdraw dialog was shown.
        if (!showWithdrawDialog()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);
            getWindow().getDecorView().setBackgroundColor(ColorUtil.getColor2(getBaseContext(), R.color.coloractivitybg));
            ApiClient.getInstance().setActivity(this);
            FrameLayout splashView = findViewById(R.id.fragment_container);
            AdConfigManager.getInstance();
            AppConfig.getInstance();
            mainFragment = new MainTabFragment();
            // A new install skips the splash ad. The translucent status flag is set here because
            // initFragment is not used on this path.
            if (DeviceInfo.isNewInstall(this)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                showLoginFragment();
            } else {
                // Either a load failure or a dismissal moves on to initFragment; load success,
                // show and click do nothing.
                SplashAdHelper.showAdAndRemoveOnDismiss(this, splashView, false, new OnSplashAdvertListener() {
                    @Override
                    public void adLoadSuccess() {
                    }

                    @Override
                    public void adShowSuccess() {

                    }

                    @Override
                    public void adClick() {

                    }

                    @Override
                    public void adLoadFailed(int code, String message) {
                        initFragment();
                    }

                    @Override
                    public void AdDismiss() {
                        initFragment();
                    }
                });
            }
            // initData and preloadData run on both paths after the first screen has been chosen.
            initData();
            preloadData();
        } catch (Exception e) {
            LogUtil.logError("MainActivity-onCreate");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventHub.getInstance().removeObserver("NotificationLoginStateChanged", this.loginStateObserver);
            EventHub.getInstance().removeObserver("NotificationAppConfigChanged", this.appConfigObserver);
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // When the dialog opens, the method returns without calling super, so the default
            // handling for this back key-down is skipped.
            if (showWithdrawDialog()) {
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, before the pending calendar insert is retried.
            ActivityAdManager.getInstance().resetBusy();
            ActivityAdManager.getInstance().showThird(this);
            addCalendarNotification();
        } catch (Exception e) {
            LogUtil.logError("MainActivity-initFragment");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        try {
            // A failure while saving state is logged instead of crashing the activity.
            super.onSaveInstanceState(outState, outPersistentState);
        } catch (Exception e) {
            LogUtil.logErrorTag("MainActivity-onSaveInstanceState", e.toString());
        }
    }

}
