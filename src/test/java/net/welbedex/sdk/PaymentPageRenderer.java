package net.welbedex.sdk;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the WebView's renderer, which Robolectric lacks: it records the page's post, sends
 * it as the page would, and reads the links of the answer.
 */
@Implements(WebView.class)
public class PaymentPageRenderer extends ShadowWebView {

    private String postedUrl;
    private byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = postData;
    }

    /** Posts the recorded form and returns the links of the page it answers. */
    public List<String> loadLinks() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(postedUrl).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(postedData);
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                page.write(buffer, 0, n);
            }
        }
        List<String> links = new ArrayList<>();
        Matcher matcher = Pattern.compile("href=\"([^\"]+)\"").matcher(page.toString(StandardCharsets.UTF_8.name()));
        while (matcher.find()) {
            links.add(matcher.group(1));
        }
        return links;
    }
}
