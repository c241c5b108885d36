/*
 * Lets the user pick a share target and sends the stored content to it. In onClick each target
 * button maps to one SHARE_MEDIA constant and an app name. share() checks that the app is
 * installed, then builds a ShareAction from the image, title, text, link and listener set earlier.
 * The setters must run before a target is tapped, since share() reads the fields at that moment.
 * Every tap, cancel included, closes the dialog.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;

/**
 * Shares the set image, title, text and link to the platform picked; the listener hears the
 * result.
 */
public class ShareOptionDialog extends BaseDialog {

    @Inject(R.id.tv_wechat)
    private TextView tv_wechat;
    @Inject(R.id.tv_wxcircle)
    private TextView tv_wxcircle;
    @Inject(R.id.tv_qq)
    private TextView tv_qq;
    @Inject(R.id.tv_qzone)
    private TextView tv_qzone;
    @Inject(R.id.tv_sina)
    private TextView tv_sina;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;

    /**
     * Share content, read only when a target is tapped; a field never set stays null and is passed
     * to ShareAction as it is.
     */
    private UMImage mImage;
    private String mText;
    private String mTitle;
    private String mTarget;
    /**
     * Given to ShareAction as its callback, so it hears the outcome of a share but not the
     * missing-app case, which returns before any action is built.
     */
    private UMShareListener listener;

    public ShareOptionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_share_option);
    }

    @Override
    protected void initViews() {
        initWindow(1.0f, 0f);
        setGravity(Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_wechat.setOnClickListener(this);
        tv_wxcircle.setOnClickListener(this);
        tv_qq.setOnClickListener(this);
        tv_qzone.setOnClickListener(this);
        tv_sina.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        // Paired targets such as WEIXIN and WEIXIN_CIRCLE pass the same app name, so both show the
        // same install hint; tv_cancel matches no case and only closes.
        switch (v.getId()) {
            case R.id.tv_wechat:
                share(SHARE_MEDIA.WEIXIN, "微信");
                break;
            case R.id.tv_wxcircle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE, "微信");
                break;
            case R.id.tv_qq:
                share(SHARE_MEDIA.QQ, "QQ");
                break;
            case R.id.tv_qzone:
                share(SHARE_MEDIA.QZONE, "QQ");
                break;
            case R.id.tv_sina:
                share(SHARE_MEDIA.SINA, "微博");
                break;
        }
        // Runs after any button, so the dialog closes even when share() only showed the install
        // hint.
        cancel();
    }

    private void share(SHARE_MEDIA platform, String appName) {
        // When the app is missing, the toast ends with appName (tapping tv_qzone shows the QQ
        // name) and no callback fires.
        if (!UMShareAPI.get(getContext()).isInstall(getActivity(), platform)) {
            showToastShort("请先安装" + appName);
            return;
        }
        new ShareAction(getActivity())
                .setPlatform(platform)
                .withMedia(mImage)
                .withTitle(mTitle)
                .withText(mText)
                .withTargetUrl(mTarget)
                .setCallback(listener)
                .share();
    }

    public void setImage(UMImage image) {
        mImage = image;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTarget(String target) {
        mTarget = target;
    }

    public void setListener(UMShareListener listener) {
        this.listener = listener;
    }
}
