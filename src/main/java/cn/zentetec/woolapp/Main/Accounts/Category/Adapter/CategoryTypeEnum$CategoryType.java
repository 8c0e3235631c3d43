package cn.zentetec.woolapp.Main.Accounts.Category.Adapter;

/**
 * The adapters treat any type other than PAY as income when they choose header and reorder
 * backgrounds.
 */
public enum CategoryTypeEnum$CategoryType {

    // 收入类型
    Category_TYPE_INCOME(1),
    // 支出类型
    Category_TYPE_PAY(2);
    // 成员变量
    private int value = 0;
    // 构造方法
    private CategoryTypeEnum$CategoryType(int value) {
        this.value = value;
    }
    // get方法
    public int getValue() {
        return value;
    }

}
