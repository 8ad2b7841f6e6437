/*
 * Shows a full-screen ad in its own activity and finds the AdController in AdRegistry by the
 * impression id from the launching intent. onCreate shows the ad in one of three ways: it reuses
 * the controller's existing container, loads a url into a new MraidWebView, or attaches the
 * controller's current web view. Resume, pause and back presses reach the ad page as script
 * events, and onDestroy calls AdCleanup.release().
 */
package com.dordetro.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class MagnetInterstitialActivity extends Activity {

    /**
     * Read once in onCreate; every lifecycle method uses it to look the controller up again.
     */
    private String impressionId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        impressionId = getIntent().getStringExtra("EXTRA_IMPRESSION_ID");

        final RelativeLayout layout = new RelativeLayout(getApplicationContext());
        layout.setBackgroundColor(Color.parseColor(AdTheme.backgroundColor));
        setContentView(layout);

        final AdController adController = AdRegistry.INSTANCE.getAd(impressionId);

        // With EXTRA_ADSTEP_KEY present, the controller's prepared container is shown as it is. If
        // there is no controller, this path returns with the empty layout showing, while the path
        // below finishes the activity.
        if (getIntent().hasExtra("EXTRA_ADSTEP_KEY")) {
            if (adController == null) {
                return;
            }

            final AdContainer container = adController.adContainer;

            // The controller must hold this activity before syncDismissDialog runs.
            adController.activity = this;
            layout.addView(container);

            adController.syncDismissDialog();
            return;
        }

        final String url = getIntent().getStringExtra("url");

        if (adController == null) {
            finish();
            return;
        }
        adController.activity = this;
        adController.parentView = layout;

        // Given a url, the new MraidWebView becomes the bridge's web view, so later lifecycle
        // scripts go to it; otherwise the existing web view is attached, with the inverse of
        // useCustomClose as the last argument.
        if (url != null) {
            final MraidWebView mraidWebView = new MraidWebView(getApplicationContext(),
                    new AdController.BridgeListener(adController),
                    adController.impressionDetail.EmbeddedScriptUrl);
            adController.bridge.webView = mraidWebView;
            mraidWebView.loadUrlWithBridge(url, adController.bridge);
            final ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layout.addView(mraidWebView, adParams);
        } else {
            adController.attachToContainer(
                    layout,
                    adController.webView,
                    adController.matchParentParams,
                    !adController.bridge.expandProperties.useCustomClose);
        }
        adController.applyOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        final AdController adController = AdRegistry.INSTANCE.getAd(impressionId);
        if (adController != null) {
            adController.bridge.webView.runScript("magnet.fireEvent('resume');");
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * super.onBackPressed is never called, so back does not finish the activity by itself. The ad
     * closes through onCloseClicked only while backButtonLocked is false, and nothing happens if
     * the controller is gone.
     */
    public void onBackPressed() {
        final AdController adController = AdRegistry.INSTANCE.getAd(impressionId);
        if (adController != null) {
            adController.bridge.webView.runScript("magnet.fireEvent('backpressed');");

            if (!adController.backButtonLocked) {
                adController.onCloseClicked();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        final AdController adController = AdRegistry.INSTANCE.getAd(impressionId);
        if (adController != null) {
            adController.bridge.webView.runScript("magnet.fireEvent('pause');");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdCleanup.release();
    }
}
