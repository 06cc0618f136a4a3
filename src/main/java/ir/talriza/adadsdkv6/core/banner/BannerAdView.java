/*
 * A fixed-size banner layout that loads a text or image ad, shows it with an icon and a close
 * button, and, when auto show is on, replaces it with a fresh ad after each ad's duration.
 * initLoader starts a first BannerAdLoader whose onAdAvailable calls onAdLoaded, which fills the
 * views from that loader, animates them in and schedules reloadTask; that task builds a new loader
 * whose success calls onAdLoaded again. The ad is attached at once for text and only after the
 * Glide image load for images, and attaching reports the impression to the listener and to
 * AdService. Taps are routed by view id to open the click URL or close the banner.
 */
package ir.talriza.adadsdkv6.core.banner;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import ir.talriza.adadsdkv6.R;
import ir.talriza.adadsdkv6.content.banner.ImageAd;
import ir.talriza.adadsdkv6.content.banner.BannerData;
import ir.talriza.adadsdkv6.core.banner.text.TextBannerView;
import ir.talriza.adadsdkv6.utils.ADAD;
import ir.talriza.adadsdkv6.utils.AdService;
import ir.talriza.adadsdkv6.utils.AdType;
import ir.talriza.adadsdkv6.utils.AdParamsBuilder;
import ir.talriza.adadsdkv6.utils.InstalledAppsCollector;

public final class BannerAdView extends ConstraintLayout implements View.OnClickListener {

    private final String requestTag = "BannerAdRequest", logTag = "BannerAdView";
    @IdRes
    private final int closeViewId = 0, iconViewId = 1, bannerViewId = 2, layoutViewId = 3;
    private BannerAdListener listener;
    private BannerData textAd;
    private AdType adType;
    private Context context;
    /**
     * firstLoader serves the first ad; each reload replaces reloadLoader, and onAdLoaded reads the
     * ad from whichever loader reports.
     */
    private BannerAdLoader reloadLoader, firstLoader;
    private ImageAd imageAd;
    /**
     * When true, loading starts at construction and a new ad is swapped in after each ad's
     * duration.
     */
    private Boolean autoShow = true;
    private Handler handler;
    private Runnable reloadTask;
    /**
     * How long an ad stays before reloadTask runs, in ms: an ad duration of 30 becomes 30000.
     */
    private int displayDuration;
    private ImageView bannerImage, iconImage, skipButton;
    private ConstraintLayout textBannerView;
    /**
     * Kept so the endless icon pulse can be cancelled on close or when the next ad starts its own.
     */
    private ObjectAnimator pulseAnimator;

    public BannerAdView(Context context, Boolean autoShow) {
        super(context);
        this.context = context;
        this.autoShow = autoShow;
        // With autoShow false no loader is created and nothing is loaded here.
        if (autoShow)
            initLoader(context);
    }

