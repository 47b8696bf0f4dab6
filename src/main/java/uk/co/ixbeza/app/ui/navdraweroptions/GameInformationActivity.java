/*
 * Displays the current game's information page, a local file whose path GameManager supplies, in a
 * WebView under a themed toolbar whose up button closes the screen. onCreate sets up an
 * edge-to-edge window, picks black or white title text for contrast with the theme's primary
 * colour, configures the WebView and sends every link the page follows to WebViewerActivity
 * instead of loading it in place. Inset listeners push the app bar below the status bar and pad
 * the bottom of the WebView above the navigation bar.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.appbar.AppBarLayout;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.join.AbstractActivity;
import uk.co.ixbeza.app.ui.steps.WebViewerActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class GameInformationActivity extends AbstractActivity {
    /**
     * Loaded once in onCreate with the local information file.
     */
    WebView webView;
    GameManager mGameManager;

    private static final String TAG = "GameInformationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Set status and navigation bar colors
        getWindow().setStatusBarColor(CommonUtils.getStatusBarColor(this));
            // With decor fitting disabled above, content draws behind these bars, which is why the
            // inset listeners at the end of onCreate are needed.
            getWindow().setNavigationBarColor(CommonUtils.getNavigationBarColor(this));

        // Update status and navigation bar icon appearance based on theme
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // The flag is inverted because CommonUtils reports when light icons are wanted, while
        // passing true here asks for dark icons suited to a light bar.
        windowInsetsController.setAppearanceLightStatusBars(!CommonUtils.shouldUseLightStatusBarIcons(this));
        // Navigation bar icon appearance is set only from API 26 up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowInsetsController.setAppearanceLightNavigationBars(!CommonUtils.shouldUseLightNavigationBarIcons(this));
        }

        setContentView(R.layout.activity_game_information);

        // Get reference to AppBarLayout for inset handling
        AppBarLayout appBarLayout = findViewById(R.id.gi_appbar);

        Toolbar toolbar = findViewById(R.id.gi_toolbar);

        setSupportActionBar(toolbar);

        webView = this.findViewById(R.id.webView);

        TextView titleView = this.findViewById(R.id.gi_toolbar_title);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        mGameManager = GameManager.getInstance(this);


        titleView.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.title_event_information, "title_event_information", null));
        // parseColor throws IllegalArgumentException for a theme colour string it cannot parse; a
        // light primary colour gets black title text and a dark one white.
        if(!CommonUtils.isColorDark(android.graphics.Color.parseColor(mGameManager.currentTheme.getPrimaryColour())))
            titleView.setTextColor(android.graphics.Color.BLACK);
        else
            titleView.setTextColor(android.graphics.Color.WHITE);

        // The built-in title is blanked because titleView already shows the localized title.
        this.setTitle("");

        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage and file access are enabled for the local page; zoom works by
        // pinch only, since the on-screen controls are hidden.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        webView.loadUrl("file:///" + mGameManager.getGameInformationFilePath());
        settings.setLoadWithOverviewMode(true);

        // Every navigation the page starts is cancelled by returning true; non-null URLs open in
        // WebViewerActivity under the LOAD_URL extra, so the information page stays loaded here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url != null){

                    final Intent intent = new Intent(GameInformationActivity.this, WebViewerActivity.class);
                    intent.putExtra("LOAD_URL", url);
                    GameInformationActivity.this.startActivity(intent);
                }
                return true;
            }
        });

        // Plain rectangle in the theme's primary colour, the same colour used for the title
        // contrast check.
        ShapeDrawable ab_background = new ShapeDrawable(new RectShape());
        ab_background.getPaint().setColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));

        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(ab_background);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Moves the app bar down by the status bar height through its top margin, so the toolbar
        // is not drawn under the status bar; the cast requires the layout params to be margin
        // params.
        ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = systemBars.top;
            v.setLayoutParams(mlp);
            return insets;
        });

        // Handle insets for WebView for navigation bar padding
        ViewCompat.setOnApplyWindowInsetsListener(webView, (v, insets) -> {
            // Bottom padding equals the system bar inset so the end of the page can scroll clear
            // of the navigation bar; the other sides keep their current padding.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
                        v.getPaddingRight(), systemBars.bottom);
            return insets;
        });
    }

    /**
     * The up arrow enabled on the action bar arrives as android.R.id.home and finishes this
     * activity; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This client loads web and file urls inside the same WebView, hands other schemes to an
     * external app, and shows a toast on load errors. On certificate errors it asks the user
     * whether to proceed or cancel.
     */
    private class WGWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!CommonUtils.openOutsideWebView(GameInformationActivity.this, url)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(GameInformationActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GameInformationActivity.this);
            String message = "Certificate error.";

            switch (error.getPrimaryError()) {
                case SslError.SSL_EXPIRED:
                    message = "Certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "Certificate ID is mismatched.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "Certificate is untrusted.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "Certificate is not yet valid.";
                    break;
            }

            message += " Do you want to continue anyway?";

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
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
