/*
 * A product or service line shared by the cart, checkout, order detail and transaction records.
 * Many fields have several getters and setters under the names those screens use. Serializable
 * lets it travel between screens in extras.
 */
package order;

import java.io.Serializable;

/**
 * 商品/服务条目: 购物车、确认订单、订单详情与交易记录共用
 */
public class OrderItem implements Serializable {
    private String id;
    private String name;
    private String image;
    private String price;
    /**
     * Defaults to "" rather than null, so SortComparator sees a blank discount and falls back to
     * price. getDiscounts, getDiscount and getNewPrice all read this field.
     */
    private String discounts = "";
    private String count;
    private String description;
    private String waresId;
    private String cartId;
    private String type;
    private String commodityId;
    private String commodityType;
    private boolean selected;

    /** 订单条目状态, 如 "7" 待评价; 回复未给出时为 "0" */
    private String status = "0";

    /**
     * The String and int setters write the same field; setStatus(7) stores "7".
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus(int status) {
        this.status = String.valueOf(status);
    }

    public int getStatus() {
        // Parses the stored text, so a status set to null or to non-digit text throws
        // NumberFormatException here. getEvaluationState returns the raw text instead.
        return Integer.parseInt(status);
    }

    public String getEvaluationState() {
        return status;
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

    /**
     * Alias of setName.
     */
    public void setWaresName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public String getImagePath() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Alias of setImage; getImage and getImagePath both read this field.
     */
    public void setShipPic(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public String getOldPrice() {
        // Same field as getPrice; SortComparator uses it as the fallback price.
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscounts() {
        return discounts;
    }

    public String getDiscount() {
        return discounts;
    }

    public String getNewPrice() {
        return discounts;
    }

    public void setDiscounts(String discounts) {
        this.discounts = discounts;
    }

    public void setDiscount(String discounts) {
        this.discounts = discounts;
    }

    public String getCount() {
        // getCount, getQuantity and getOrderNum all read count, which setCount, setQuantity or
        // setNum writes.
        return count;
    }

    public String getQuantity() {
        return count;
    }

    public String getOrderNum() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setQuantity(String count) {
        this.count = count;
    }

    public void setNum(String count) {
        this.count = count;
    }

    public String getDescription() {
        // The class has no setter for description, so this returns null unless the field is
        // written directly.
        return description;
    }

    public String getWaresId() {
        return waresId;
    }

    public void setWaresId(String waresId) {
        this.waresId = waresId;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public String getCommodityType() {
        return commodityType;
    }

    public void setCommodityType(String commodityType) {
        this.commodityType = commodityType;
    }

    public boolean isSelected() {
        // isSelected and isChecked read the same flag, which is false until setSelected or
        // setChecked runs.
        return selected;
    }

    public boolean isChecked() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChecked(boolean selected) {
        this.selected = selected;
    }
}
