/*
 * Shows the URL passed in the "LOAD_URL" extra in an in-app WebView with a themed header, a close
 * button and a button that reopens the current page in an external browser. onCreate wires the
 * views, installs WGWebClient and the settings, then either loads the URL or hands a pdf link to
 * an external viewer. WGWebClient drives the progress bar, routes every navigation through
 * CommonUtils.openOutsideWebView and asks the user what to do on certificate errors.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.apache.commons.io.FilenameUtils;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.CommonUtils;

public class WebViewerActivity extends AppCompatActivity {
    ProgressBar progressBar;

    RelativeLayout webviewHeader;
    ImageButton mCloseButton;
    WebView myWebView;
    boolean setTimeout = true;
    Button mBrowserButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_viewer);

        myWebView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);
        mCloseButton = findViewById(R.id.closeButton);
        mBrowserButton = findViewById(R.id.browserButton);
        webviewHeader = findViewById(R.id.webviewHeader);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Used here only to read the theme's primary colour for the header.
        GameManager mGameManager = GameManager.getInstance(getApplicationContext());
        myWebView.setWebViewClient(new WGWebClient());

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);

        if (getIntent().getStringExtra("LOAD_URL") != null) {
            String extension = FilenameUtils.getExtension(getIntent().getStringExtra("LOAD_URL"));

            // getExtension returns an empty string when there is none, so extensionless URLs load
            // here; the match is case-sensitive, so "doc.PDF" also loads in the WebView.
            if (extension != null && !extension.equals("pdf"))
                myWebView.loadUrl(getIntent().getStringExtra("LOAD_URL"));
            else {
                String url = getIntent().getStringExtra("LOAD_URL");

                // A pdf URL that is not http or https is neither loaded nor handed out, leaving an
                // empty viewer open.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    finish();
                }
            }
        }

        // Color.parseColor throws IllegalArgumentException on an unparseable colour string, which
        // would end onCreate here.
        boolean isDark = CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));

        if (!isDark) {
            // A light primary colour is replaced by alpha_75_black so the header never takes a
            // light background.
            webviewHeader.setBackgroundColor(getResources().getColor(R.color.alpha_75_black));
        } else {
            webviewHeader.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
        }

        mBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBrowser();
            }
        });
    }

    void launchBrowser() {
        String url = myWebView.getUrl();

        // Only http and https pages are handed to the browser; for any other URL, or none, the
        // viewer stays open.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first and closes the activity only when no
        // history is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class WGWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favIcon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favIcon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the WebView never navigates by itself: each URL is either
            // opened elsewhere by openOutsideWebView or reloaded here with the progress bar shown.
            if (!CommonUtils.openOutsideWebView(WebViewerActivity.this, url)) {
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only a toast is shown; the WebView keeps whatever it rendered.
            Toast.makeText(WebViewerActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Let the user decide whether to continue past the certificate error
            AlertDialog.Builder builder = new AlertDialog.Builder(WebViewerActivity.this);

            String message;

            // Maps the primary error to a message; unknown codes get a generic one.
            switch(error.getPrimaryError()) {
                case SslError.SSL_EXPIRED:
                    message = "Certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "Certificate ID is mismatched.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "Certificate is not yet valid.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "Certificate is untrusted.";
                    break;
                default:
                    message = "Certificate error.";
            }

            message = message.concat(" Do you want to continue anyway?");

            // The WebView waits on the handler, so setCancelable(false) makes the user pick OK or
            // Cancel, which calls proceed or cancel.
            builder.setMessage(message).setTitle("SSL Certificate Error").setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
