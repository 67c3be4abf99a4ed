/*
 * A service category with id, image, name, code and creation time. getName and getCategory both
 * return the name.
 */
package order;

/**
 * 服务分类, 首页点热门分类时作为EventBus事件发出
 */
public class CategoryEvent {
    private String id;
    private String image;
    private String name;
    private String code;
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    /**
     * Alias of getName that reads the same field.
     */
    public String getCategory() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
