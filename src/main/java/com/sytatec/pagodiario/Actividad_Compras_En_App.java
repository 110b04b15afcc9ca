/*
 * Sells one subscription through Google Play Billing and records a successful purchase locally.
 * onCreate builds the BillingClient with a purchase listener and connects. Once setup reports OK,
 * showProducts fetches the "unmes" details, fills the name and price views, and arms the subscribe
 * button, which starts launchPurchaseFlow. Purchases that arrive through the listener, or that
 * onResume finds unacknowledged, go through verifySubPurchase. On an OK acknowledgement it stores
 * "suscrito" = "si" in the "MisPreferencias" preferences, opens MainActivity and closes this
 * screen.
 */
package com.sytatec.pagodiario;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class Actividad_Compras_En_App extends AppCompatActivity {
    TextView _txtPremium;
    TextView _txtPrecio;
    TextView _txtName;
    Button _btnsuscribirme;
    /**
     * Built once in onCreate; the connection, product query, purchase flow, acknowledgement and
     * onResume query all go through this same instance.
     */
    BillingClient billingClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_compras_en_app);
        _txtPremium=(TextView)findViewById(R.id._txtPremium2);
        _txtPrecio=(TextView)findViewById(R.id._txtPrecio);
        _txtName=(TextView)findViewById(R.id._txtName);
        _btnsuscribirme=(Button)findViewById(R.id._btnsuscribirme);
        billingClient= BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
                        // Only an OK result with a non-null list is handled, so a cancelled or
                        // failed purchase flow does nothing here.
                        if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK&& list!=null){
                            for (Purchase purchase:list){
                                verifySubPurchase(purchase);
                            }
                        }
                    }
                }).build();
        // Connecting starts only after the client is built with its listener, so every purchase
        // update reaches verifySubPurchase.
        establishConnection();
    }

    /**
     * Acknowledges one purchase by its token. The callback runs asynchronously: only an OK
     * acknowledgement writes the flag and switches to MainActivity, and any other result leaves
     * the user on this screen with no message.
     */
    void verifySubPurchase(Purchase purchases){
        AcknowledgePurchaseParams acknowledgePurchaseParams=
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchases.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(
                acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                        Toast.makeText(this, "Subscription activated, Enjoy!", Toast.LENGTH_SHORT).show();
                        SharedPreferences pref=getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefEditor=pref.edit();
                        prefEditor.putString("suscrito","si");
                        // commit writes synchronously, so the flag is stored before MainActivity
                        // is started.
                        prefEditor.commit();
                        Intent i=new Intent(Actividad_Compras_En_App.this,MainActivity.class);
                        startActivity(i);
                        // finish drops this screen from the back stack, so going back from
                        // MainActivity does not return to the purchase page.
                        finish();
                    }
                });
        // These logs run as soon as the acknowledge request is sent, without waiting for its
        // result.
        Log.d(TAG, "Purchase Time: " + purchases.getPurchaseTime());
        Log.d(TAG, "Purchase OrderID: " + purchases.getOrderId());

    }

    /**
     * Starts the asynchronous connection; the product is shown only after setup returns OK.
     */
    void establishConnection(){
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                //vamos a mostrar los productos solo si la conexion se ha ejecutado perfectamente
                if (billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK){

                    showProducts();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                //si Google play se desconecta volvemos a intentar la conexion con este metodo
                establishConnection();
            }
        });
    }

    /**
     * Asks Play for the details of exactly one subscription product, "unmes"; the views are filled
     * from the response callback.
     */
    void showProducts(){
        ImmutableList productList= ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("unmes")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );
        QueryProductDetailsParams queryProductDetailsParams=
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                    //revisamos si realmente tenemos respuesta del Google Play
                        if (list.isEmpty())
                        {
                            Log.i("playsresponse","no response from google play");
                        } else {

                            // Only the first returned product is used, since the query names a
                            // single one.
                            ProductDetails productDetails=list.get(0);
                            _txtName.setText(productDetails.getTitle());
                            // This text stays as the price when the product's offer list is empty.
                            String precio="no idea!";
                                // Each offer overwrites precio, so the displayed price comes from
                                // the last offer in the list.
                                for(ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails :productDetails.getSubscriptionOfferDetails()){
                                    subscriptionOfferDetails.getOfferTags();
                                    List<ProductDetails.PricingPhase> phases=subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();
                                    // The last pricing phase is the one shown. For example, an
                                    // offer with phases [free trial, monthly price] has size 2, so
                                    // index 1 shows the monthly price rather than the trial.
                                    ProductDetails.PricingPhase pricingPhase=phases.get(phases.size()-1);
                                    precio=pricingPhase.getFormattedPrice();

                                }
                                _txtPrecio.setText(precio);
                            // The click action is attached only after the details arrive, so until
                            // then the button does nothing.
                            _btnsuscribirme.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    launchPurchaseFlow(productDetails);
                                }
                            });

                        }
                    }
                }
        );
    }

    /**
     * Builds the billing request from the fetched details using the first offer's token, while the
     * displayed price comes from the last offer; with a single offer both are the same.
     */
    void launchPurchaseFlow(ProductDetails productDetails){
        ImmutableList productDetailsParamsList= ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                        .build()
        );
        BillingFlowParams billingFlowParams=BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // Opens Play's purchase screen; the outcome comes back through the
        // PurchasesUpdatedListener set in onCreate, not through this call.
        billingClient.launchBillingFlow(this,billingFlowParams);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every return to the screen, so a subscription left bought but unacknowledged by
        // an earlier run gets acknowledged here.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        for (Purchase purchase : list) {
                            // Pending purchases and already acknowledged ones are skipped, so an
                            // acknowledged subscription never repeats the preference write or the
                            // screen switch.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                verifySubPurchase(purchase);
                            }
                        }
                    }
                }
        );
    }
}
