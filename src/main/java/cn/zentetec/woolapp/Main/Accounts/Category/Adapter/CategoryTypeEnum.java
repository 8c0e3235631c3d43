package cn.zentetec.woolapp.Main.Accounts.Category.Adapter;

public class CategoryTypeEnum {

    /**
     * The adapters treat any type other than PAY as income when they choose header and reorder
     * backgrounds.
     */
    public enum CategoryType {

        // 收入类型
        Category_TYPE_INCOME(1),
        // 支出类型
        Category_TYPE_PAY(2);
        // 成员变量
        private int value = 0;
        // 构造方法
        private CategoryType(int value) {
            this.value = value;
        }
        // get方法
        public int getValue() {
            return value;
        }

    }

    /**

    CategoryExpandableAdapter 的使用场景

    */
    public enum CategoryFromSource {

        // 正常查看页，显示一级分类的更多按钮
        Category_FROM_DEFAULT(1),
        // 编辑页，显示图标标记
        Category_FROM_EDIT(2),
        // 其他场景，不显示更多按钮和图标标记
        Category_FROM_Other(3);
        // 成员变量
        private int value = 0;
        // 构造方法
        private CategoryFromSource(int value) {
            this.value = value;
        }
        // get方法
        public int getValue() {
            // CategoryExpandableAdapter compares these constants directly; with no source set, the
            // more button and the marks stay hidden.
            return value;
        }

    }
}
