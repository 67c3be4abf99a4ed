/*
 * One agreement entry. The no-argument constructor suits a deserializer, and the name-only
 * constructor leaves id null.
 */
package order;

/**
 * 服务协议条目
 */
public class Agreement {
    private String id;
    private String protocolName;

    public Agreement() {
    }

    public Agreement(String protocolName) {
        this.protocolName = protocolName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns protocolName, the value set by setProtocolName or by the constructor.
     */
    public String getContent() {
        return protocolName;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }
}
