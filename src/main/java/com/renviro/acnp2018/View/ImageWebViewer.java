/*
 * Shows the page at the intent's "url" extra in a zoomable WebView with a wide viewport, with the
 * intent's "title" in the toolbar. A modal progress dialog appears before loading and is dismissed
 * when a page finishes. Followed links load in the same WebView and bring the dialog back. The
 * back arrow and every toolbar menu item leave the screen through onBackPressed, which adds the
 * slide-out animation.
 */
package com.renviro.acnp2018.View;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renviro.acnp2018.R;

public class ImageWebViewer extends AppCompatActivity {

    Toolbar actionBar;
    WebView webView;
    ProgressDialog progressDialog;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_webview);
        actionBar = (Toolbar) findViewById(R.id.toolbar);
        title = getIntent().getStringExtra("title");
        actionBar.setTitle(title);
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        // The menu is inflated on the toolbar itself, and the click listener below treats any item
        // as back.
        actionBar.inflateMenu(R.menu.menu_item_home);
        setSupportActionBar(actionBar);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        actionBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                onBackPressed();
                return true;
            }
        });
        // The dialog is shown, indeterminate, before any page starts, so the first load is covered
        // too.
        progressDialog = ProgressDialog.show(ImageWebViewer.this, null, "Loading...", true);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setBackgroundColor(Color.WHITE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The loading dialog is shown again, and returning true keeps the navigation
                // inside this WebView instead of passing the link elsewhere.
                progressDialog.show();
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the dialog, whether it was shown at start or by a followed link.
                progressDialog.dismiss();
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideLeft();
    }

    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
