package library.mlibrary.util.skinchange;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import library.mlibrary.util.skinchange.attr.base.DynamicAttr;

/**
 * Skin 变化时，支持更换的interface
 */
public interface IDynamicNewView {
    /**
     * Registers a TextView whose font changes with the skin.
     */
    void dynamicAddFontView(TextView view);

    /**
     * 额外添加View的可变属性，如果View需要换肤，必须要调用此方法
     * @param view 需要改变的View
     * @param attrName  属性
     * @param attrValueRefId  属性所对应的值
     */
    void dynamicAddView(View view, String attrName, int attrValueRefId);

    /**
     * DynamicAttr封装类添加
     */
    void dynamicAddView(View view, List<DynamicAttr> viewAttrs);
}
