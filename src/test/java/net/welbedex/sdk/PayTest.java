/*
 * Tests payment through PaymentActivity's web page. CXPay.pay starts the activity for a result,
 * the PaymentPageRenderer shadow sends the page's form post to the test server, and the links of
 * the returned page are followed through the WebViewClient. returnResult hands PaymentActivity's
 * result back to the game activity, and the outcome shows in the framework's codes and payResult.
 * openPaymentPage must run before follow, link or returnResult, since it sets the fields they
 * share.
 */
package net.welbedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.welbedex.sdk.data.Order;
import net.welbedex.sdk.pay.PaymentActivity;
import net.welbedex.sdk.session.SpUtil;
import net.welbedex.usdk.PayParams;
import net.welbedex.usdk.impl.CXPay;
import net.welbedex.usdk.impl.CXUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

public class PayTest extends SdkTestBase {

    private Intent payIntent;
    private PaymentActivity payment;
    private WebView page;
    private List<String> links;

    private void login() {
        cacheAccount("cx500001", "pw500001", "13500000001", 1L, false);
        new CXUser(activity).login();
        await(() -> usdk.loginResult != null);
    }

    private void pay() {
        PayParams params = new PayParams();
        params.setProductId("gem60");
        params.setProductName("60钻石");
        // A price of 6 is sent as productPrice 600.
        params.setPrice(6);
        params.setOrderID("cp-1");
        params.setExtension("ext");
        params.setRoleId("r1");
        params.setRoleName("角色");
        params.setRoleLevel(12);
        params.setServerId("s1");
        params.setServerName("一区");
        params.setVip("3");
        new CXPay(activity).pay(params);
    }

    /** Pays through the page: PaymentActivity, its post, and the page's links. */
    private void openPaymentPage() throws Exception {
        pay();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 8 is the one checked here, and its intent is kept so the result can be
        // routed back.
        assertEquals(8, started.requestCode);
        payIntent = started.intent;
        payment = Robolectric.buildActivity(PaymentActivity.class, payIntent).setup().get();
        page = (WebView) payment.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        // The shadow posts the form the activity handed to postUrl and collects every href of the
        // reply.
        links = ((PaymentPageRenderer) Shadow.extract(page)).loadLinks();
    }

    private boolean follow(String link) {
        // Returns whether the SDK's client takes over the link instead of letting the WebView load
        // it.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
    }

    private String link(String part) {
        // Picks the first link containing part; get throws if none does.
        return links.stream().filter(l -> l.contains(part)).findFirst().get();
    }

    /** The game activity receives PaymentActivity's result, as the system hands it back. */
    private void returnResult() {
        await(payment::isFinishing);
        // Waits for PaymentActivity to finish, then delivers its result code and intent to the
        // game activity with the original intent.
        shadowOf(activity).receiveResult(payIntent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    @Test
    public void paidOrderReachesTheGame() throws Exception {
        login();
        openPaymentPage();
        assertEquals("600", server.requests.get(server.requests.size() - 1).get("productPrice").getAsString());
        assertEquals("12", server.requests.get(server.requests.size() - 1).get("roleLevel").getAsString());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        String payLink = link("/pay/pay/");
        // The order id is the second-to-last path segment, so for a link ending in /pay/pay/A1/B
        // it is A1.
        String orderId = payLink.split("/")[payLink.split("/").length - 2];
        follow(payLink);
        // Only once the server marks the order paid does the state=2 link end with RESULT_OK and
        // code 10.
        server.markPaid(orderId);
        assertTrue(follow(link("?state=2")));
        returnResult();

        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertEquals(orderId, ((Order) shadowOf(payment).getResultIntent().getParcelableExtra("ORDER")).getOrderId());
        assertEquals(Arrays.asList(1, 4, 10), usdk.resultCodes);
        assertEquals("gem60", usdk.payResult.getProductID());
        assertEquals("60钻石", usdk.payResult.getProductName());
    }

    @Test
    public void unpaidOrCancelledOrderIsCancelled() throws Exception {
        login();
        openPaymentPage();
        // Four endings are checked: state=2 without payment, state=0, the back key and the close
        // link. Each returns RESULT_CANCELED, and none reaches the framework.
        follow(link("/pay/pay/"));
        follow(link("?state=2"));
        returnResult();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());

        openPaymentPage();
        follow(link("?state=0"));
        returnResult();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());

        openPaymentPage();
        payment.onBackPressed();
        returnResult();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());

        openPaymentPage();
        assertTrue(follow("cx://close-web-view"));
        returnResult();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        assertEquals(Arrays.asList(1, 4), usdk.resultCodes);
        assertNull(usdk.payResult);
    }

    @Test
    public void failedQueryEndsWithTheOrder() throws Exception {
        login();
        openPaymentPage();
        follow(link("?state=2").replaceAll("://[^?]+", "://unknown"));
        returnResult();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(payment).getResultCode());
        assertEquals("订单不存在", toast());
        assertEquals("unknown", ((Order) shadowOf(payment).getResultIntent().getParcelableExtra("ORDER")).getOrderId());

        openPaymentPage();
        follow(link("/pay/pay/"));
        // With the server down, the back press's query fails and the order still ends with
        // RESULT_FIRST_USER.
        server.down = true;
        payment.onBackPressed();
        returnResult();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(payment).getResultCode());
        assertEquals("网络错误", toast());
        assertEquals(Arrays.asList(1, 4), usdk.resultCodes);
    }

    @Test
    public void payNeedsSessionAndIsLimited() throws Exception {
        new CXUser(activity);
        pay();
        // Without a logged-in user, pay shows the message and starts nothing.
        assertEquals("登录已过期，请重新登录后支付", toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        login();
        Set<String> times = new HashSet<>();
        // Thirty distinct timestamps, 30000 down to 29971 ms old, stored under key p make pay
        // refuse as too frequent.
        for (int i = 0; i < 30; i++) {
            times.add(String.valueOf(System.currentTimeMillis() - 30_000 + i));
        }
        SpUtil.putStringSet(activity, "p", times);
        pay();
        assertEquals("操作频繁，请稍后再试", toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void walletLinksOpenTheAppOrSayItIsMissing() throws Exception {
        login();
        openPaymentPage();
        assertTrue(follow("alipays://platformapi/startApp"));
        assertEquals("alipays://platformapi/startApp", shadowOf(payment).getNextStartedActivity().getDataString());
        // From here activities must resolve, so the second link, with no matching app, gets the
        // missing-app message.
        shadowOf(payment.getApplication()).checkActivities(true);
        assertTrue(follow("weixin://wap/pay"));
        assertEquals("未检测到微信客户端，请安装后重试", toast());
    }
}
