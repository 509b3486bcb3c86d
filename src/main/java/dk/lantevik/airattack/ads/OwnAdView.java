/*
 * A fixed-height banner view that shows an icon beside one randomly chosen promo line and opens a
 * store URL when tapped. The constructor builds both children and reads the URL. onMeasure forces
 * the height to adHeight. onSizeChanged paints a new background bitmap for each nonzero size. The
 * attach and detach callbacks toggle the flag that onTouchEvent checks before launching the
 * intent.
 */
package dk.lantevik.airattack.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.ResourceProvider;

import common.RandomUtil;

import dk.lantevik.airattack.R;

public class OwnAdView extends RelativeLayout {

    /**
     * 48 density-independent pixels converted to physical pixels; for example, a density of 1.5
     * gives 72.
     */
    public final int adHeight;

    private final Context context;

    private boolean attached;

    private String marketUrl;

    /**
     * Shuffled once when the class loads; each instance then picks one entry by a random index.
     */
    private static final int[] adTextIds = RandomUtil.shuffle(new int[] { R.string.aircontrol_ad_text1, R.string.aircontrol_ad_text2,
            R.string.aircontrol_ad_text3, R.string.aircontrol_ad_text4, R.string.aircontrol_ad_text5 });

    private static final Typeface adTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

    public OwnAdView(final Context context) {
        this(context, null);
    }

    public OwnAdView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OwnAdView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        this.adHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

        setFocusable(true);
        setClickable(true);

        // now add logo and text
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        final Bitmap bitmap = ResourceProvider.getInstance().decodeAdIcon(opts);

        // Centers the icon vertically with equal margins; with adHeight 72 and a 48 px icon, the
        // margin is 12 on every side.
        final int margin = (adHeight - bitmap.getHeight()) / 2;
        final ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        params.setMargins(margin, margin, margin, margin);
        image.setLayoutParams(params);
        // The text's RIGHT_OF rule refers to this ID to place the text after the icon.
        image.setId(18989);
        image.setVisibility(VISIBLE);

        addView(image);

        final TextView text = new TextView(context);

        final String adText = ResourceProvider.getInstance().getString(adTextIds[RandomUtil.nextInt(adTextIds.length)]);
        marketUrl = ResourceProvider.getInstance().getString(R.string.market_url_to_own_ad);

        text.setText(adText);
        text.setTypeface(adTypeface);
        text.setTextColor(Color.WHITE);
        text.setTextSize(13);
        text.setId(28989);

        // The text fills the space to the right of the icon, using the same vertical margin as the
        // icon.
        params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        if (bitmap != null) {
            params.addRule(RelativeLayout.RIGHT_OF, 18989);
        }
        params.setMargins(0, margin, 0, margin);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        text.setLayoutParams(params);

        addView(text);
        text.setVisibility(VISIBLE);

        this.context = context;
        attached = false;
        setFocusable(true);
        setClickable(true);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the width the parent allowed but always reports adHeight as the height, whatever
        // the height spec says.
        setMeasuredDimension(getMeasuredWidth(), adHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        attached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While detached, the event is not consumed, so it passes on to other handlers.
        if (attached) {
            // Only the release of a tap opens the store; the rest of the gesture is still consumed.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception exc) {
                Log.e("AirAttack", "Could not open browser on ad click to " + marketUrl, exc);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // There is nothing to paint at zero size, and createBitmap rejects zero dimensions.
        if (w == 0 || h == 0) {
            System.gc();
            return;
        }

        final Rect rect = new Rect(0, 0, w, h);
        // RGB_565 has no alpha channel, so the half-transparent gradient is blended onto the white
        // base when drawn.
        final Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);

        final Paint back = new Paint();
        back.setColor(Color.WHITE);
        back.setAntiAlias(true);
        canvas.drawRect(rect, back);

        // transparent black
        final int startColor = Color.argb(127, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK));

        final int[] colors = new int[] { startColor, Color.BLACK };
        final GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // The gradient covers the top 43.75 percent; for h = 72 that is 31 px, and the remaining
        // 41 px are filled solid black below.
        final int gradientHeight = (int) (0.4375 * rect.height());
        d.setBounds(rect.left, rect.top, rect.right, gradientHeight + rect.top);
        d.draw(canvas);

        final Rect black = new Rect(rect.left, rect.top + gradientHeight, rect.right, rect.bottom);
        final Paint b = new Paint();

        b.setColor(Color.BLACK);
        canvas.drawRect(black, b);

        // A new bitmap is made on every size change and replaces the previous background.
        setBackgroundDrawable(new BitmapDrawable(bitmap));
        System.gc();
    }

    public final int getAdHeight() {
        return adHeight;
    }
}
