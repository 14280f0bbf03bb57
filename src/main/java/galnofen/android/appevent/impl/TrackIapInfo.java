package galnofen.android.appevent.impl;

/**
 * One in-app purchase: the store's sku, the quantity, the unit price and its ISO 4217 currency
 * code.
 */
public class TrackIapInfo {

    private final String appStoreSku;
    private final int quantity;
    /**
     * Unit price, so a purchase total is price times quantity: 2 at 0.99 gives 1.98.
     */
    private final double price;
    private final String currency;

    public TrackIapInfo(String appStoreSku, int quantity, double price, String currency) {
        this.appStoreSku = appStoreSku;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
    }

    public String getAppStoreSku() {
        return appStoreSku;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
