package cn.zentetec.woolapp.Main.User.Setting.model;

/**
 * One row of the settings list: its title, whether it shows a badge, and the activity it opens.
 */
public class SettingItem {

    private String title;
    private boolean badgeShown;
    private String className;

    public SettingItem(String title, boolean badgeShown, String className) {
        this.title = title;
        this.badgeShown = badgeShown;
        this.className = className;
    }

    public String getTitle() {
        return title;
    }

    public boolean isBadgeShown() {
        return badgeShown;
    }

    public String getClassName() {
        return className;
    }
}
