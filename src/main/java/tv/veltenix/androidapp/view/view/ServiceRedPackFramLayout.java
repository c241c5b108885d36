package tv.veltenix.androidapp.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bratetix.live.entity.HBFInfo;

import tv.veltenix.androidapp.R;

/**
 * The room's layer of platform-wide (全服) red packets: the same fanned cards as RedPackFramLayout,
 * each marked as a 全服红包. Its Listener is RedPackFramLayout.Listener.
 */
public class ServiceRedPackFramLayout extends RedPackFramLayout {

    public ServiceRedPackFramLayout(Context context) {
        super(context);
    }

    public ServiceRedPackFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceRedPackFramLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The new card is the first child.
     */
    @Override
    public void addPack(HBFInfo hbfInfo, Listener onClickListener) {
        super.addPack(hbfInfo, onClickListener);
        TextView tv_content = getChildAt(0).findViewById(R.id.tv_content);
        tv_content.setText("【全服红包】" + hbfInfo.getWord());
    }
}
