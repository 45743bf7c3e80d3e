// Stand-in for the Play Store behind Play Billing (billing is not rebuilt; the BillingClient
// stand-in asks it): a catalogue of in-app products, the purchases this device owns, the app's
// licence key pair with which Play signs each purchase JSON (SHA1withRSA, base64) and the client
// connections. It answers unpaid: a purchase flow ends with the user cancelling and nothing is
// owned, unless a test's own call to payNextPurchase() makes the next flow paid.
package billingstub;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PlayStore {
    private static final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final List<Purchase> consumed = new ArrayList<>();
    private static final List<Runnable> connections = new ArrayList<>();
    /**
     * Generated anew in each JVM, so licenseKey differs between runs, unlike the real store, where
     * an app's licence key stays fixed.
     */
    private static final KeyPair keys;
    private static boolean payNext;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
            // The catalogue is only these three fixed products, whereas the real store lists what
            // the app's developer configured.
            add("gems_60", "60 Gems", "A pouch of 60 gems", 990000);
            add("gems_330", "330 Gems", "A chest of 330 gems", 4990000);
            add("monthly_card", "Monthly Card", "Daily gems for 30 days", 9990000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void add(String id, String title, String description, long micros) throws Exception {
        JSONObject product = new JSONObject();
        product.put("productId", id);
        product.put("type", "inapp");
        product.put("title", title);
        product.put("name", title);
        product.put("description", description);
        product.put("price", String.format(java.util.Locale.US, "$%.2f", micros / 1e6));
        product.put("price_amount_micros", micros);
        product.put("price_currency_code", "USD");
        catalogue.put(id, product);
    }

    /** The test's own call: the next purchase flow is paid instead of cancelled. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** The app's licence key (base64 X.509 RSA public key) that checks Play's purchase signatures. */
    public static String licenseKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public static synchronized List<Purchase> owned() {
        return new ArrayList<>(owned.values());
    }

    public static synchronized List<Purchase> consumed() {
        return new ArrayList<>(consumed);
    }

    /** The catalogue entry of productId as JSON text, or null when the store has no such product. */
    public static synchronized String details(String productId) {
        JSONObject product = catalogue.get(productId);
        return product == null ? null : product.toString();
    }

    /** One purchase flow; adds to purchases the purchase it makes, if any. */
    public static synchronized BillingResult buy(String packageName, String productId, String accountId,
                                                 String profileId, List<Purchase> purchases) throws Exception {
        if (!catalogue.containsKey(productId)) {
            return new BillingResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase.");
        }
        for (Purchase purchase : owned.values()) {
            if (purchase.getProducts().contains(productId)) {
                return new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            }
        }
        if (!payNext) {
            return new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
        }
        payNext = false;
        JSONObject json = new JSONObject();
        // Order ids here are "GPA." with a counter and eight hex characters, unlike the real
        // store's longer grouped digits.
        json.put("orderId", "GPA." + (1000 + owned.size() + consumed.size()) + "-" + UUID.randomUUID().toString().substring(0, 8));
        json.put("packageName", packageName);
        json.put("productId", productId);
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        json.put("purchaseToken", UUID.randomUUID().toString().replace("-", ""));
        if (accountId != null && !accountId.isEmpty()) {
            json.put("obfuscatedAccountId", accountId);
        }
        if (profileId != null && !profileId.isEmpty()) {
            json.put("obfuscatedProfileId", profileId);
        }
        // Quantity is always 1 here, while the real store can sell several units when
        // multi-quantity purchases are enabled.
        json.put("quantity", 1);
        json.put("acknowledged", false);
        String originalJson = json.toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(originalJson.getBytes(StandardCharsets.UTF_8));
        Purchase purchase = new Purchase(originalJson, Base64.getEncoder().encodeToString(signer.sign()));
        owned.put(purchase.getPurchaseToken(), purchase);
        purchases.add(purchase);
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }

    /** Consumes the owned purchase of purchaseToken; false when there is none. */
    public static synchronized boolean consume(String purchaseToken) {
        Purchase purchase = owned.remove(purchaseToken);
        if (purchase != null) {
            consumed.add(purchase);
        }
        return purchase != null;
    }

    /** A connected client registers what it does when the Play service goes away. */
    public static synchronized void connect(Runnable onDisconnect) {
        connections.add(onDisconnect);
    }

    /** The Play service goes away: every connected client is told and must connect again. */
    public static void dropConnections() {
        List<Runnable> dropped;
        synchronized (PlayStore.class) {
            dropped = new ArrayList<>(connections);
            connections.clear();
        }
        for (Runnable onDisconnect : dropped) {
            onDisconnect.run();
        }
    }
}
