// Stand-in for the Google Play Billing Library: the Play Store cannot be had here, so this
// answers as an unpaid user would see it (see BillingClient.pagado).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Connects at once and calls every listener synchronously on the caller's thread.
 * Products come from catalogo.properties (next to this class on the class path).
 * Unpaid: no purchases, and launchBillingFlow ends as USER_CANCELED.
 */
public class BillingClient {

    /**
     * Only tests set this. When true, the user owns every catalogue product: purchase queries
     * return a PURCHASED purchase for each, and launchBillingFlow delivers one with OK.
     */
    public static boolean pagado = false;

    /** Acknowledged purchase tokens are kept in this preferences file of the app, as the store would keep them. */
    private static final String PREFS_ACKNOWLEDGED = "billingclient_stand_in_acknowledged";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    /** Answers OK with the requested products found in the catalogue; ids not there are left out. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        Properties catalogue = catalogue();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = details(catalogue, product.getProductId());
            if (details != null && details.getProductType().equals(product.getProductType())) {
                found.add(details);
            }
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    /** Empty unless pagado; then one purchase for each catalogue product of the asked type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        if (pagado) {
            Properties catalogue = catalogue();
            for (String id : productIds(catalogue)) {
                if (catalogue.getProperty(id + ".type").equals(params.getProductType())) {
                    purchases.add(purchase(id));
                }
            }
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
    }

    /** Buys nothing unless pagado. The outcome goes to the PurchasesUpdatedListener and is also returned. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult outcome;
        List<Purchase> purchases = null;
        if (pagado) {
            purchases = new ArrayList<>();
            for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsList()) {
                purchases.add(purchase(p.getProductDetails().getProductId()));
            }
            outcome = result(BillingResponseCode.OK, "");
        } else {
            outcome = result(BillingResponseCode.USER_CANCELED,
                    "Play Store not available: nothing was bought.");
        }
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.onPurchasesUpdated(outcome, purchases);
        }
        return outcome;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        String token = params.getPurchaseToken();
        if (pagado && token != null && productIds(catalogue()).contains(productOfToken(token))) {
            acknowledged().edit().putBoolean(token, true).commit();
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
        } else {
            listener.onAcknowledgePurchaseResponse(
                    result(BillingResponseCode.DEVELOPER_ERROR, "Unknown purchase token."));
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private Purchase purchase(String productId) {
        String token = "token-" + productId;
        return new Purchase(context.getPackageName(), productId, token, "GPA.stand-in-" + productId,
                System.currentTimeMillis(), acknowledged().getBoolean(token, false));
    }

    private static String productOfToken(String token) {
        return token.startsWith("token-") ? token.substring("token-".length()) : null;
    }

    private SharedPreferences acknowledged() {
        return context.getSharedPreferences(PREFS_ACKNOWLEDGED, Context.MODE_PRIVATE);
    }

    private static ProductDetails details(Properties catalogue, String id) {
        String type = id == null ? null : catalogue.getProperty(id + ".type");
        if (type == null) {
            return null;
        }
        return new ProductDetails(id, type,
                catalogue.getProperty(id + ".title", id),
                catalogue.getProperty(id + ".name", id),
                catalogue.getProperty(id + ".description", ""),
                catalogue.getProperty(id + ".price", ""));
    }

    private static List<String> productIds(Properties catalogue) {
        List<String> ids = new ArrayList<>();
        for (String key : catalogue.stringPropertyNames()) {
            if (key.endsWith(".type")) {
                ids.add(key.substring(0, key.length() - ".type".length()));
            }
        }
        return ids;
    }

    private static Properties catalogue() {
        Properties catalogue = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogo.properties")) {
            if (in == null) {
                throw new IllegalStateException("catalogo.properties is not on the class path");
            }
            catalogue.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read catalogo.properties", e);
        }
        return catalogue;
    }
}
