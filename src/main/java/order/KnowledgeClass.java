/*
 * A knowledge category with an id, a type name and a picture. getImagePath returns picDescript,
 * which setPicDescript writes.
 */
package order;

/**
 * 知识分类
 */
public class KnowledgeClass {
    private String id;
    private String typeName;
    private String picDescript;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getImagePath() {
        return picDescript;
    }

    public void setPicDescript(String picDescript) {
        this.picDescript = picDescript;
    }
}
