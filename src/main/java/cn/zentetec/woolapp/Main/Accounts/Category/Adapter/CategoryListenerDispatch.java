/*
 * Provides two static helpers that take a listener, a category type and an item, but both bodies
 * are empty, so calling either one has no effect on the listener or the item.
 */
package cn.zentetec.woolapp.Main.Accounts.Category.Adapter;

import cn.zentetec.woolapp.category.CategoryItem;

public final class CategoryListenerDispatch {

    // 默认实现，不做任何处理
    @SuppressWarnings("unused")
    public static void dispatchMoreClick(
            CategoryExpandableAdapter.CategoryActionListener listener,
            CategoryTypeEnum.CategoryType type,
            CategoryItem item) {
    }

    // 默认实现，不做任何处理
    @SuppressWarnings("unused")
    public static void dispatchChildClick(
            CategoryExpandableAdapter.CategoryActionListener listener,
            CategoryTypeEnum.CategoryType type,
            CategoryItem item) {
    }
}
