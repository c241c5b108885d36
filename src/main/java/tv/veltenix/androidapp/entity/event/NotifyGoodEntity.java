/*
 * Uses the same tag scheme and item type as the dynamic notification: tag selects delete, refresh
 * or add, and dynamicItem holds the item. An unset tag reads as 0, which matches TAG_DELETE, and
 * nothing checks tag against the three constants.
 */
package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

import tv.veltenix.androidapp.pojo.dynamic.DynamicListResponse;

public class NotifyGoodEntity implements Serializable {
    public static final int TAG_DELETE = 0; //删除
    public static final int TAG_REFRESH = 1;//刷新
    public static final int TAG_ADD = 2;    //添加

    private int tag;
    private DynamicListResponse.DynamicItem dynamicItem;

    /**
     * Static getters mirror the public constants.
     */
    public static int getTagDelete() {
        return TAG_DELETE;
    }

    public static int getTagRefresh() {
        return TAG_REFRESH;
    }

    public static int getTagAdd() {
        return TAG_ADD;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public DynamicListResponse.DynamicItem getDynamicItem() {
        return dynamicItem;
    }

    public void setDynamicItem(DynamicListResponse.DynamicItem dynamicItem) {
        this.dynamicItem = dynamicItem;
    }
}
