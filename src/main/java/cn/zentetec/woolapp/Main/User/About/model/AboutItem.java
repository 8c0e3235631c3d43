package cn.zentetec.woolapp.Main.User.About.model;

/**
 * One row of the about list: a title, the page it opens, and an optional right-hand text.
 */
public class AboutItem {

    private String title;
    private String url;
    private String rightText;
    private boolean hasArrow;

    public AboutItem(String title, String url) {
        this(title, url, "", true);
    }

    public AboutItem(String title, String url, String rightText, boolean hasArrow) {
        this.title = title;
        this.url = url;
        this.rightText = rightText;
        this.hasArrow = hasArrow;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getRightText() {
        return rightText;
    }

    public boolean hasArrow() {
        return hasArrow;
    }
}
