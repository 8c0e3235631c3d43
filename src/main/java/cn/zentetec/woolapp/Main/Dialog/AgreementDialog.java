/*
 * Shows a full-screen agreement dialog whose message carries clickable link spans, and reports
 * agree, cancel and link taps to one AgreementListener. showAgreement stores the text, links and
 * listener in fields before showing. onCreateView sizes the window, and onStart then binds the
 * message and the buttons from those fields. Because the values live only in fields,
 * DeferredDialogFragment closes a copy that is recreated from saved state.
 */
package cn.zentetec.woolapp.Main.Dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.TextUtil;

import java.util.List;

/**
 * 用户协议弹出框
 */
public class AgreementDialog extends DeferredDialogFragment implements TextUtil.SpanClickListener {

	private String text;
	private List<String> links;
	private AgreementListener listener;
	private TextView messageView;

	public interface AgreementListener {
		public void onAgree();
		public void onCancel();
		public void onLinkClick(int index);
	}

	public static AgreementDialog newInstance() {
		AgreementDialog dialog = new AgreementDialog();
		dialog.setArguments(new Bundle());
		return dialog;
	}

	/**
	 * No check is made for an existing "dialog_agreement" fragment, so each call adds its own
	 * dialog.
	 */
	public static AgreementDialog showAgreement(FragmentManager manager, String text, List<String> links, AgreementListener listener) {
		AgreementDialog dialog = newInstance();
		dialog.listener = listener;
		dialog.text = text;
		dialog.links = links;
		dialog.show(manager, "dialog_agreement");
		return dialog;
	}

	/**
	 * 绑定内容
	 */
	private void bindMessage() {
		// Only the two buttons close the dialog: outside taps are ignored here, and the back key
		// is consumed in bindButtons.
		getDialog().setCanceledOnTouchOutside(false);
		View view = getView();
		messageView = (TextView) view.findViewById(R.id.ff_am_text);

		// If building the spans fails, the error is logged and the view keeps the layout's text,
		// while the steps below still run.
		try {
			messageView.setText(TextUtil.buildClickableText(text, links, this));
		} catch (Exception e) {
			LogUtil.logError(e.toString());
		}

		// Without LinkMovementMethod the TextView does not pass taps to its clickable spans, so
		// onSpanClick would never fire.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
		messageView.setHintTextColor(Color.TRANSPARENT);
	}

	/**
	 * 绑定按钮
	 */
	private void bindButtons() {
		getView().findViewById(R.id.ff_am_button_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAgree();
				}
				// The listener is told first and the dialog then closes; a null listener still
				// closes it.
				getDialog().dismiss();
			}
		});
		getView().findViewById(R.id.ff_am_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
				getDialog().dismiss();
			}
		});

		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true for BACK swallows the key so the dialog stays open; other keys
				// return false and are handled as usual.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	@Override
	public void onSpanClick(int index) {
		// The index is passed on unchanged, exactly as TextUtil reports it for the tapped span.
		if (listener != null) {
			listener.onLinkClick(index);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_agreement, container, false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window w = getDialog().getWindow();
		w.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams l = w.getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The window is stretched to the full display size and given a transparent ColorDrawable
		// background, so the inflated layout covers the whole screen.
		w.setLayout(metrics.widthPixels, metrics.heightPixels);
		l.windowAnimations = R.style.Dialog_Animation_Push;
		w.setAttributes(l);
		w.setBackgroundDrawable(new ColorDrawable());

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		bindMessage();
		bindButtons();
	}
}
