/*
 * Two-button prompt shown when leaving a live broadcast: one button closes, the other continues.
 * Each click calls the matching Listener method and then cancels the dialog. tv_close is disabled
 * after a close and re-enabled after a continue, so its state carries over if the same instance is
 * shown again.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;

public class FinishLiveDialog extends BaseDialog implements View.OnClickListener{

	@Inject(R.id.tv_close)
	private TextView tv_close;
	@Inject(R.id.tv_continue)
	private TextView tv_continue;

	
	private Listener mListener;
	
	public FinishLiveDialog(Context context) {
		// The one-argument constructor applies the CommonDialog theme, unlike the other
		// constructors.
		super(context, R.style.CommonDialog);
	}

	public FinishLiveDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected FinishLiveDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.dialog_finishlive);
	}

	
	@Override
	protected void initViews() {
		initWindow(1.0f, 0.0f);
		setAnimate(R.style.animatedialog);
	}

	@Override
	protected void onSetListener() {
		tv_close.setOnClickListener(this);
		tv_continue.setOnClickListener(this);
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_close://退出直播间
			if(mListener!=null){
				mListener.onClose();
				// Disabled only when a listener exists; it stays disabled until a later continue
				// click re-enables it.
				tv_close.setEnabled(false);
			}
			break;
		case R.id.tv_continue://继续直播
			if(mListener!=null){
				mListener.onContinue();
				tv_close.setEnabled(true);
			}
			break;
		}
		
		// Reached for every click, including when no listener is set, so the dialog always closes.
		cancel();
	}

	public void setListener(Listener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Both callbacks default to no-ops, so a caller can override just one of them.
	 */
	public static class Listener{
		public void onClose(){}
		
		public void onContinue(){}
	}
}
