package cn.zentetec.woolapp.Main.Accounts.Common;

/**
 * 自定义键盘事件
 */
public final class AccKeyBoardListeners {


    /**
     * 小键盘的输入的一些处理
     *
     * @param listener 键盘监听器
     * @param str      点击的什么按钮 0-9 .
     * @return 始终返回 false，不拦截输入
     */
    public static boolean filterInput(AccKeyBoard.OnKeyBoardListener listener, String str){
        // Always returns false, so the keyboard itself handles every key.
        return false;
    }


    /**
     * 默认空实现
     */
    public static void resetListener(AccKeyBoard.OnKeyBoardListener listener){

    }
}
