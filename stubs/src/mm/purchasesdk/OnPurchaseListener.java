/*
 * Stand-in for the mobile billing library's listener (mm.purchasesdk), which the carrier ships
 * and this project cannot have.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onInitFinish(String code);
    void onBeforeApply();
    void onAfterApply();
    void onBeforeDownload();
    void onAfterDownload();
    void onBillingFinish(String code, HashMap<String, Object> result);
    void onQueryFinish(String code, HashMap<String, Object> result);
    void onUnsubscribeFinish(String code);
}
