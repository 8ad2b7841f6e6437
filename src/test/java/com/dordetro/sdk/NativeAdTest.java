package com.dordetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A native ad as an app makes it: its own layout, a binder naming its views, and a group.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout layout = new LinearLayout(activity);
    private final FrameLayout group = new FrameLayout(activity);
    private final List<String> events = new CopyOnWriteArrayList<>();
    private MagnetNativeAdvanced ad;

    private <T extends View> T add(T view, int id) {
        view.setId(id);
        layout.addView(view);
        return view;
    }

    @Before
    public void setUp() throws Exception {
        CordovaHost.startServer();
        MagnetSDK.initialize(activity);
        ad = MagnetNativeAdvanced.create(activity);
        ad.setAdLoadListener(new MagnetAdLoadListener() {
            public void onPreload(int percent, String url) {
            }

            public void onReceive() {
                events.add("receive");
            }

            public void onFail(int magnetError, String message) {
                events.add(magnetError + " " + message);
            }

            public void onClose() {
            }
        });
    }

    @Test
    public void theServersNativeAdIsBoundIntoTheAppsViews() {
        TextView title = add(new TextView(activity), 1);
        TextView body = add(new TextView(activity), 2);
        TextView callToAction = add(new TextView(activity), 3);
        ImageView icon = add(new ImageView(activity), 4);
        ImageView image = add(new ImageView(activity), 5);
        ad.buildNativeAdView(layout, new MagnetNativeViewBinder(1, 2, 3, 4, 5));
        ad.load("demo", group);

        CordovaHost.waitFor(() -> !events.isEmpty() && icon.getDrawable() != null && image.getDrawable() != null);
        assertEquals(List.of("receive"), events);
        assertEquals("Stand-in ad for demo", title.getText().toString());
        assertEquals("This native ad is served by the stand-in ad server.", body.getText().toString());
        assertEquals("Install", callToAction.getText().toString());
        assertSame(group, layout.getParent().getParent());
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void anUnknownUnitFailsOncePerServerError() {
        int asked = CordovaHost.server.impressionQueries.size();
        ad.load("demo", group);
        ad.buildNativeAdView(layout, new MagnetNativeViewBinder(0, 0, 0, 0, 0));
        ad.load("nope", group);
        CordovaHost.waitFor(() -> !events.isEmpty());
        assertEquals(List.of("404 Unknown ad unit: nope"), events);
        assertEquals(asked + 1, CordovaHost.server.impressionQueries.size());
    }
}
