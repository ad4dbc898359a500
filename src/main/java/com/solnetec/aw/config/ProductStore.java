/*
 * Holds the most recent parsed product in a lazily created single instance. ProductLoader writes
 * it, including null after a failed load, and readers get whatever was last set.
 */
package com.solnetec.aw.config;

import com.solnetec.aw.bean.Product;

/**
 * App接口返回数据
 */
public class ProductStore {

    private static ProductStore instance;
    private Product product;

    private ProductStore() {

    }

    public static ProductStore getInstance() {
        if (instance == null) {
            synchronized (ProductStore.class) {
                if (instance == null) {
                    instance = new ProductStore();
                }
            }
        }
        return instance;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
