/*
 * An immutable purchase record that the shared Gson instance turns into a JSON request body. The
 * three strings are written under the snake_case keys from @SerializedName, and the nested data
 * object under its field name.
 */
package fr.fentefen.lefigarov3.data.model.agora.helper;

import com.google.gson.annotations.SerializedName;

import fr.fentefen.lefigarov3.CommonsLowerBase;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A Google Play purchase sent to the subscription server. data may be null.
 */
public class PurchaseData {

    @SerializedName("purchase_token")
    private final String purchaseToken;
    @SerializedName("product_id")
    private final String productId;
    @SerializedName("package_name")
    private final String packageName;
    private final PurchaseInnerData data;

    public PurchaseData(String purchaseToken, String productId, String packageName, PurchaseInnerData data) {
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.packageName = packageName;
        this.data = data;
    }

    public RequestBody getRequestBody() {
        // With Gson's default settings, null fields are omitted, so a null data leaves the key out
        // rather than sending null.
        return RequestBody.create(CommonsLowerBase.sGson.toJson(this),
                MediaType.parse("application/json; charset=utf-8"));
    }
}
