package common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dk.lantevik.airattack.R;

/**
 * Gives the app's resources to code that has no Context of its own; the start sets them once.
 */
public final class ResourceProvider {

    private static final ResourceProvider instance = new ResourceProvider();

    private Resources resources;

    private ResourceProvider() {
    }

    public static ResourceProvider getInstance() {
        return instance;
    }

    public void setResources(final Resources resources) {
        this.resources = resources;
    }

    public String getString(final int id) {
        return resources.getString(id);
    }

    public Bitmap decodeAdIcon(final BitmapFactory.Options opts) {
        return BitmapFactory.decodeResource(resources, R.drawable.ad_icon, opts);
    }
}
