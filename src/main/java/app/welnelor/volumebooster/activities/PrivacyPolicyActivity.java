/*
 * Builds the whole screen from one WebView created in code, with no layout resource, and loads the
 * policy page into it on creation.
 */
package app.welnelor.volumebooster.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.welnelor.volumebooster.R;

/**
 * Shows the privacy policy page named by R.string.privacy_link.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.privacy_link));
    }
}
