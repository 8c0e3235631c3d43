/*
 * Holds the display name of an edit-info entry, read back through getName.
 */
package cn.zentetec.woolapp.Main.User.EditInfo.model;

public class EditInfoItem {

    private String name;

    public EditInfoItem(int icon, String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
