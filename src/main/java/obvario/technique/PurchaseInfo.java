package obvario.technique;

/**
 * One owned in-app product, as the billing query reports it.
 */
public class PurchaseInfo {
	public String productId;
	public String purchaseToken;
	public String developerPayload;
}
