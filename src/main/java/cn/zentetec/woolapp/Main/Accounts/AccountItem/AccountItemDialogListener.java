/*
 * Bridges a confirmation dialog to its activity: submitting the dialog deletes the activity's
 * record, and cancelling leaves everything unchanged.
 */
package cn.zentetec.woolapp.Main.Accounts.AccountItem;

import cn.zentetec.woolapp.Main.Dialog.AlertDialogFragment;

class AccountItemDialogListener implements AlertDialogFragment.AlertActionListener {

    final AccountItemActivity activity;

    AccountItemDialogListener(AccountItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        // do nothing
    }

    @Override
    public void onSubmit() {
        this.activity.deleteRecord();
    }
}
