/*
 * Builds the MRAID view for one ad impression. The constructor registers the controller by
 * impression id, takes the step's file and creates the container, web view and bridge. loadAd then
 * gives the web view either the file URL or the file's markup as patched by getHtmlContent. When
 * the web view reports the page finished, onAdReady marks the bridge ready and, once per
 * controller, attaches the web view to the container on the UI thread and tells the host the ad
 * loaded. Other methods resize the container, add the shared close controls and lock the activity
 * orientation, all working on the fields closeButton, expandButton, adContainer and webView. The
 * nested Runnable tasks wrap the video-ready, expand-property and teardown steps, and
 * BridgeListener moves a ready page into the expanded state.
 */
package com.dordetro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Internal controller that loads an MRAID ad into a web view and attaches it to its container.
 */
final class AdController implements AdEventListener {
    /*
     * Cached display metrics
     */
    DisplayMetrics displayMetrics;

    /**
     * The root view that is attached to the UI.
     */
    ViewGroup parentView;

    /**
     * Created lazily by createCloseButton and then reused. It may sit in adContainer, parentView
     * or a web view's parent, so each reuse first detaches it from its current parent.
     */
    Button closeButton;

    /**
     * Stays null when the step has no file. DestroyViewsTask and DestroyActivityTask set it back
     * to null after destroying it.
     */
    MraidWebView webView;

    /**
     * Holds the web view and any close controls. Its own size comes from webLayoutParams, while
     * attachToContainer makes the web view fill it.
     */
    AdContainer adContainer;

    /*----Member fields---*/

    /**
     * States
     */
    boolean ready = false;
    /**
     * Copied from the impression detail in the constructor.
     */
    boolean backButtonLocked = false;
    boolean dismissed = false;
    /**
     * Key of this controller in AdRegistry, and the id passed to MagnetInterstitialActivity.
     */
    String impressionId;
    /**
     * Read by applyOrientation: allowOrientationChange and forceOrientation decide whether the
     * activity is locked and to which orientation.
     */
    OrientationState orientationState = new OrientationState();

    Context context;
    /**
     * applyOrientation does nothing while this is null, and the constructor does not set it.
     */
    Activity activity;

    /**
     * True when the step type is Interstitial. It forces a full-screen layout and decides whether
     * adContainer gets the SDK close button.
     */
    boolean isInterstitial = false;
    AdBase adHost;
    private AdStep adStep;

    /**
     * Guards syncDismissDialog so that the attach and adHost.onLoaded run at most once.
     */
    private boolean attached = false;

    ImpressionDetail impressionDetail;

    MraidBridge bridge;

    /**
     * Gravity of the ad container inside its parent
     */
    int gravity = Gravity.CENTER;

    /**
     * The size the ad container gets: full screen for interstitials, otherwise the file's size
     * converted from dp to pixels.
     */
    ViewGroup.LayoutParams webLayoutParams;
    /**
     * Makes the web view fill whatever size its container has.
     */
    ViewGroup.LayoutParams matchParentParams;

    /**
     * When this is set, loadAd loads the URL and does not use fileContent.
     */
    private String fileUrl;
    private String fileContent;

    /**
     * Transparent close region added by resize. It is created once and moved between parents on
     * later resizes.
     */
    ImageButton expandButton;

