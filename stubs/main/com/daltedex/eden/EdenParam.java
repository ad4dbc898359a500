package com.daltedex.eden;

/**
 * Replacement for the maker's Eden activation SDK: one extra activation parameter.
 */
public class EdenParam {

    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
