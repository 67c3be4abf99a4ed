/*
 * Immutable event carrying a new cart quantity and the list position it applies to, both fixed at
 * construction.
 */
package order;

/**
 * 购物车数量修改事件
 */
public class ShoppingCartEvent {
    private int quantity;
    private int position;

    public ShoppingCartEvent(int quantity, int position) {
        this.quantity = quantity;
        this.position = position;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getPosition() {
        return position;
    }
}
