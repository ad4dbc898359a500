package com.solnetec.aw.bean;

import java.util.List;

/**
 * The app wall's config as the backend sends it: the maker's family of apps.
 */
public class Product {

    /**
     * Set by Gson from gbmx_family; stays null when the field is absent.
     */
    private List<GbmxFamilyBean> gbmx_family;

    public List<GbmxFamilyBean> getGbmx_family() {
        return gbmx_family;
    }

    /**
     * One app of the family; the lighter ones come first.
     */
    public static class GbmxFamilyBean {
        /**
         * 0 when the JSON has no weight.
         */
        private int weight;

        public int getWeight() {
            return weight;
        }
    }
}
