/*
 * Hosts the payment flow in a WebView and decides what happens to each URL the page navigates to.
 * onCreateView builds the WebView, installs the URL filter and then calls presenter.onResume,
 * which posts the order to the page, so setPresenter must run before the view is created. Result
 * URLs go to the presenter, external app schemes open other apps, http(s) pages load in place, and
 * the finish methods end the host activity with a result code and the order.
 */
package net.welbedex.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import net.welbedex.sdk.data.Order;

public class PayFragment extends Fragment implements PayContract.PayView {

    private WebView webView;
    private PayContract.PayPresenter presenter;

    /**
     * Opens the URL with ACTION_VIEW; if starting an activity throws, for example because no app
     * handles the scheme, it shows the given text as a long toast instead.
     */
    private void openExternalApp(String url, String toastText) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext().getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
        }
    }

    public static PayFragment newInstance() {
        return new PayFragment();
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(getContext().getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        webView.postUrl(url, postData);
    }

    /**
     * Success returns RESULT_OK with the order under "ORDER", the same extra key that
     * PaymentActivity reads its input from.
     */
    @Override
    public void finishWithSuccess(Order order) {
        Intent intent = new Intent();
        intent.putExtra("ORDER", order);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void setPresenter(PayContract.PayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void finishWithCancel() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @Override
    public void finishWithFailure(Order order) {
        Intent intent = new Intent();
        intent.putExtra("ORDER", order);
        // Failure uses RESULT_FIRST_USER, which keeps it apart from RESULT_OK for success and
        // RESULT_CANCELED for cancel.
        getActivity().setResult(Activity.RESULT_FIRST_USER, intent);
        getActivity().finish();
    }

    @Override
    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        // setMixedContentMode exists only from Lollipop; NEVER_ALLOW stops http resources from
        // loading inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("cx" + presenter.getGameKey().toLowerCase() + ":")) {
                    Uri uri = Uri.parse(url);
                    String orderId = uri.getHost();
                    int state = Integer.parseInt(uri.getQueryParameter("state"));

                    presenter.handleResult(state, orderId);
                    return true;
                }
                // External app schemes are handed to installed apps, and returning true keeps the
                // WebView from trying to load them.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    openExternalApp(url, "未检测到支付宝客户端，即将跳转支付宝网页版");

                    return true;
                }
                if (url.startsWith("weixin:")) {
                    openExternalApp(url, "未检测到微信客户端，请安装后重试");

                    return true;
                }
                // The close request goes through onBackPressed, which PaymentActivity overrides to
                // query the order status instead of just closing.
                if (url.startsWith("cx://close-web-view")) {
                    getActivity().onBackPressed();
                    return true;
                }

                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // For a URL ending ".../pay/pay/987/1", splitting on "/" makes "987" the
                    // second-to-last part; it is recorded as the order id so a later back press or
                    // result can query it.
                    if (url.contains("pay/pay") && url.endsWith("/1")) {
                        String[] parts = url.split("/");
                        String orderId = parts[parts.length - 2];
                        presenter.setOrderId(orderId);
                    }
                    // The default implementation returns false, so the WebView loads http(s) pages
                    // itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // Any other scheme is consumed and never loaded.
                return true;
            }
        });

        // Runs here because postUrl needs webView to exist, so the order is posted only once the
        // WebView has been created.
        presenter.onResume();
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
