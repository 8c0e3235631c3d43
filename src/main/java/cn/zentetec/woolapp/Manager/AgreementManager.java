/*
 * Shows the user-agreement consent dialog when a protocol version from the caller compares as
 * greater than the one stored in PersistentCache, and stores the version once the user accepts.
 * checkVersion does the comparison and opens showAgreementDialog. Cancelling that dialog opens
 * showCancelDialog, and cancelling the confirmation reopens the agreement dialog, so the two
 * alternate until the user agrees. Both accept paths set the static agreed flag and write the
 * version under the same cache key. Link taps in either dialog go through openAgreement, and
 * showUpdateDialog separately prompts for an app upgrade.
 */
package cn.zentetec.woolapp.Manager;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;

import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Dialog.AgreementDialog;
import cn.zentetec.woolapp.Main.Dialog.AlertDialogFragment;
import cn.zentetec.woolapp.Main.Dialog.IconDialog;
import cn.zentetec.woolapp.Main.Web.WebActivity;
import cn.zentetec.woolapp.MainActivity;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.device.PersistentCache;
import cn.zentetec.woolapp.system.PermissionUtils;
import cn.zentetec.woolapp.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class AgreementManager {
    /**
     * Static, so it holds for the life of the process. Once checkVersion has shown the dialog,
     * later calls only store the version, and only after the agreement has been accepted.
     */
    static boolean dialogShown = false;

    // Set once the user has accepted the agreement in this process.
    private static boolean agreed = false;

    /**
     * Index 0 opens the privacy URL titled from agreement_agr1, and any other index opens the
     * service URL titled from agreement_agr2, matching the order of the link list built by both
     * dialogs. The title drops its first and last characters, so the resource string must have at
     * least two characters or substring throws StringIndexOutOfBoundsException.
     */
    protected static void openAgreement(MainActivity context, int index) {
        Intent intent = new Intent(context, WebActivity.class);
        String urlString;
        if (index == 0) {
            String title = context.getResources().getString(R.string.agreement_agr1);
            intent.putExtra("title", title.substring(1, title.length() - 1));
            urlString = AppConstants.privacyUrl;
        } else {
            String title = context.getResources().getString(R.string.agreement_agr2);
            intent.putExtra("title", title.substring(1, title.length() - 1));
            urlString = AppConstants.serviceUrl;
        }
        intent.putExtra("url", urlString);
        context.startActivity(intent);
    }


    // Shows the agreement dialog once when the protocol version is newer than the stored one
    public static void checkVersion(final MainActivity context, final String version) {
        // After the dialog has been shown and accepted in this process, a later non-empty version
        // is written straight to the cache without showing anything.
        if (dialogShown && TextUtil.isNotEmpty(version)) {
            if (!agreed) {
                return;
            }
            PersistentCache.getInstance().put("VMProtocolVersionKey", version);
            PersistentCache.getInstance().save();
            return;
        }
        // A missing or empty stored version becomes null, which marks this as a first-time consent
        // (isNew) for the dialog text.
        String oldVersion = (String) PersistentCache.getInstance().get("VMProtocolVersionKey");
        CharSequence oldObj = oldVersion;
        if (!TextUtil.isNotEmpty(oldObj)) {
            oldObj = null;
        }
        int result = TextUtil.compareVersions(oldObj, version);
        // Only a comparison result of 1 or more shows the dialog; anything lower leaves the stored
        // version unchanged.
        if (result < 1) {
            return;
        }
        // Set before showing so that later calls in this process take the early branch instead of
        // reopening the dialog.
        dialogShown = true;
        showAgreementDialog(context, version, oldObj == null);
    }

    /**
     * Returns without showing anything unless compareVersions of the installed version name and
     * the given version yields 1 or more and the given version is non-empty.
     */
    public static void showUpdateDialog(final MainActivity context, final String version, final String url) {
        String currentVersion = PermissionUtils.getAppVersionName(context);
        int result = TextUtil.compareVersions(currentVersion, version);
        if (result < 1) {
            return;
        }
        if (!TextUtil.isNotEmpty(version)) {
            return;
        }
        String title = "V" + version;
        // Failures while showing the dialog are logged and not rethrown.
        try {
            IconDialog.showWithCallback(context.getSupportFragmentManager(), R.mipmap.dialog_version, "新版本" + title + "上线", "升级才能继续使用哦", "去升级", null, new IconDialog.ClickCallback() {
                @Override
                public void onButtonClick(int i) {
                    Uri uri = Uri.parse(url);
                    // A URL with no "scheme:" prefix, such as a bare path, parses with a null
                    // scheme, so the button does nothing.
                    if (!TextUtil.isNotEmpty(uri.getScheme())) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    /**
     * isNew selects agreement_content for a first consent and agreement_content_new when an older
     * version was stored. agr1 must stay first in the list because the link index is passed to
     * openAgreement, where 0 means the privacy page.
     */
    protected static void showAgreementDialog(final MainActivity context, final String version, final boolean isNew) {
        String contentNew = context.getResources().getString(R.string.agreement_content_new);
        String agr1 = context.getResources().getString(R.string.agreement_agr1);
        String agr2 = context.getResources().getString(R.string.agreement_agr2);
        List<String> agrs = new ArrayList<>();
        agrs.add(agr1);
        agrs.add(agr2);
        String content = isNew ? context.getResources().getString(R.string.agreement_content) : contentNew;
        AgreementDialog.showAgreement(context.getSupportFragmentManager(), content, agrs, new AgreementDialog.AgreementListener() {
            @Override
            public void onCancel() {
                showCancelDialog(context, version, isNew);
            }

            @Override
            public void onLinkClick(int index) {
                openAgreement(context, index);
            }

            @Override
            public void onAgree() {
                agreed = true;
                PersistentCache.getInstance().put("VMProtocolVersionKey", version);
                PersistentCache.getInstance().save();
            }
        });
    }

    /**
     * The message gets agr1 and agr2 made clickable by buildClickableText, and the tapped index
     * goes to openAgreement with the same 0/other meaning as in the agreement dialog.
     */
    protected static void showCancelDialog(final MainActivity context, final String version, final boolean isNew) {
        String agr1 = context.getResources().getString(R.string.agreement_agr1);
        String agr2 = context.getResources().getString(R.string.agreement_agr2);
        List<String> agrs = new ArrayList<>();
        agrs.add(agr1);
        agrs.add(agr2);
        String title = context.getResources().getString(R.string.agreement_cancel_title);
        String msg = context.getResources().getString(R.string.agreement_cancel_msg);
        String leftText = context.getResources().getString(R.string.agreement_cancel_calBtn);
        String rightText = context.getResources().getString(R.string.agreement_agrBtn);
        SpannableStringBuilder message = TextUtil.buildClickableText(msg, agrs, new TextUtil.SpanClickListener() {
            @Override
            public void onSpanClick(int index) {
                openAgreement(context, index);
            }
        });
        AlertDialogFragment.showAlert(context.getSupportFragmentManager(), title, message, leftText, rightText, new AlertDialogFragment.AlertActionListener() {
            @Override
            public void onSubmit() {
                agreed = true;
                PersistentCache.getInstance().put("VMProtocolVersionKey", version);
                PersistentCache.getInstance().save();
            }

            @Override
            public void onCancel() {
                // Declining here returns to the agreement dialog with the same version and isNew,
                // keeping the user in the consent loop.
                showAgreementDialog(context, version, isNew);
            }
        });
    }
}
