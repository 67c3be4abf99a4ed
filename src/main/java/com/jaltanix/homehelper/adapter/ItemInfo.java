/*
 * Plain data holder for four strings (key, label, value, hint) with getters and setters and no
 * validation or defaults. Its fields are package-private, so code in this package can read or
 * write them without the accessors.
 */
package com.jaltanix.homehelper.adapter;

public class ItemInfo {
    String key;
    String label;
    String value;
    String hint;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }


}
