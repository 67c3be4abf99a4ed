/*
 * Carries one service-type string, set at construction and only read afterwards.
 */
package bean;

/**
 * 选择服务类型的事件, 内容为 "服务名 服务id"
 */
public class order {
    private String serviceType;

    public order(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }
}