    /**
     * Registers the controller and stamps the step's start time. The step found by stepName is
     * dereferenced at once, so it must be non-null. The container, web view and bridge are built
     * only when the step is a video or interstitial step with a file; otherwise those three stay
     * null.
     */
    AdController(Context context, AdBase adHost, String stepName) {
        this.context = context;
        this.adHost = adHost;
        impressionDetail = adHost.impressionDetail;
        impressionId = impressionDetail.getImpressionId();
        backButtonLocked = impressionDetail.BackButtonLock;

        // Keep at most 10 registered controllers, dropping the first entry when full
        AdRegistry registry = AdRegistry.INSTANCE;
        // Eviction and insertion run under the registry lock. Without it, two constructors running
        // together could both see room below 10 and overfill the map.
        synchronized (registry.lock) {
            if (registry.controllers.size() >= 10) {
                registry.remove(registry.controllers.keySet().iterator().next());
            }
            // Map put replaces any earlier controller that has the same impression id.
            registry.controllers.put(impressionId, this);
        }

        adStep = impressionDetail.getStep(stepName);
        // Seconds since the epoch, truncated by the integer division.
        adStep.setStartTime(System.currentTimeMillis()/1000);

        // Cached for dpToPx and pxToDp.
        displayMetrics = context.getResources().getDisplayMetrics();
        matchParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        AdFile file = null;
        if (adStep instanceof VideoAdStep) {
            file = ((VideoAdStep) adStep).getFile();
        } else if (adStep instanceof InterstitialAdStep) {
            file = ((InterstitialAdStep) adStep).getFile();
        }
        this.isInterstitial = adStep.getStepType() == MagnetStepType.Interstitial;

        if (file != null) {
            fileUrl = file.FileUrl;
            fileContent = file.FileContent;
            int width = file.Size.Width;
            int height = file.Size.Height;
            // A size of -1 on either axis means match the parent. For example, a 320 by 50 dp
            // banner at 480 dpi becomes 960 by 150 pixels. An interstitial ignores the file size.
            if(isInterstitial)
                webLayoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            else webLayoutParams = new ViewGroup.LayoutParams(
                    width == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : dpToPx(width),
                    height == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : dpToPx(height));

            adContainer = new AdContainer(context, impressionId);
            // The controller is the web view's event listener, so page-finished and load-error
            // events come back to onAdReady and onAdError.
            webView = new MraidWebView(context, this, impressionDetail.EmbeddedScriptUrl);
            bridge = new MraidBridge(this, webView, isInterstitial);
        }
    }

    /**
     * Integer division truncates. At 480 dpi, 150 px gives 150*160/480 = 50 dp, and 100 px gives
     * 33 dp.
     */
    final int pxToDp(int px) {
        return px * DisplayMetrics.DENSITY_DEFAULT / displayMetrics.densityDpi;
    }

