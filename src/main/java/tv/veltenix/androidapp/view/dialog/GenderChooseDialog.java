/*
 * Bottom-anchored picker with two choices that reports the user's selection through a Listener.
 * onSetListener routes both text views to onClick, which calls the callback for the tapped view
 * and then cancels the dialog. No choice is stored in the dialog itself.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;

public class GenderChooseDialog extends BaseDialog implements View.OnClickListener{

	private Listener listener;
	
	@Inject(R.id.tv_boy)
	private TextView tv_boy;
	@Inject(R.id.tv_girl)
	private TextView tv_girl;
	
	
	public GenderChooseDialog(Context context) {
		super(context);
	}

	public GenderChooseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected GenderChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.dialog_genderchoose);
	}

	
	@Override
	protected void initViews() {
		// Anchors the window to the bottom of the screen and applies the shared dialog animation.
		initWindow(1.0f, 0.0f, Gravity.BOTTOM);
		setAnimate(R.style.animatedialog);
	}

	@Override
	protected void onSetListener() {
		tv_boy.setOnClickListener(this);
		tv_girl.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_boy:
			if(listener != null){
				listener.onSelectedBoy();
			}
			break;
		case R.id.tv_girl:
			if(listener != null){
				listener.onSelectedGirl();
			}
			break;
		}
		// Runs after either branch, so the dialog closes even when no listener is set or another
		// view id arrives.
		cancel();
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * Empty default callbacks let callers override only the choice they care about.
	 */
	public static class Listener{
		public void onSelectedBoy(){
			
		}
		
		public void onSelectedGirl(){
			
		}
	}
}
