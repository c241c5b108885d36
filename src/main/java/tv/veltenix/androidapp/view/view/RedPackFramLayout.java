/*
 * Shows red-packet cards in a frame and fans them out horizontally. Each addPack inflates a card,
 * fills in the sender's avatar, name and message, and inserts it at child index 0. Closing or
 * opening a card removes it, and every add or removal calls sortChildren to re-spread the
 * remaining cards. Opening reports the packet's uuid to the listener passed to addPack, or
 * otherwise to the one stored by setListener.
 */
package tv.veltenix.androidapp.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.live.entity.HBFInfo;

import library.mlibrary.util.common.CommonUtil;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.util.Utils;

public class RedPackFramLayout extends FrameLayout {
    private Listener listener;

    public RedPackFramLayout(Context context) {
        super(context);
    }

    public RedPackFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedPackFramLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addPack(HBFInfo hbfInfo) {
        addPack(hbfInfo,null);
    }

    public void addPack(HBFInfo hbfInfo, final Listener onClickListener) {
        final View redpack = LayoutInflater.from(getContext()).inflate(R.layout.dialog_redpack, RedPackFramLayout.this, false);
        TextView tv_open = redpack.findViewById(R.id.tv_open);
        TextView tv_name = redpack.findViewById(R.id.tv_name);
        TextView tv_content = redpack.findViewById(R.id.tv_content);
        ImageView iv_avatar = redpack.findViewById(R.id.iv_avatar);
        ImageView iv_close = redpack.findViewById(R.id.iv_close);
        Utils.showImage(getContext(),iv_avatar,100,100, NetConfig.getAvatar(hbfInfo.getFromid(),hbfInfo.getAvatartime()));
        tv_name.setText(hbfInfo.getFromname());
        tv_content.setText(hbfInfo.getWord());
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(redpack);
                sortChildren();
            }
        });
        tv_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The per-card listener wins; the layout-wide listener is called only when no
                // per-card listener was given, so at most one is notified.
                if(onClickListener!=null){
                    onClickListener.onOpen(hbfInfo.getUuid());
                }else if(listener!=null){
                    listener.onOpen(hbfInfo.getUuid());
                }
                removeView(redpack);
                sortChildren();
            }
        });
        // Each card is a fixed 251 by 359 dp and centered, so all cards start at the same spot
        // before translation.
        LayoutParams params = new LayoutParams(CommonUtil.dip2px(251,getContext()), CommonUtil.dip2px(359,getContext()));
        params.gravity = Gravity.CENTER;
        redpack.setLayoutParams(params);
        // Index 0 places the new card first in drawing order, beneath the existing cards.
        addView(redpack,0);
        sortChildren();
    }

    /**
     * Spreads the cards evenly from +maxX/2 to -maxX/2 around the center, so the outermost cards
     * reach the screen edges. Example: 1080 px screen, card 753 px, so maxX = 327; three cards get
     * translations 163.5, 0 and -163.5.
     */
    private void sortChildren() {
        float screenw = CommonUtil.getDisplayMetrics(getContext()).widthPixels;
        float maxX = screenw - CommonUtil.dip2px(251,getContext());
        int childcount = getChildCount();
        // No cards means nothing to move; a single card is reset to the center, which also avoids
        // dividing by zero.
        if(childcount==0){
            return;
        }
        if(childcount==1){
            getChildAt(0).setTranslationX(0);
            return;
        }
        float perX = maxX/(childcount-1);
        for (int i = 0; i < childcount; i++) {
            getChildAt(i).setTranslationX(maxX/2-i*perX);
        }
    }

    /**
     * Only takes effect while no listener is stored; once one is set, later calls are ignored.
     */
    public void setListener(Listener li) {
        if(listener == null) {
            listener = li;
        }
    }
    /**
     * Empty default callback, so callers override only onOpen.
     */
    public static class Listener{
        public void onOpen(String uuid){

        }
    }
}
