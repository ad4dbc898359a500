package com.solnetec.aw.config;

import com.solnetec.aw.bean.Product;

/**
 * Hears the app wall's config once it is loaded; null when it could not be.
 */
public interface ProductCallback {

    /**
     * Check product for null before reading it.
     */
    void onProductLoaded(Product product);
}
