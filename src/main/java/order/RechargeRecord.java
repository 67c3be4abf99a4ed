/*
 * Holds one recharge entry as two strings; getAmount returns money and getTime returns payTime,
 * with no parsing or checks.
 */
package order;

/**
 * 充值记录
 */
public class RechargeRecord {
    private String money;
    private String payTime;

    public String getAmount() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
