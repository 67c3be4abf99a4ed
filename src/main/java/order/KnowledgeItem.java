/*
 * An article with an id, a title, a picture, a description and a detail URL. getImagePath reads
 * picture and getDetail reads description.
 */
package order;

/**
 * 知识文章
 */
public class KnowledgeItem {
    private String id;
    private String title;
    private String picture;
    private String description;
    /**
     * The class has no setter for this field, so only code that writes the field directly can fill
     * it.
     */
    private String detailUrl;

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

    public String getImagePath() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDetail() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
