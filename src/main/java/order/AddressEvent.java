/*
 * Carries one address string, set at construction and only read afterwards.
 */
package order;

/**
 * 选择省市区后发出的事件
 */
public class AddressEvent {
    private String address;

    public AddressEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
