/*
 * Shows a bottom sheet of room-management actions for one user: toggling admin status, opening the
 * admin and block lists, switching that user's chat mute, and kicking them out. The caller passes
 * the user and their current admin and mute flags through setUserId, which relabels the admin and
 * mute rows, and registers a Listener for the callbacks. The mute row is the only action that does
 * not use the Listener; it posts a SwitchChatEvent on the default EventBus instead. Every row,
 * cancel included, dismisses the dialog after its action.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import library.mlibrary.util.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.entity.event.SwitchChatEvent;

/**
 * 管理房间 dialog
 */

public class GuanliDialog extends BaseDialog {
    @Inject(value = R.id.tv_setadmin)
    private TextView tv_setadmin;
    @Inject(value = R.id.tv_adminlist)
    private TextView tv_adminlist;
    @Inject(value = R.id.tv_blocklist)
    private TextView tv_blocklist;
    @Inject(value = R.id.tv_switchchat)
    private TextView tv_switchchat;
    @Inject(value = R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(value = R.id.tv_kick)
    private TextView tv_kick;
    /**
     * Optional; when null, the admin, list and kick rows only dismiss the dialog.
     */
    private Listener listener;
    private String mUserId;
    private boolean isAdmin;
    private boolean isBan;


    public GuanliDialog(Context context) {
        super(context);
    }

    public GuanliDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GuanliDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_room_guanli);
    }

    @Override
    protected void initViews() {
        initWindow(0.85f, 0.0f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_setadmin.setOnClickListener(this);
        tv_adminlist.setOnClickListener(this);
        tv_blocklist.setOnClickListener(this);
        tv_switchchat.setOnClickListener(this);
        tv_kick.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * Stores the target user and flags; while the views are not injected yet (null), only the
     * fields are set and afterOnCreate applies the labels later. For example, isadmin true makes
     * the admin row read 删除管理员, and false makes it read 设为管理员.
     */
    public void setUserId(String userid, boolean isadmin, boolean isban) {
        mUserId = userid;
        isAdmin = isadmin;
        isBan = isban;
        if (tv_setadmin != null) {
            tv_setadmin.setText(isAdmin ? "删除管理员" : "设为管理员");
        }
        if (tv_switchchat != null) {
            tv_switchchat.setText(isBan ? "解除禁言" : "禁言");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_setadmin:
                // Passes the user's current admin flag, not a desired one, so the receiver has to
                // work out whether to grant or revoke.
                if (listener != null) {
                    listener.onSetAdmin(mUserId, isAdmin);
                }
                dismiss();
                break;
            case R.id.tv_adminlist:
                if (listener != null) {
                    listener.onOpenAdminList();
                }
                dismiss();
                break;
            case R.id.tv_blocklist:
                if (listener != null) {
                    listener.onOpenBlockList();
                }
                dismiss();
                break;
            case R.id.tv_switchchat:
                // Posted even when no Listener is set, and it carries only the user id; the isBan
                // state is not sent with it.
                EventBus.getDefault().post(new SwitchChatEvent(mUserId));
                dismiss();
                break;
            case R.id.tv_kick:
                if (listener != null) {
                    listener.onKickOut(mUserId);
                }
                dismiss();
                break;

        }
    }

    /**
     * Applies flags that were set before the dialog was created; setUserId updates the labels
     * directly for later calls.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        tv_setadmin.setText(isAdmin ? "删除管理员" : "设为管理员");
        tv_switchchat.setText(isBan ? "解除禁言" : "禁言");
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A concrete class with empty methods, so callers override only the callbacks they need.
     */
    public static class Listener {
        public void onSetAdmin(String userid, boolean isadmin) {

        }

        public void onOpenAdminList() {

        }

        public void onOpenBlockList() {

        }

        public void onKickOut(String userid) {

        }
    }
}