    /**
     * Inverse of pxToDp, with the same truncation: at 420 dpi, 50 dp gives 50*420/160 = 131 px
     * rather than 131.25.
     */
    final int dpToPx(int dp) {
        return dp * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Load the ad into the webView
     */
    final void loadAd() {
        // With no URL, the patched markup replaces fileContent and is then handed to the web view
        // together with the bridge.
        if(fileUrl != null) this.webView.loadUrlWithBridge(this.fileUrl, this.bridge);
        else {
            this.fileContent = getHtmlContent();
            this.webView.loadDataWithBridge(this.fileContent, this.bridge);
        }
    }

    /**
     * Inject the mraid.js and wrap in a div tag; markup that can't be wrapped keeps its own form
     */
    private String getHtmlContent() {
        // The bundled MRAID script is inlined, so the page does not have to fetch mraid.js.
        final String mraidJsElement = "<script>" + MraidConstants.MRAID_JS + "</script>";
        // Matches an empty script tag whose src is exactly mraid.js in single or double quotes,
        // plus any newlines after it. The backreference ties the closing quote to the opening one.
        final String mraidJsPattern = "<script\\s+[^>]*\\bsrc\\s*=\\s*([\\\"\\'])mraid\\.js\\1[^>]*>\\s*</script>\\n*";
        StringBuffer out = new StringBuffer(this.fileContent);
        Matcher m = Pattern.compile(mraidJsPattern, Pattern.CASE_INSENSITIVE).matcher(out);
        // Only the first matching tag is replaced; any later ones stay as written.
        if(m.find()) {
            out.replace(m.start(), m.end(), mraidJsElement);
        }
        String content = out.toString();
        // The tag checks read the original fileContent, not the buffer, so the inserted script
        // cannot affect them.
        int html= Pattern.compile("<html", Pattern.CASE_INSENSITIVE).matcher(fileContent).find()? 1 : 0;
        int head= Pattern.compile("<head\\b", Pattern.CASE_INSENSITIVE).matcher(fileContent).find()? 1 : 0;
        int body= Pattern.compile("<body", Pattern.CASE_INSENSITIVE).matcher(fileContent).find()? 1 : 0;

        // Partial documents get only the script swap: body or head without html, or html without
        // body. For example, "<body>x</body>" is returned as is, while a bare "<div>ad</div>"
        // falls through to be wrapped.
        if(((html == 0) && ((head != 0) || (body != 0)))|| ((html != 0) && (body == 0))) {
            return content;
        }
        else {
            String newLine=System.getProperty("line.separator");

            // This branch runs only when html, head and body are all absent. The whole fragment is
            // wrapped in a centred div, and the loop below fills the new head.
            if(html == 0) //if html tag missing, then add it with body and div tags
                out.insert(0, "<html>" + newLine + "<head>" + newLine + "</head>" + newLine + "<body><div align='center'>" + newLine).append("</div></body>").append(newLine + "</html>");
            else if (head == 0) { //if html tag exists but head tag missing, then add head node
                // Here html and body exist but head does not. The matcher works over the live
                // buffer, and reset makes it see the text as modified so far.
                m.usePattern(Pattern.compile("<html[^>]*>", Pattern.CASE_INSENSITIVE)).reset();
                // Searching resumes at the end of the matched tag, where the inserted text starts.
                // That text holds no html tag, so each original tag gets exactly one empty head.
                for(int pos =0; m.find(pos); pos = m.end()){
                    out.insert(m.end(), newLine + "<head>" + newLine + "</head>");
                }
            }

            // Locks the viewport to device width with zoom disabled, sets zero body margins, and
            // turns off text selection and callouts for everything except inputs.
            String meta="<meta name='viewport' content='width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no' />",
                    style="<style>" + newLine + "body { margin:0; padding:0;}" + newLine +"*:not(input) { -webkit-touch-callout:none; -webkit-user-select:none; -webkit-text-size-adjust:none; }" + newLine +"</style>";
            m.usePattern(Pattern.compile("<head\\b[^>]*>", Pattern.CASE_INSENSITIVE)).reset();

            // Every opening head tag, including one just inserted, gets the meta and style right
            // after it. The inserted text contains no head tag, so the loop does not revisit it.
            for( int pos =0; m.find(pos); pos = m.end())
                out.insert(m.end(), newLine + meta + newLine + style);
            content = out.toString();
        }
        return content;
    }

    /**
     * Called when the ad page has finished loading
     */
    @Override
    public final void onAdReady()
    {
        // markReady runs first, so the page has its default state and ready event before the view
        // is attached and adHost.onLoaded is called.
        markReady();
        syncDismissDialog();
    }

    /**
     * Sync the ad's dismiss dialog attribution with the webView
     */
    final synchronized void syncDismissDialog() {
        // Sends the flag as the string 'true' or 'false'. It is true only for a MagnetRewardAd
        // whose isDismissDialogEnabled returns true. The script is sent on every call, while the
        // attach below runs once.
        bridge.webView.runScript("magnet.setDismissDialogEnabled('" + (adHost instanceof MagnetRewardAd && ((MagnetRewardAd)adHost).isDismissDialogEnabled()) + "');");
        if(!attached) {
            attached = true;
            // The SDK close button is added only for interstitials whose expand properties do not
            // ask for a custom close.
            attachToContainer(this.adContainer, this.webView, this.webLayoutParams, isInterstitial && !this.bridge.expandProperties.useCustomClose);
            adHost.onLoaded();
        }
    }

    /**
     * expose the AdEventLister.adError for external call, error message if from external system
     * @param message - error message if from external system or video asset loading error
     */
    @Override
    public final void onAdError(String message) {
        ArrayList<Error> errors = new ArrayList<Error>();
        // A null message is replaced by a generic text, and the error code is -1.
        errors.add(new Error(-1, message == null? "unexpected error occurred" : message));
        MagnetErrors magnetErrors = new MagnetErrors();
        magnetErrors.setErrors(errors);
        adHost.onFailed(magnetErrors);
    }

    /**
     * Marks the state as ready
     */
    final void markReady() {
        ready = true;
        // Sets the default view state before the page is told it is viewable and ready.
        bridge.setViewState(MraidConstants.ViewStateType.Default);
        bridge.webView.runScript("mraid.setViewable(true);");
        bridge.webView.runScript("mraid.fireEvent('ready');");
    }

    /**
     * Add webview to viewer container and add close button
     * @param adContainer - ad container
     * @param mWebView - webview
     * @param lp - layout param(size)
     * @param addCloseButton - flag indicates whether to add close button
     */
    final void attachToContainer(final ViewGroup adContainer, final MraidWebView mWebView, final ViewGroup.LayoutParams lp, final boolean addCloseButton) {
        // The attach runs through AdUtils.runOnUiThread because Android views may only be changed
        // on the UI thread. Exceptions are logged, not rethrown to the caller.
        AdUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A view can have only one parent, so the web view is taken out of any earlier
                    // parent before it is added again.
                    if (mWebView.getParent() != null) {
                        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                    }
                    adContainer.removeAllViews();
                    adContainer.addView(mWebView, matchParentParams);

                    // A container without layout params gets lp itself. Otherwise its existing
                    // params object is kept and only width and height are overwritten, which
                    // preserves the parent-specific params type.
                    if (adContainer.getLayoutParams() == null)
                        adContainer.setLayoutParams(lp);

                    ViewGroup.LayoutParams currentLayoutParams = adContainer.getLayoutParams();
                    currentLayoutParams.width = lp.width;
                    currentLayoutParams.height = lp.height;
                    if(adContainer.getParent() != null) {
                        ViewParent parent = adContainer.getParent();
                        // Gravity is applied by parent type: on the child's params for a
                        // FrameLayout, on the parent itself for a LinearLayout or RelativeLayout,
                        // and not at all for other parents.
                        if (parent instanceof FrameLayout)
                            ((FrameLayout.LayoutParams)currentLayoutParams).gravity = gravity;
                        else if(parent instanceof LinearLayout)
                            ((LinearLayout)parent).setGravity(gravity);
                        else if(parent instanceof RelativeLayout)
                            ((RelativeLayout)parent).setGravity(gravity);
                    }
                    adContainer.setLayoutParams(currentLayoutParams);

                    adContainer.invalidate();
                    adContainer.requestLayout();
                    // The listener removes itself on the first layout pass and then brings the
                    // container to the front, so it acts once per attach.
                    adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // removeOnGlobalLayoutListener exists only from Jelly Bean on; older
                            // versions use the older method name.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                adContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            else
                                adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            adContainer.bringToFront();
                        }
                    });
                    // Added after the web view so that it is drawn above it.
                    if(addCloseButton) addCloseButton(adContainer);
                } catch (Exception e) {
                    Logger.error("Magnet SDK", "attachToContainer");
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Add close button
     * @param adContainer - Root container
     */
    final void addCloseButton(ViewGroup adContainer) {
        // createCloseButton returns the shared button already detached from any parent.
        adContainer.addView(createCloseButton());
    }

    /**
     * Uses the image file named close in the resource directory when it exists; otherwise it draws
     * a grey ring with a bold X. The button is 32 by 31 dp (96 by 93 px at density 3) with 20 px
     * margins, and its top-left alignment rules work only inside a RelativeLayout.
     */
    private Button createCloseButton() {
        if(closeButton == null) {
            closeButton = new Button(context);
            RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams((int) (32 * context.getResources().getDisplayMetrics().density), (int) (31 * context.getResources().getDisplayMetrics().density));
            buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            buttonLayout.setMargins(20, 20, 0, 0);
            closeButton.setLayoutParams(buttonLayout);

            // A StateListDrawable uses the first state that matches, so the pressed state is added
            // before the catch-all empty state.
            StateListDrawable states = new StateListDrawable();

            // If the directory lookup throws, cb stays null and the drawn fallback is used.
            File cb = null;
            try {
                cb = new File(AdUtils.getResourceDirectory(context).toString() + File.separator + "close");
            } catch (Exception e) {
                Logger.logException(e);
            }
            if(cb == null || !cb.exists()) {
                GradientDrawable normalGradient = new GradientDrawable();
                normalGradient.setShape(GradientDrawable.OVAL);
                normalGradient.mutate();
                normalGradient.setStroke(5, Color.argb(255, 70, 70, 70));

                GradientDrawable pressedGradient = new GradientDrawable();
                pressedGradient.setShape(GradientDrawable.OVAL);
                pressedGradient.mutate();
                // The pressed ring is thicker than the normal one: 8 px against 5 px.
                pressedGradient.setStroke(8, Color.argb(255, 70, 70, 70));

                closeButton.setText("X");
                closeButton.setTypeface(null, Typeface.BOLD);
                closeButton.setTextColor(Color.argb(255, 70, 70, 70));

                states.addState(new int[]{android.R.attr.state_pressed}, pressedGradient);
                states.addState(new int[]{android.R.attr.state_focused}, normalGradient);
                states.addState(new int[]{}, normalGradient);
            }
            else {
                Drawable iconDraw = Drawable.createFromPath(cb.toString());
                states.addState(new int[]{android.R.attr.state_pressed}, iconDraw);
                states.addState(new int[]{android.R.attr.state_focused}, iconDraw);
                states.addState(new int[]{}, iconDraw);
            }

            // setBackground exists only from Jelly Bean on; older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                closeButton.setBackground(states);
            } else {
                closeButton.setBackgroundDrawable(states);
            }
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseClicked();
                }
            });
            return closeButton;
        } else {
            // Reuse keeps the existing look and click handler; only the parent is cleared.
            if(closeButton.getParent() != null) ((ViewGroup)closeButton.getParent()).removeView(closeButton);
            return closeButton;
        }

    }

    /**
     * Handles a click on the close button
     */
    final void onCloseClicked() {
        // Both the close button and the transparent close region from resize close the ad through
        // this path.
        this.bridge.commandHandler.handleClose(this, this.bridge);
    }

    /**
     * Applies the ad's requested orientation to the hosting activity
     */
    final void applyOrientation() {
        // Nothing happens until an activity has been set.
        if(null != activity) {
            // With no host orientation, the ad's own state decides. If it allows orientation
            // changes, the activity is left unlocked. Otherwise a forced portrait or landscape
            // wins, and failing that the activity is locked to its current orientation; for
            // example, no forced value on a landscape device locks landscape.
            if(adHost.getAdOrientation() == MagnetOrientation.None) {
                if (orientationState.allowOrientationChange) return;
                    int activityOrientation = context.getResources().getConfiguration().orientation;
                    if (orientationState.forceOrientation == MraidConstants.ForceOrientation.Portrait) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (orientationState.forceOrientation == MraidConstants.ForceOrientation.Landscape) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (activityOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (activityOrientation == Configuration.ORIENTATION_LANDSCAPE)  {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
            } else if (adHost.getAdOrientation() == MagnetOrientation.Portrait) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // Any host orientation other than None and Portrait locks the activity to
                // landscape.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Open a url in modal mode
     * @param url - url to open
     */
    final void openInterstitial(String url) {
        Intent intent = new Intent(context, MagnetInterstitialActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("EXTRA_IMPRESSION_ID", impressionId);
        context.startActivity(intent);
    }

    /**
     * Sets the container to the requested size in dp, brings it forward and adds a 50 dp
     * transparent button that closes the ad. Only the argument's width and height are used; the
     * close position is read from bridge.resizeProperties.
     */
    final void resize(final ResizeProperties properties) {
        AdUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Copies the container's current params only to carry the converted size. For
                    // example, 300 by 250 dp at 320 dpi gives 600 by 500 px.
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(adContainer.getLayoutParams());
                    lp.width = dpToPx(properties.width);
                    lp.height = dpToPx(properties.height);

                    webView.bringToFront();

                    // From here the sizing, gravity and bring-to-front steps repeat those in
                    // attachToContainer.
                    ViewGroup target = adContainer;
                    if (target.getLayoutParams() == null)
                        target.setLayoutParams(lp);

                    ViewGroup.LayoutParams currentLayoutParams = target.getLayoutParams();
                    currentLayoutParams.width = lp.width;
                    currentLayoutParams.height = lp.height;
                    if(target.getParent() != null) {
                        ViewParent parent = target.getParent();
                        if(parent instanceof FrameLayout)
                            ((FrameLayout.LayoutParams)currentLayoutParams).gravity = gravity;
                        else if(parent instanceof LinearLayout)
                            ((LinearLayout)parent).setGravity(gravity);
                        else if(parent instanceof RelativeLayout)
                            ((RelativeLayout)parent).setGravity(gravity);
                    }
                    target.setLayoutParams(currentLayoutParams);

                    target.invalidate();
                    target.requestLayout();
                    target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                adContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            else
                                adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            adContainer.bringToFront();
                        }
                    });
                    // Created once with a transparent background. On later resizes it is taken off
                    // its old parent, because a view can have only one parent.
                    if (expandButton == null) {
                        expandButton = new ImageButton(context);
                        expandButton.setBackgroundColor(Color.TRANSPARENT);
                        expandButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onCloseClicked();
                            }
                        });
                    } else if (expandButton.getParent() != null) {
                        ((ViewGroup) expandButton.getParent()).removeView(expandButton);
                    }
                    // 50 dp in pixels, for example 150 px at density 3.
                    int contentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics);
                    RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(contentSize, contentSize);
                    // pxToDp(0) is 0, so the button has no margins.
                    int margin = pxToDp(0);
                    contentParams.setMargins(margin, margin, margin, margin);

                    // The two switches set the horizontal and vertical rules separately.
                    // TOP_CENTER, for example, gets CENTER_HORIZONTAL and ALIGN_PARENT_TOP, and
                    // CENTER gets both centring rules. A value not listed adds no rule, which
                    // leaves the button at the top left of a RelativeLayout.
                    ResizeProperties p = bridge.resizeProperties;

                    // place the transparent close region at the requested close position
                    switch (p.customClosePosition) {
                        case TOP_LEFT:
                        case BOTTOM_LEFT:
                            contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            break;
                        case TOP_CENTER:
                        case CENTER:
                        case BOTTOM_CENTER:
                            contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            break;
                        case TOP_RIGHT:
                        case BOTTOM_RIGHT:
                            contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            break;
                        default:
                            break;
                    }

                    switch (p.customClosePosition) {
                        case TOP_LEFT:
                        case TOP_CENTER:
                        case TOP_RIGHT:
                            contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            break;
                        case BOTTOM_LEFT:
                        case BOTTOM_CENTER:
                        case BOTTOM_RIGHT:
                            contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            break;
                        case CENTER:
                            contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            break;
                        default:
                            break;
                    }

                    expandButton.setLayoutParams(contentParams);

                    // Added last so that it lies above the web view.
                    adContainer.addView(expandButton);
                } catch (Exception e) {
                    Logger.error("Magnet SDK", "resizeHelper");
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Clears the bridge's video-loading flag, pushes the new video state to the page and applies
     * the orientation lock. Errors are logged.
     */
    static final class VideoReadyTask implements Runnable {

        @Override
        public final void run() {
            try {
                controller.bridge.setVideoLoading(false);
                controller.bridge.updateVideoState();
                controller.applyOrientation();
            }
            catch (Exception exception)
            {
                Logger.error("Magnet SDK", "videoAdIsReady");
                Logger.logException(exception);
            }
        }

        VideoReadyTask(AdController controller)
        {
            this.controller = controller;
        }
        final AdController controller;
    }

    /**
     * Tears down in order: detaches and empties the container and drops it, then detaches the web
     * view before stopping and destroying it. The null checks let the task run a second time
     * without failing.
     */
    static final class DestroyViewsTask implements Runnable {

        @Override
        public final void run() {
            try {
                if (this.controller.adContainer != null) {
                    if (this.controller.adContainer.getParent() != null)
                        ((ViewGroup)this.controller.adContainer.getParent()).removeView(this.controller.adContainer);
                    this.controller.adContainer.removeAllViews();
                }
                this.controller.adContainer = null;
                // The web view is taken out of the view hierarchy before destroy() is called.
                if (this.controller.webView != null && this.controller.webView.getParent() != null)
                    ((ViewGroup)this.controller.webView.getParent()).removeView(this.controller.webView);
                if (this.controller.webView != null) {
                    this.controller.webView.stopLoading();
                    // MraidWebView.destroy also clears its listener, clears the bridge's
                    // controller link and releases the command handler.
                    this.controller.webView.destroy();
                }
                this.controller.webView = null;
            }
            catch (Exception exception)
            {
                Logger.error("Magnet SDK", "destroy views");
                Logger.logException(exception);
            }
        }

        DestroyViewsTask(AdController controller)
        {
            this.controller = controller;
        }
        final AdController controller;
    }

    /**
     * Applies new expand properties. A custom close removes the SDK close button if it is showing.
     * Otherwise a missing button is added to adContainer for interstitials, or to parentView when
     * the view state is Expanded; in other states no button is added.
     */
    static final class ExpandPropertiesTask implements Runnable {
        @Override
        public final void run() {
            try {
                if(properties.useCustomClose) {
                    if(controller.closeButton != null && controller.closeButton.getParent() != null)
                        ((ViewGroup) controller.closeButton.getParent()).removeView(controller.closeButton);
                } else {
                    if(controller.closeButton == null || controller.closeButton.getParent() == null) {
                        if(controller.isInterstitial)
                            controller.addCloseButton(controller.adContainer);
                        else if(controller.bridge.viewState.equals(MraidConstants.ViewStateType.Expanded))
                            controller.addCloseButton(controller.parentView);
                    }
                }
            }
            catch (Exception exception)
            {
                Logger.error("Magnet SDK", "updateExpandProperties");
                Logger.logException(exception);
            }
        }

        ExpandPropertiesTask(AdController controller, ExpandProperties properties)
        {
            this.controller = controller;
            this.properties = properties;
        }
        final AdController controller;
        final ExpandProperties properties;
    }

    /**
     * Same teardown as DestroyViewsTask, except that adContainer is emptied and detached but the
     * field keeps its reference.
     */
    static final class DestroyActivityTask implements Runnable {

        @Override
        public final void run() {
            try {
                if (this.controller.adContainer != null) {
                    if (this.controller.adContainer.getParent() != null)
                        ((ViewGroup)this.controller.adContainer.getParent()).removeView(this.controller.adContainer);
                    this.controller.adContainer.removeAllViews();
                }
                if (this.controller.webView != null && this.controller.webView.getParent() != null)
                    ((ViewGroup)this.controller.webView.getParent()).removeView(this.controller.webView);
                if (this.controller.webView != null) {
                    this.controller.webView.stopLoading();
                    this.controller.webView.destroy();
                }
                this.controller.webView = null;
            }
            catch (Exception exception)
            {
                Logger.error("Magnet SDK", "destroyActivity");
                Logger.logException(exception);
            }
        }

        DestroyActivityTask(AdController controller)
        {
            this.controller = controller;
        }
        final AdController controller;
    }

    /**
     * Listener for a page shown in the expanded state. Once the page is ready, it switches the
     * bridge to Expanded and adds the SDK close button to the web view's parent, unless the ad
     * uses a custom close.
     */
    static final class BridgeListener implements AdEventListener {

        @Override
        public final void onAdReady() {
            controller.markReady();
            try {
                // Runs after markReady, so it overrides the Default state that markReady sets.
                controller.bridge.setViewState(MraidConstants.ViewStateType.Expanded);
                MraidWebView webView = controller.bridge.webView;
                if (webView != null && webView.getParent() != null) {
                    if (!controller.bridge.expandProperties.useCustomClose)
                        controller.addCloseButton((ViewGroup) webView.getParent());
                }
            }
            catch(Exception exception) { Logger.logException(exception); }
        }

        /**
         * Errors from this page are ignored.
         */
        @Override
        public final void onAdError(String message) {
        }

        BridgeListener(AdController controller)
        {
            this.controller = controller;
        }
        final AdController controller;
    }
}
