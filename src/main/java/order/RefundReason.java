/*
 * Holds one refund reason with an id, a name and a selected flag. getReason returns the same field
 * as getName, and setChecked writes the same flag as setSelected, so either name of each pair
 * reads or changes the same state.
 */
package order;

/**
 * 退款原因
 */
public class RefundReason {
    private String id;
    private String name;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getReason() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChecked(boolean selected) {
        this.selected = selected;
    }
}
