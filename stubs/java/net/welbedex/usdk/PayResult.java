/*
 * Holds only a product id and name.
 */
package net.welbedex.usdk;

/**
 * Stand-in for the unified-SDK framework's pay result.
 */
public class PayResult {

    private String productID;
    private String productName;

    public String getProductID() { return productID; }
    public void setProductID(String productID) { this.productID = productID; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
}
