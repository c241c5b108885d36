/*
 * Shows a popup for picking a number-length filter and reports the choice through a Listener.
 * onSetListener routes clicks on the five TextViews, and the popup's dismiss callback, to this
 * object. onClick turns the tapped view into a value, notifies the listener and then closes the
 * popup, which in turn fires onDismiss.
 */
package tv.veltenix.androidapp.module.found.shop.lianghao;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BasePopWindow;

/**
 * 靓号筛选位数
 */
public class SizePop extends BasePopWindow implements PopupWindow.OnDismissListener {
	@Inject(R.id.tv_5)
	private TextView tv_5;
	@Inject(R.id.tv_6)
	private TextView tv_6;
	@Inject(R.id.tv_7)
	private TextView tv_7;
	@Inject(R.id.tv_8)
	private TextView tv_8;
	@Inject(R.id.tv_all)
	private TextView tv_all;
	
	
	public SizePop(Context context) {
		super(context);
	}
	
	@Override 
	public void onSetAttr() {
		setWidth(1.0f);
	}
	
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.pop_lianghaosize);
	}
	
	@Override
	protected void initViews() {
	}
	
	@Override
	protected void onSetListener() {
		tv_all.setOnClickListener(this);
		tv_5.setOnClickListener(this);
		tv_6.setOnClickListener(this);
		tv_7.setOnClickListener(this);
		tv_8.setOnClickListener(this);
		getPopupWindow().setOnDismissListener(this);
	}

	/**
	 * Each option sends its digit count as a string, and "all" sends null so the caller can clear
	 * the filter. An id outside the five cases sends nothing but still closes the popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_all:
				if (listener!=null){
					listener.onSelected(null);
				}
				break;
			case R.id.tv_5:
				if (listener!=null){
					listener.onSelected("5");
				}
				break;
			case R.id.tv_6:
				if (listener!=null){
					listener.onSelected("6");
				}
				break;
			case R.id.tv_7:
				if (listener!=null){
					listener.onSelected("7");
				}
				break;
			case R.id.tv_8:
				if (listener!=null){
					listener.onSelected("8");
				}
				break;
		}
		// Runs after onSelected, so the listener gets the selection before its onDismiss callback.
		dismiss();
	}
	
	@Override protected void afterOnCreate() {
	}
	
	/**
	 * Both methods have empty bodies, so a caller overrides only the callbacks it needs.
	 */
	public static class Listener{
		public void onSelected( String size){}
		public void onDismiss(){}
	}
	
	/**
	 * May stay null; every callback checks it before use.
	 */
	private Listener listener;
	
	public void setListener(Listener listener) {
		this.listener=listener;
	}
	/**
	 * Runs on any close of the popup, including the one onClick triggers.
	 */
	@Override
	public void onDismiss() {
		if (listener!=null){
			listener.onDismiss();
		}
	}
}
