/*
 * Offers three fixed options in a bottom-anchored, animated dialog. The dialog itself handles
 * clicks on all three text views: the tapped view's id selects a fixed label string, which is
 * passed to the listener if one is set, and then the dialog is cancelled.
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

public class EmotionChooseDialog extends BaseDialog implements View.OnClickListener{

    @Inject(R.id.tv_secret)
    private  TextView tv_secret;
    @Inject(R.id.tv_single)
    private TextView tv_single;
    @Inject(R.id.tv_love)
    private TextView tv_love;
    private Listener listener;
    public EmotionChooseDialog(Context context) {
        super(context);
    }

    public EmotionChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected EmotionChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_emotionchoose);
    }

    @Override
    protected void initViews() {
        initWindow(1f,0f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_secret.setOnClickListener(this);
        tv_single.setOnClickListener(this);
        tv_love.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Cancels after any click on the three registered views, even when no listener is set, so the
     * dialog closes either way. cancel also triggers any cancel listener set on the dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_secret:
                if (listener!=null){
                    listener.onSelected("保密");
                }
                break;
            case R.id.tv_single:
                if (listener!=null) {
                    listener.onSelected("单身贵族");
                }
                break;
            case R.id.tv_love:
                if (listener!=null){
                    listener.onSelected("蜜恋");
                }
                break;
        }

        cancel();
    }
    /**
     * onSelected is empty by default, so a subclass overrides it to receive the chosen label
     * string.
     */
    public static class Listener{
        public void onSelected(String select){

        }
    }
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
