/*
 * Registers the app resources with ResourceProvider before the ad view is built, so reads during
 * its construction find them, then shows that view.
 */
package dk.lantevik.airattack;

import android.app.Activity;
import android.os.Bundle;

import common.ResourceProvider;

import dk.lantevik.airattack.ads.OwnAdView;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceProvider.getInstance().setResources(getResources());
        setContentView(new OwnAdView(this));
    }
}
