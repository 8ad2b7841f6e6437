package com.dordetro.sdk;

import static org.junit.Assert.assertEquals;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagnetCordovaPluginTest {

    @Test
    public void initializeAnswersSuccess() throws Exception {
        CordovaHost host = new CordovaHost();
        PluginResult result = host.await(host.exec("initialize", "[]"));
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
    }
}
