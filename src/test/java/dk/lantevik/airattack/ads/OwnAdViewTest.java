/*
 * Runs the ad banner under Robolectric inside MainActivity and checks its size, colors, drawn
 * background, tap handling and randomly chosen text. Each test calls launch first, which fills the
 * activity field that adTexts, string lookups and the started-activity checks depend on. Touches
 * are sent through dispatchTouchEvent, whose result tells whether the view consumed them.
 */
package dk.lantevik.airattack.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import dk.lantevik.airattack.MainActivity;
import dk.lantevik.airattack.R;

// Native graphics: the icon is scaled to the screen's density and the background really drawn.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnAdViewTest {

    private MainActivity activity;

    private OwnAdView launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content frame holds the view MainActivity passed to setContentView as its only
        // child, at index 0.
        return (OwnAdView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private Set<String> adTexts() {
        // The five strings a banner may show, compared as a set so order does not matter.
        return Set.of(activity.getString(R.string.aircontrol_ad_text1), activity.getString(R.string.aircontrol_ad_text2),
                activity.getString(R.string.aircontrol_ad_text3), activity.getString(R.string.aircontrol_ad_text4),
                activity.getString(R.string.aircontrol_ad_text5));
    }

    private static boolean touch(final OwnAdView view, final int action) {
        // One event at (10, 10) with zero down and event times; true only when the view handled
        // it.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    private static boolean touch(final OwnAdView view) {
        return touch(view, MotionEvent.ACTION_UP);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void showsTheBanner() {
        final OwnAdView view = launch();

        // At hdpi's 1.5 scale, 72 px is the 48 px seen at default density in
        // adHeightIsTheBannerHeight; the icon's 48 px and 12 px margins scale likewise.
        assertEquals(72, view.getHeight());
        final ViewGroup.MarginLayoutParams icon = (ViewGroup.MarginLayoutParams) view.findViewById(18989).getLayoutParams();
        assertEquals(48, icon.height);
        assertEquals(12, icon.leftMargin);
        assertEquals(12, icon.topMargin);
        final TextView text = view.findViewById(28989);
        assertTrue(adTexts().contains(text.getText().toString()));
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertTrue(text.getTypeface().isBold());
        // 12 px margin plus 48 px icon plus a 12 px gap puts the text at 72 px.
        assertEquals(72, text.getLeft());

        final Bitmap background = ((BitmapDrawable) view.getBackground()).getBitmap();
        assertEquals(view.getWidth(), background.getWidth());
        // The top row's red channel is checked against the open range 0x60 to 0xa0, not an exact
        // value, while row 40 must be opaque black.
        final int top = Color.red(background.getPixel(0, 0));
        assertTrue(top > 0x60 && top < 0xa0);
        assertEquals(Color.BLACK, background.getPixel(0, 40));
    }

    @Test
    public void tapOpensTheMarketPage() {
        final OwnAdView view = launch();

        // Every step of the gesture, not just the release, must report consumed.
        assertTrue(touch(view, MotionEvent.ACTION_DOWN));
        assertTrue(touch(view, MotionEvent.ACTION_MOVE));
        assertTrue(touch(view));
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.market_url_to_own_ad), intent.getDataString());
        // Tested through a mask, since other flags may also be set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // One tap opens the store once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adHeightIsTheBannerHeight() {
        final OwnAdView view = launch();

        assertEquals(48, view.getAdHeight());
        assertEquals(48, view.getHeight());
    }

    @Test
    public void touchesWhileDetachedAreLeftToOtherViews() {
        final OwnAdView view = launch();
        ((ViewGroup) view.getParent()).removeView(view);

        // Once detached, the release must go unconsumed and start nothing.
        assertFalse(touch(view));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedLaunchIsLoggedAndTheTouchConsumed() {
        final OwnAdView view = launch();
        // With checking on, starting an activity that nothing resolves throws
        // ActivityNotFoundException.
        shadowOf(activity.getApplication()).checkActivities(true);

        assertTrue(touch(view));
        final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AirAttack");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertTrue(logs.get(0).throwable instanceof ActivityNotFoundException);
    }

    @Test
    public void noBackgroundAtZeroSize() {
        launch();
        // launch runs first so MainActivity has set ResourceProvider's resources; this second view
        // stays unattached.
        final OwnAdView view = new OwnAdView(activity);
        // Zero width with height 72 must leave the background unset.
        view.layout(0, 0, 0, 72);

        assertNull(view.getBackground());
    }

    @Test
    public void everyTextComesUpAcrossViews() {
        launch();
        final Set<String> shown = new HashSet<>();
        // If each view picked uniformly among five texts, 200 views would miss one with chance at
        // most 5 × 0.8^200, about 2e-19.
        for (int i = 0; i < 200; i++) {
            shown.add(((TextView) new OwnAdView(activity).findViewById(28989)).getText().toString());
        }

        assertEquals(adTexts(), shown);
    }
}
