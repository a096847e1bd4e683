/*
 * Holds a product's SKU, display price text and type code; the six-argument constructor keeps only
 * those three and ignores trial, quantity and renew.
 */
package daily.remind.drinkwater.core.subscription;

public class ProductInfo {
    String sku;

    int type;

    String price;

    public String getPrice() {
        return price;
    }

    public int getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public ProductInfo() {
    }

    public ProductInfo(String sku, String price, int trial, int type,
                       int quantity, boolean renew) {
        this.sku = sku;
        this.price = price;
        this.type = type;
    }
}
