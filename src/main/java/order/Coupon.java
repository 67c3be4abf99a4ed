/*
 * One coupon shape serves several lists, so some fields have more than one setter. id is set by
 * setId or setCouponId, money by setCouponMoney or setWorth, validPeriod by setValidPeriod or
 * setEndTime, and name by setTitle. The setter that runs last wins.
 */
package order;

/**
 * 优惠券: 可领取的、会员的与下单可用的
 */
public class Coupon {
    private String id;
    private String memberCouponId;
    private String money;
    /**
     * A double that defaults to 0.0 when unset, unlike the text field money.
     */
    private double consume;
    private String name;
    private String validPeriod;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCouponId(String id) {
        this.id = id;
    }

    public String getMemberCouponId() {
        return memberCouponId;
    }

    public void setMemberCouponId(String memberCouponId) {
        this.memberCouponId = memberCouponId;
    }

    public String getCouponMoney() {
        return money;
    }

    public String getMoney() {
        return money;
    }

    public void setCouponMoney(String money) {
        this.money = money;
    }

    public void setWorth(String money) {
        this.money = money;
    }

    public double getConsume() {
        return consume;
    }

    /** 满减门槛, 按回复所给的写法: 100 为 "100", 99.5 为 "99.5" */
    public String getFullAmount() {
        // BigDecimal.valueOf goes through Double.toString, so 100.0 becomes 100.0.
        // stripTrailingZeros then gives 1E+2, and toPlainString writes it back as plain digits,
        // without the exponent.
        return java.math.BigDecimal.valueOf(consume).stripTrailingZeros().toPlainString();
    }

    public void setConsume(double consume) {
        this.consume = consume;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String name) {
        this.name = name;
    }

    public String getEffectiveDate() {
        return validPeriod;
    }

    public void setValidPeriod(String validPeriod) {
        this.validPeriod = validPeriod;
    }

    public void setEndTime(String validPeriod) {
        this.validPeriod = validPeriod;
    }
}
