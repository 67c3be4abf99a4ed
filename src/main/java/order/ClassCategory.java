/*
 * A category with an id, a name, an icon and its list of ClassInfo services. getImagePath returns
 * the icon.
 */
package order;

import java.util.List;

/**
 * 服务分类及其服务
 */
public class ClassCategory {
    private String id;
    private String name;
    private String icon;
    private List<ClassInfo> serviceList;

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

    public String getImagePath() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show in this object.
     * It is null if never set.
     */
    public List<ClassInfo> getServiceList() {
        return serviceList;
    }

    public void setServiceList(List<ClassInfo> serviceList) {
        this.serviceList = serviceList;
    }
}
