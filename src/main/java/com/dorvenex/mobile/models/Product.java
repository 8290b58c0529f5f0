/*
 * Data holder for a product: a name, three lists of lot strings, a nested pair of image strings
 * and a nested integer min/max weight range, all held in public mutable fields.
 */
package com.dorvenex.mobile.models;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class Product {

    public String name;
    public List<String> kit_lot;
    public List<String> kit_lot_2015;
    public List<String> kit_lot_letter;
    public Images images;
    public WeightRange weight_range;

    public static class Images {
        public String picture;
        public String vignette;
    }

    public static class WeightRange {
        public int min;
        public int max;
    }
}
