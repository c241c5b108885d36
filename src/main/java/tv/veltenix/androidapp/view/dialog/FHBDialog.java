/*
 * Bottom-anchored form for sending a red packet: the user enters a count, a total and a message,
 * can toggle a service option, and can jump to the balance screen. The BaseDialog hooks set the
 * layout, the window, and the listeners, and afterOnCreate sizes the content to the screen. The
 * balance text is filled after creation and refreshed on every show. A text watcher keeps the
 * count within 1 to 500. Confirm validates the inputs and hands them as strings to the Listener
 * before the dialog closes.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.module.personal.mine.MyBalanceActivity;

/**
 * 发红包
 */

public class FHBDialog extends BaseDialog implements DialogInterface.OnShowListener{

	
	/**
	 * Receiver of the confirmed values; when null, confirm only closes the dialog.
	 */
	private Listener listener;
	
	@Inject(R.id.parentLL)
	private LinearLayout parentLL;
	@Inject(R.id.iv_back)
	private ImageView iv_back;
	@Inject(R.id.serviceLL)
	private LinearLayout serviceLL;
	@Inject(R.id.tv_yue)
	private TextView tv_yue;
	@Inject(R.id.chargeLL)
	private LinearLayout chargeLL;
	@Inject(R.id.tv_confirm)
	private TextView tv_confirm;
	@Inject(R.id.et_count)
	private EditText et_count;
	@Inject(R.id.et_total)
	private EditText et_total;
	@Inject(R.id.et_msg)
	private EditText et_msg;
	
	
	public FHBDialog(Context context) {
		super(context);
	}

	public FHBDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected FHBDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.dialog_fahongbao);
	}

	
	@Override
	protected void initViews() {
		initWindow(1.0f, 0.0f, Gravity.BOTTOM);
		// Touching outside does not close the form, so the only ways out here are back, confirm or
		// recharge.
		setCanceledOnTouchOutside(false);
		setAnimate(R.style.animatedialog);
	}
	
	
	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		serviceLL.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		chargeLL.setOnClickListener(this);
		setOnShowListener(this);
		et_count.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String counts = et_count.getText().toString();
				try {
					int count = Integer.parseInt(counts);
					if(count <= 0){
						counts = "1";
						et_count.setText(counts);
					}else if(count > 500){
						counts = "500";
						et_count.setText(counts);
					}
				} catch (Exception e) {
					
				}
			}
		});
	}

	@Override
	public void onShow(DialogInterface dialog) {
		if(tv_yue != null){
			tv_yue.setText(App.getApp().getUserInfo().getBalance());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			dismiss();
			break;
		case R.id.tv_confirm:
			if(listener != null){
				String count = et_count.getText().toString();
				String total = et_total.getText().toString();
				String msg = et_msg.getText().toString();
				// The selected state toggled by tapping serviceLL is the only store of the service
				// flag.
				boolean service = serviceLL.isSelected();
				// Missing fields keep the dialog open after a toast instead of calling the
				// listener.
				if(CommonUtil.isEmpty(count) || CommonUtil.isEmpty(total)){
					showToastShort("请将钱袋信息填写完整");
					return;
				}
				try {
					// A total under 10 is rewritten to "10" and the click ends, so the user must
					// confirm again. Non-numeric text throws and passes through unchecked.
					if(Long.parseLong(total) < 10){
						total = "10";
						et_total.setText(total);
						showToastShort("最少发放10金币");
						return;
					}
				} catch (Exception e) {
					
				}
				if(CommonUtil.isEmpty(msg)){
					// An empty message falls back to the default greeting before it is passed on.
					msg = "恭喜发财，大吉大利！";
				}
				listener.onConfirm(count, total, service,msg);
			}
			dismiss();
			break;
		case R.id.chargeLL:
			startActivity(MyBalanceActivity.class);
			dismiss();
			break;
		case R.id.serviceLL:
			serviceLL.setSelected(!serviceLL.isSelected());
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// Makes the content as tall as the screen minus the status bar.
		parentLL.getLayoutParams().height = CommonUtil.getDisplayMetrics(getActivity()).heightPixels - CommonUtil.getStatusBarHeight(getActivity());
		tv_yue.setText(App.getApp().getUserInfo().getBalance());
	}

	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * Plain class with an empty default, so callers override only onConfirm.
	 */
	public static class Listener{
		public void onConfirm(String count,String total,boolean service,String msg){
			
		}
	}

}
