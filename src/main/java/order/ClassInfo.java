/*
 * A single service with an id, a code, a name and a main image. getImagePath returns mainImage,
 * which setMainImage writes.
 */
package order;

/**
 * 服务
 */
public class ClassInfo {
    private String id;
    private String code;
    private String name;
    private String mainImage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }
}
