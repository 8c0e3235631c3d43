/*
 * Shows a full-screen dialog with an optional icon, title, message and up to two buttons, and
 * reports taps as type 0 for the agree button and 1 for the cancel button. Each factory first
 * guards against a second "dialog_normal" fragment, then shows the dialog and fills in the text,
 * the icon and one listener field. onStart reads those fields: bindViews lays out the views and
 * bindListeners wires them. The listener kind decides dismissal: after a ClickListener is notified
 * the dialog closes itself, while after a ClickCallback is notified it stays open.
 */
package cn.zentetec.woolapp.Main.Dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.ui.DensityUtils;
import cn.zentetec.woolapp.util.TextUtil;

/**
 * 图文弹窗
 */
public class IconDialog extends DeferredDialogFragment {

	/**
	 * Notified on a tap, after which the dialog dismisses itself.
	 */
	public interface ClickListener {
		public void onButtonClick(int type);
	}

	/**
	 * Notified on a tap, but the dialog is left open, so the receiver decides when to dismiss it.
	 */
	public interface ClickCallback {
		public void onButtonClick(int type);
	}

	private String title = "", message = "", agreeText = "", cancelText = "";
	private int iconRes;
	private ClickCallback clickCallback;
	private ClickListener clickListener;

	private ImageView iconView;
	private TextView titleView, messageView;
	private Button agreeButton, cancelButton;

	public static IconDialog newInstance() {
		IconDialog dialog = new IconDialog();
		dialog.setArguments(new Bundle());
		return dialog;
	}

	public static IconDialog showWithClickListener(FragmentManager manager, int iconResId, String title, String message, String agree, @Nullable String cancel, ClickListener clickListener) {
		// 不能重复弹出dialog, 两次点击 时, 会弹出两次
		if (manager.findFragmentByTag("dialog_normal") != null) {
			// Callers get null here and must handle it. The fields below can be set after show
			// because they are first read in onStart, which runs once the transaction is carried
			// out.
			return null;
		}
		IconDialog dialog = newInstance();
		dialog.show(manager, "dialog_normal");
		dialog.title = title;
		dialog.message = message;
		dialog.agreeText = agree;
		dialog.cancelText = cancel;
		dialog.iconRes = iconResId;
		dialog.clickListener = clickListener;
		return dialog;
	}

	public static IconDialog showWithCallback(FragmentManager manager, int iconResId, String title, String message, String agree, @Nullable String cancel, ClickCallback callback) {
		// 不能重复弹出dialog, 两次点击 时, 会弹出两次
		if (manager.findFragmentByTag("dialog_normal") != null) {
			return null;
		}
		IconDialog dialog = newInstance();
		dialog.show(manager, "dialog_normal");
		dialog.title = title;
		dialog.message = message;
		dialog.agreeText = agree;
		dialog.cancelText = cancel;
		dialog.iconRes = iconResId;
		dialog.clickCallback = callback;
		return dialog;
	}

	private void bindViews() {
		getDialog().setCanceledOnTouchOutside(false);
		View view = getView();
		try {
			iconView = (ImageView) view.findViewById(R.id.ff_dl_img);
			titleView = (TextView) view.findViewById(R.id.ff_dl_title);
			messageView = (TextView) view.findViewById(R.id.ff_dl_msg);
			agreeButton = (Button) view.findViewById(R.id.ff_dl_agree);
			cancelButton = (Button) view.findViewById(R.id.ff_dl_cancel);

			//显示ICON及位置
			if (iconRes > 0) {
				DensityUtils.setSize(iconView, 80, 70);

				iconView.setImageResource(iconRes);
			} else {
				DensityUtils.setSize(iconView, 80, 40);
			}

			//显示标题及位置
			if (TextUtil.isNotEmpty(title)) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}

			//显示副标题及位置
			if (TextUtil.isNotEmpty(message)) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}

			//确定 取消，两则都有时
			if (TextUtil.isNotEmpty(agreeText) && TextUtil.isNotEmpty(cancelText)) {
				// With both texts set, agree sits above and cancel below, each showing its own
				// text.
				agreeButton.setText(agreeText);
				DensityUtils.setTopMargin(agreeButton, 20);

				cancelButton.setText(cancelText);
				DensityUtils.setMargins(cancelButton, 0, 7, 0, 7);
				DensityUtils.setHeight(cancelButton, 20);
			} else {
				// With only agreeText set, the cancel button is collapsed to height 0 with no
				// margins, so a single button remains.
				if (TextUtil.isNotEmpty(agreeText)) {
					agreeButton.setText(agreeText);
					DensityUtils.setMargins(agreeButton, 0, 20, 0, 20);

					DensityUtils.setMargins(cancelButton, 0, 0, 0, 0);
					DensityUtils.setHeight(cancelButton, 0);
				} else if (TextUtil.isNotEmpty(cancelText)) {
					// With only cancelText set, that text goes on the agree button, so the one
					// visible button reports type 0 when tapped; the cancel button is collapsed.
					agreeButton.setText(cancelText);
					DensityUtils.setMargins(agreeButton, 0, 20, 0, 20);

					DensityUtils.setMargins(cancelButton, 0, 0, 0, 0);
					DensityUtils.setHeight(cancelButton, 0);
				} else {
					// With neither text set, the message margins change and the cancel button
					// collapses, while the agree button stays with the layout's text.
					DensityUtils.setMargins(messageView, 0, 10, 0, 20);
					DensityUtils.setMargins(cancelButton, 0, 0, 0, 0);
					DensityUtils.setHeight(cancelButton, 0);
				}
			}
		} catch (Exception e) {
			// Any failure while finding or sizing views is logged, and the remaining views stay as
			// the layout defines them.
			LogUtil.logError(e.toString());
		}
	}

	private void bindListeners() {
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If both listener kinds are set, clickListener is told first and then
				// clickCallback. The dialog dismisses itself only when no clickCallback is set.
				if (clickListener != null) {
					clickListener.onButtonClick(0);
				}
				if (clickCallback != null) {
					clickCallback.onButtonClick(0);
				} else {
					getDialog().dismiss();
				}
			}
		});

		// A cancel tap reports type 1 and follows the same dismissal rule as the agree button.
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickListener != null) {
						clickListener.onButtonClick(1);
					}
					if (clickCallback != null) {
						clickCallback.onButtonClick(1);
					} else {
						getDialog().dismiss();
					}
				}
			});
		}

		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// BACK is consumed, so the dialog closes only through its buttons.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_dialog_icon_normal, container, false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getDialog().getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams l = window.getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Same window setup as the other dialogs: full display size, the push animation and a
		// transparent background.
		window.setLayout(metrics.widthPixels, metrics.heightPixels);
		l.windowAnimations = R.style.Dialog_Animation_Push;
		window.setAttributes(l);
		window.setBackgroundDrawable(new ColorDrawable());

		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		bindViews();
		bindListeners();
	}
}