    public BannerAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerAdView);
        // The autoBannerView XML attribute sets autoShow, which is true when the attribute is
        // absent.
        this.autoShow = typedArray.getBoolean(R.styleable.BannerAdView_autoBannerView, true);
        if (this.autoShow)
            initLoader(context);
        typedArray.recycle();
    }

    public void setBannerAdListener(BannerAdListener adListener) {
        this.listener = adListener;
    }

    /**
     * Hides the view until an ad is added, and builds the firstLoader.
     */
    private void initLoader(final Context context) {
        this.setVisibility(View.GONE);
        this.firstLoader = new BannerAdLoader(context);
        // Only failure and availability are forwarded, since BannerAdLoader raises no show, close
        // or click events; the view reports those itself.
        this.firstLoader.setAdListener(new BannerAdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (BannerAdView.this.listener != null)
                    BannerAdView.this.listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdAvailable() {
                if (BannerAdView.this.listener != null)
                    BannerAdView.this.listener.onAdAvailable();
                // The host listener hears of the ad before the views are built from it.
                BannerAdView.this.onAdLoaded(BannerAdView.this.firstLoader);

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdClicked() {

            }

        });
        this.firstLoader.requestAd();
    }

    private void onAdLoaded(BannerAdLoader loader) {
        // Clears the previous ad's views without forcing a layout pass before the new content is
        // added.
        this.removeAllViewsInLayout();
        this.populateContent(loader);
        this.layoutAndAnimate();
        // The reload timer counts from when the ad data arrives, not from when an image finishes
        // loading.
        if (autoShow)
            this.handler.postDelayed(this.reloadTask, this.displayDuration);

    }

    private void populateContent(BannerAdLoader loader) {

        adType = loader.getAdType();
        // Any type other than TEXT is read as an image ad.
        if (adType==AdType.TEXT) {
            textAd = loader.getTextAd();
            displayDuration = textAd.getDuration() * 1000;
        } else {
            imageAd = loader.getImageAd();
            displayDuration = imageAd.getDuration() * 1000;
        }
        if (adType==AdType.TEXT) {
            textBannerView = new TextBannerView(context, textAd);
        } else {
            bannerImage = new ImageView(context);
        }

        // Icon and close views are made anew for each ad, so their ids and click listeners are set
        // again in layoutAndAnimate.
        iconImage = new ImageView(context);
        skipButton = new ImageView(context);

        // Handler and reloadTask are replaced together on every load, so later removeCallbacks
        // calls reach the pending reload of the current ad.
        handler = new Handler();
        this.reloadTask = new Runnable() {
            @Override
            public void run() {

                // The old ad leaves the screen as soon as the reload starts, not when the new ad
                // arrives, and a failing reload leaves the view empty until a retry succeeds.
                BannerAdView.this.removeAllViewsInLayout();
                // A new loader for each reload; its listener passes reloadLoader, not firstLoader,
                // to onAdLoaded, which schedules the next reload.
                BannerAdView.this.reloadLoader = new BannerAdLoader(BannerAdView.this.context);
                BannerAdView.this.reloadLoader.setAdListener(new BannerAdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (BannerAdView.this.listener != null)
                            BannerAdView.this.listener.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdAvailable() {
                        if (BannerAdView.this.listener != null)
                            BannerAdView.this.listener.onAdAvailable();
                        BannerAdView.this.onAdLoaded(BannerAdView.this.reloadLoader);

                    }

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdClicked() {

                    }
                });
                BannerAdView.this.reloadLoader.requestAd();
            }
        };
    }

    private void layoutAndAnimate() {
        // Fades and slides the layout back in over 300 ms, undoing the zero alpha and downward
        // offset that closeBanner sets.
        this.animate()
                .setInterpolator(new DecelerateInterpolator())
                .alpha(1f)
                .translationY(0f)
                .setDuration(300)
                .start();
        this.setId(layoutViewId);
        if (adType == AdType.TEXT) {

            // Glide sizes are fractions of the capped screen width: at 1000 px the text ad's icon
            // is 40 by 135 px, while the image ad's icon below is 90 by 180 px.
            Glide.with(context).load(textAd.getIconUrl()).apply(new RequestOptions().override((int) (InstalledAppsCollector.getScreenWidthCapped() * .04), (int) (InstalledAppsCollector.getScreenWidthCapped() * 0.135))).into(iconImage);
            addAdView(textBannerView);
        } else {
            Glide.with(context).load(imageAd.getIconUrl()).apply(new RequestOptions().override((int) (InstalledAppsCollector.getScreenWidthCapped() * .09), (int) (InstalledAppsCollector.getScreenWidthCapped() * .18))).into(iconImage);
            // At a 1000 px width the banner image is 900 by 135 px, matching the exact size
            // onMeasure gives the layout.
            Glide.with(context).load(imageAd.getImageUrl()).apply(new RequestOptions().override((int) (InstalledAppsCollector.getScreenWidthCapped() * .9), (int) (InstalledAppsCollector.getScreenWidthCapped() * 0.135))).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Reports code 0 and loads the next ad after this ad's duration, in place of the
                    // pending reload. Returning false lets Glide still pass the failure to the target.
                    if (BannerAdView.this.listener != null) {
                        BannerAdView.this.listener.onAdFailedToLoad(0);
                    }
                    BannerAdView.this.handler.removeCallbacks(BannerAdView.this.reloadTask);
                    BannerAdView.this.handler.postDelayed(BannerAdView.this.reloadTask, BannerAdView.this.displayDuration);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // An image ad is attached, shown and reported only after its image is ready.
                    BannerAdView.this.addAdView(BannerAdView.this.bannerImage);
                    return false;
                }
            }).into(bannerImage);
        }

        // Pins the icon to the layout's bottom-left corner.
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        iconParams.bottomToBottom = layoutViewId;
        iconParams.leftToLeft = layoutViewId;
        iconParams.horizontalBias = 0;
        iconParams.verticalBias = 0;
        iconImage.setLayoutParams(iconParams);
        iconImage.setId(iconViewId);
        iconImage.setOnClickListener(this);
        startPulse();
        // The close icon is a square 4.5% of the capped width, 45 px at 1000 px.
        Glide.with(context).load(R.drawable.ic_skip_banner).apply(new RequestOptions().override((int) (InstalledAppsCollector.getScreenWidthCapped() * .045), (int) (InstalledAppsCollector.getScreenWidthCapped() * .045))).into(skipButton);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Puts the close button at the layout's top-right corner.
        closeParams.rightToRight = layoutViewId;
        closeParams.topToTop = layoutViewId;
        skipButton.setPadding(10, 10, 10, 10);
        skipButton.setLayoutParams(closeParams);
        skipButton.setId(closeViewId);
        skipButton.setOnClickListener(this);

    }

    /**
     * Constrained on all four sides, the banner is centred in the layout.
     */
    private void addAdView(View bannerView) {
        LayoutParams bannerParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        bannerParams.leftToLeft = layoutViewId;
        bannerParams.rightToRight = layoutViewId;
        bannerParams.bottomToBottom = layoutViewId;
        bannerParams.topToTop = layoutViewId;
        bannerView.setLayoutParams(bannerParams);
        bannerView.setId(bannerViewId);
        bannerView.setOnClickListener(this);
        this.setVisibility(VISIBLE);
        // The banner is added first, so the icon and close button added after it draw on top.
        this.addView(bannerView);
        this.addView(iconImage);
        this.addView(skipButton);
        // Every attach reports one impression, so each successful reload reports again.
        reportImpression();

    }

    private void reportImpression() {
        // The host listener is told even in test mode; AdService is started only when
        // ADAD.testMode is not 1.
        if (listener != null)
            listener.onAdShow();
        if (ADAD.testMode != 1) {
            if (adType == AdType.TEXT)
            {
                // Each service start carries the ad type, the ad as a Parcelable and a string that
                // differs between the impression start and the tracking start.
                Bundle impressionExtras = new Bundle();
                impressionExtras.putBoolean("asadfas",true);
                impressionExtras.putSerializable("1f5hj6vb4", AdType.TEXT);
                impressionExtras.putString("aasdfcsqe", "a3qtg6d");
                impressionExtras.putParcelable("213rf4jh6", textAd);
                this.context.startService(new Intent(this.context, AdService.class).putExtras(impressionExtras));
            }
            else {
                Bundle impressionExtras = new Bundle();
                impressionExtras.putBoolean("asadfas",true);
                impressionExtras.putSerializable("1f5hj6vb4", AdType.IMAGE);
                impressionExtras.putString("aasdfcsqe", "a3qtg6d");
                impressionExtras.putParcelable("213rf4jh6", imageAd);
                this.context.startService(new Intent(this.context, AdService.class).putExtras(impressionExtras));
                // Image ads with a non-empty tracking URL start AdService a second time with the
                // other string.
                if (!imageAd.getTrackingUrl().isEmpty()) {
                    Bundle trackingExtras = new Bundle();
                    trackingExtras.putBoolean("asadfas", true);
                    trackingExtras.putSerializable("1f5hj6vb4", AdType.IMAGE);
                    trackingExtras.putString("aasdfcsqe", "4wh686d");
                    trackingExtras.putParcelable("213rf4jh6", imageAd);
                    this.context.startService(new Intent(this.context, AdService.class).putExtras(trackingExtras));
                }
            }
        }
    }

    /**
     * The icon's alpha goes from 0 to 1 and back, 4 s each way, until closeBanner or the next ad's
     * pulse cancels it.
     */
    private void startPulse() {
        if (pulseAnimator != null)
            pulseAnimator.cancel();
        pulseAnimator = ObjectAnimator.ofFloat(iconImage, "alpha", 0f, 1f);
        pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimator.setDuration(4000);
        pulseAnimator.start();

    }

    /**
     * A view taken off the screen loads no more ads.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // handler stays null until the first ad loads.
        if (handler != null)
            handler.removeCallbacks(reloadTask);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent specs are ignored: the size is always exactly 90% by 13.5% of the capped screen
        // width, e.g. 900 by 135 px at 1000 px, a 20:3 banner.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) (InstalledAppsCollector.getScreenWidthCapped() * .9), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (InstalledAppsCollector.getScreenWidthCapped() * .135), MeasureSpec.EXACTLY));
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by the fixed ids set in layoutAndAnimate and addAdView.
        switch (view.getId()) {
            case iconViewId:
                onIconTapped();
                break;
            case closeViewId:
                closeBanner();
                break;
            case bannerViewId:
                Log.d(logTag, "onClick: ");
                openClickUrl();
                break;
            case layoutViewId:
                break;
        }
    }

    private void onIconTapped() {
    }

    private void closeBanner() {
        // The listener is told before the view hides.
        if (listener != null)
            listener.onAdClosed();
        this.animate()
                .setInterpolator(new AccelerateInterpolator())
                .alpha(0f)
                .translationY(this.getHeight())
                .setDuration(300)
                .start();
        this.setVisibility(GONE);
        // pulseAnimator is set here because the close button only exists after layoutAndAnimate
        // has started the pulse. The pending reloadTask is not removed, so with autoShow the next
        // loaded ad makes the view visible again.
        pulseAnimator.cancel();

    }

    private void openClickUrl() {
        // The opened URL is the ad's click URL with the builder's banner parameters and the ad id
        // appended, built on an empty base, opened with ACTION_VIEW through this view's own
        // context.
        if (listener != null)
            listener.onAdClicked();

        if (adType == AdType.TEXT) {
            Intent openTextAdUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(textAd.getClickUrl() +
                    AdParamsBuilder.create(context).buildUrl("", "banner",
                            String.valueOf(textAd.getAdId()))));
            context.startActivity(openTextAdUrl);
        } else {
            Intent openImageAdUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(imageAd.getClickUrl() +
                    AdParamsBuilder.create(context).buildUrl("", "banner",
                            String.valueOf(imageAd.getAdId()))));
            context.startActivity(openImageAdUrl);
        }
    }

}
