/*
 * Connects the alert dialog to TaskHighDetailActivity: when the user submits, the two maps
 * captured at construction go unchanged to submitTask, and cancel does nothing.
 */
package cn.zentetec.woolapp.Main.Task.TaskHigh;

import cn.zentetec.woolapp.Main.Dialog.AlertDialogFragment;

import java.util.Map;

class DetailDialogListener implements AlertDialogFragment.AlertActionListener {

    final TaskHighDetailActivity activity;

    final Map firstMap;

    final Map secondMap;

    DetailDialogListener(TaskHighDetailActivity activity, Map firstMap, Map secondMap) {
        this.activity = activity;
        this.firstMap = firstMap;
        this.secondMap = secondMap;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSubmit() {
        // The maps are passed on in constructor order.
        activity.submitTask(firstMap, secondMap);
    }
}
