/*
 * A filter entry holding an id and a name. The name-only constructor builds local entries whose id
 * stays null.
 */
package order;

/**
 * 商品分类筛选项
 */
public class FilterItem {
    private String id;
    private String name;

    public FilterItem() {
    }

    public FilterItem(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
