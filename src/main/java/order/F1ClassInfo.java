/*
 * A home-page topic with an id, a title, a creation time, an icon and a subtitle. getImagePath
 * reads icon and getDetail reads subtitle, so list code can read them under those names.
 */
package order;

/**
 * 首页服务专题
 */
public class F1ClassInfo {
    private String id;
    private String title;
    private String createTime;
    private String icon;
    private String subtitle;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getImagePath() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDetail() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
