/*
 * Pairs a product type with its call count, both fixed at construction.
 */
package app.model;

/**
 * One product type with the number of its service calls.
 */
public class ServiceCallCategory {

    private String productType;
    /**
     * Unlike the text fields elsewhere, the count is held as an int.
     */
    private int count;

    public ServiceCallCategory(String productType, int count) {
        this.productType = productType;
        this.count = count;
    }

    public String getProductType() {
        return productType;
    }

    public int getCount() {
        return count;
    }
}
