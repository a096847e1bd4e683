package daily.remind.drinkwater.entity;

import java.io.Serializable;

/**
 * One purchase in a PurchaseRequest; Serializable like the request that holds it.
 */
public class PurchaseInfo implements Serializable {
}
