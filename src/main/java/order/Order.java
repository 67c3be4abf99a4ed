/*
 * An order, used by order lists and transaction records. One id and one item list are reached
 * through several names, because different responses fill the object through different setters.
 */
package order;

import java.io.Serializable;
import java.util.List;

/**
 * 订单: 订单列表与交易记录
 */
public class Order implements Serializable {
    private String id;
    private String amount;
    private String realAmount;
    private String money;
    private String status;
    private String createTime;
    private List<OrderItem> items;

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return id;
    }

    public String getBusinessId() {
        // getId, getOrderId and getBusinessId all return the id set by setId or setBusinessId.
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBusinessId(String id) {
        this.id = id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /** 合计: 实付金额; 待评价、已完成的列表只给出 amount */
    public String getTotalPrice() {
        // Example: with realAmount null and amount "30" the result is "30"; once realAmount is
        // "28", that value is returned instead.
        return realAmount != null ? realAmount : amount;
    }

    public String getOrderMoney() {
        // Unlike getTotalPrice this has no fallback, so it is null when only amount was set.
        return realAmount;
    }

    public void setRealAmount(String realAmount) {
        this.realAmount = realAmount;
    }

    public String getPrice() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<OrderItem> getOrderItems() {
        // getOrderItems, getItems and getGoodsList all return the stored list itself, not a copy,
        // and it is null until one of the list setters runs.
        return items;
    }

    public List<OrderItem> getItems() {
        return items;
    }

    public List<OrderItem> getGoodsList() {
        return items;
    }

    public void setOrderItems(List<OrderItem> items) {
        this.items = items;
    }

    public void setItems(List<OrderItem> items) {
        this.items = items;
    }
}
