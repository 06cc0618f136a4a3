/*
 * Shows a fixed-size banner ad. It asks a shared BannerManager for an ad, receives the result
 * through onResponse or onError, builds child views for a text or image ad, attaches them and
 * reports the impression. While auto-loading, it then requests the next ad after that ad's
 * duration. startAd hides the view and sends the request, and onResponse must set adType before
 * renderAd because every later branch reads it. Taps open the ad's click URL with an ACTION_VIEW
 * intent. onStop releases the manager and tracker, cancels the pending reload and marks the view
 * stopped, so onResume knows to request again.
 */
package ir.talriza.adadsdkv6.core.banner.views;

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
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import ir.talriza.adadsdkv6.R;
import ir.talriza.adadsdkv6.model.Ad;
import ir.talriza.adadsdkv6.model.banner.ImageAd;
import ir.talriza.adadsdkv6.model.banner.TextAd;
import ir.talriza.adadsdkv6.core.banner.AdResponseListener;
import ir.talriza.adadsdkv6.core.banner.BannerAdListener;
import ir.talriza.adadsdkv6.core.banner.BannerManager;
import ir.talriza.adadsdkv6.utils.ADAD;
import ir.talriza.adadsdkv6.utils.AdService;
import ir.talriza.adadsdkv6.utils.AdTracker;
import ir.talriza.adadsdkv6.utils.AdType;
import ir.talriza.adadsdkv6.utils.ScreenUtils;

public final class BannerAdView extends RelativeLayout
        implements View.OnClickListener, AdResponseListener {

    private Context context;
    /**
     * When true, the constructor sends the first request and each impression schedules the next
     * request. When false, loadAd must start the request and no timed reload is posted.
     */
    private Boolean autoLoad = true;
    private AdTracker adUtils;
    private BannerManager bannerManager;
    /**
     * These ids route clicks in onClick. They are compile-time constants because Java switch
     * labels must be constants, and each child view receives its id before it gets this class as
     * click listener.
     */
    @IdRes
    private final int skipButtonId = 0;
    @IdRes
    private final int imageId = 1;
    @IdRes
    private final int containerId = 2;
    @IdRes
    private final int rootId = 3;
    @IdRes
    private final int yesButtonId = 4;
    @IdRes
    private final int noButtonId = 5;
    private String userId;
    private BannerAdListener adListener;
    private TextAd textAd;
    private ImageAd imageAd;
    private ImageView adImageView;
    private ImageView skipButton;
    private ImageView imageAdView;
    private RelativeLayout actionLayout;
    private Button yesButton, noButton;
    private AdType adType;
    private TextBannerView textBannerView;
    private ObjectAnimator alphaAnimator;
    /**
     * When true, a tap on the ad shows the yes/no panel instead of opening the link at once.
     */
    private boolean actionsVisible = false;
    /**
     * Set by onStop and cleared by onResume. The Glide callbacks check it so that an image
     * arriving after onStop neither attaches views nor posts a reload.
     */
    private boolean stopped;
    private Handler handler;
    private Runnable reloadRunnable;
    /**
     * Milliseconds the current ad stays up before the reload, taken from the ad's duration in
     * seconds; for example 15 gives 15000.
     */
    private int displayDuration;

    public BannerAdView(Context context, Boolean autoLoad) {
        super(context);
        this.context = context;
        this.autoLoad = autoLoad;
        if (autoLoad) {
            startAd(context);
        }
    }

    public BannerAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Reads the autoBannerView XML attribute, defaulting to true, and recycles the TypedArray
        // only after the value is read.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BannerAdView);
        autoLoad = attributes.getBoolean(R.styleable.BannerAdView_autoBannerView, true);
        if (autoLoad) {
            startAd(context);
        }
        attributes.recycle();
    }

    /**
     * Does nothing when autoLoad is true, since the constructor has already sent the request.
     */
    public void loadAd() {
        if (!autoLoad)
            startAd(context);
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.adListener = bannerAdListener;
    }

    /**
     * Hidden until attachViews makes it visible. Registering this view as the manager's listener
     * is what routes the result back to onResponse or onError. The tracker builds the request URL
     * with type "banner" and an empty id.
     */
    private void startAd(Context context) {
        setVisibility(GONE);
        adUtils = AdTracker.getInstance(context);
        bannerManager = BannerManager.getInstance(context).setListener(this);
        bannerManager.requestAd(adUtils.buildUrl("https://ads.example/adview/", "banner", ""));
    }

    /**
     * Clears the previous ad's children first, so each ad starts from an empty layout.
     */
    private void renderAd(Ad ad) {
        removeAllViewsInLayout();
        setupAdViews(ad);
        displayAd();
    }

    /**
     * Builds fresh views for every ad. The cast follows adType, so adType has to match the Ad
     * subclass the manager delivered.
     */
    private void setupAdViews(Ad ad) {
        adImageView = new ImageView(context);
        skipButton = new ImageView(context);
        if (adType == AdType.TEXTBANNER) {
            textAd = ((TextAd) ad);
            displayDuration = textAd.getDuration() * 1000;
            textBannerView = new TextBannerView(context, textAd);
        } else if (adType == AdType.IMAGEBANNER) {
            imageAd = ((ImageAd) ad);
            displayDuration = imageAd.getDuration() * 1000;
            imageAdView = new ImageView(context);
        }
        // createActionViews replaces this panel with a new ActionView and wires its buttons, and
        // that later instance is the one attachViews adds.
        actionLayout = new ActionView(context);
        actionLayout.setVisibility(GONE);
        createActionViews(context);
        // A new Handler and Runnable are made per ad. onStop removes only the latest Runnable,
        // which is the only one reportImpression posts for the current ad.
        handler = new Handler();
        // Requests a new ad once the current one has been shown long enough
        reloadRunnable = new Runnable() {
            @Override
            public void run() {
                removeAllViewsInLayout();
                startAd(context);
            }
        };
    }

    /**
     * Text ads attach right away. Image ads attach only from the Glide success callback, so until
     * then the view stays GONE.
     */
    private void displayAd() {
        animate().setInterpolator(new DecelerateInterpolator()).alpha(1)
                .translationY(0)
                .setDuration(300)
                .start();
        setId(rootId);
        if (adType == AdType.TEXTBANNER) {
            // Sizes scale with screen width; at 1080 px the text icon is capped at 43 by 145 px
            // and the image icon at 97 by 194 px.
            Glide.with(context).load(textAd.getIconUrl())
                    .apply(new RequestOptions().override(((int) (ScreenUtils.getScreenWidth() * .04)), ((int) (ScreenUtils.getScreenWidth() * .135))))
                    .into(adImageView);
            attachViews(textBannerView);
        } else {
            Glide.with(context).load(imageAd.getIconUrl())
                    .apply(new RequestOptions().override(((int) (ScreenUtils.getScreenWidth() * .09)), ((int) (ScreenUtils.getScreenWidth() * .18))))
                    .into(adImageView);
            // The banner image is capped at 90% by 13.5% of screen width, which matches onMeasure;
            // at 1080 px that is 972 by 145 px.
            Glide.with(context).load(imageAd.getImageUrl())
                    .apply(new RequestOptions().override(((int) (ScreenUtils.getScreenWidth() * .9)), (int) (ScreenUtils.getScreenWidth() * .135)))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (adListener != null)
                                adListener.onAdFailedToLoad(0);
                            // Reports code 0, then, unless the banner was stopped meanwhile,
                            // requests another ad after this ad's duration.
                            if (!stopped)
                                handler.postDelayed(reloadRunnable, displayDuration);
                            // Returning false lets Glide go on with its own failure handling on
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Image ads attach, and so count an impression, only once the image
                            // has loaded, unless the banner was stopped meanwhile.
                            if (!stopped)
                                attachViews(imageAdView);
                            // Returning false lets Glide still set the drawable into imageAdView.
                            return false;
                        }
                    }).into(imageAdView);
        }
        LayoutParams adImageViewParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        adImageViewParams.addRule(ALIGN_PARENT_BOTTOM);
        adImageViewParams.addRule(ALIGN_PARENT_LEFT);
        adImageView.setLayoutParams(adImageViewParams);
        adImageView.setId(imageId);
        adImageView.setOnClickListener(this);
        startPulse();
        skipButton.setImageDrawable(getResources().getDrawable(R.drawable.banner_ic_skip));
        // The skip button is 4.5% of screen width square; at 1080 px that is 48 px, and the 10 px
        // padding on each side leaves 28 px for the icon.
        LayoutParams skipParams = new LayoutParams((int) (ScreenUtils.getScreenWidth() * 0.045),
                (int) (ScreenUtils.getScreenWidth() * 0.045));
        skipParams.addRule(ALIGN_PARENT_RIGHT);
        skipParams.addRule(ALIGN_PARENT_TOP);
        skipButton.setPadding(10, 10, 10, 10);
        skipButton.setLayoutParams(skipParams);
        skipButton.setId(skipButtonId);
        skipButton.setOnClickListener(this);
        // Waits for a layout pass where the icon has a real width, then, once and only for text
        // ads, lets the text view arrange itself around the skip button and icon. For image ads
        // firstLayout stays true, so the check repeats on every pass.
        skipButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean firstLayout = true;

            @Override
            public void onGlobalLayout() {
                if (adImageView.getWidth() != 0 && firstLayout) {
                    if (adType == AdType.TEXTBANNER) {
                        firstLayout = false;
                        textBannerView.layoutAround(skipButton, adImageView);
                    }
                }
            }
        });
    }

    /**
     * The order of addView sets drawing order: the ad is at the bottom, then the icon, the action
     * panel, and the skip button on top so it stays tappable. Each call reports one impression.
     */
    private void attachViews(View adView) {
        LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(ALIGN_RIGHT, rootId);
        textViewParams.addRule(ALIGN_LEFT, rootId);
        textViewParams.addRule(ALIGN_TOP, rootId);
        textViewParams.addRule(ALIGN_BOTTOM, rootId);
        adView.setLayoutParams(textViewParams);
        adView.setId(containerId);
        adView.setOnClickListener(this);
        setVisibility(View.VISIBLE);
        addView(adView);
        addView(adImageView);
        addView(actionLayout);
        addView(skipButton);
        reportImpression();
    }

    private void createActionViews(Context context) {
        actionLayout = new ActionView(context);
        actionLayout.setVisibility(GONE);
        TextView actionTextView = ((TextView) actionLayout.findViewById(R.id.action_textView));
        // Converts 3.5% of screen width in pixels into dp by dividing by density. For example, at
        // 1080 px and density 3 this is 37.8 px, or 12.6 dp.
        actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) ((ScreenUtils.getScreenWidth() * 0.035) / getResources().getDisplayMetrics().density));
        yesButton = ((Button) actionLayout.findViewById(R.id.action_button_yes));
        yesButton.setOnClickListener(this);
        // The buttons use 3% of screen width; at 1080 px and density 3 this is 32.4 px, or 10.8
        // dp.
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) ((ScreenUtils.getScreenWidth() * 0.03) / getResources().getDisplayMetrics().density));
        yesButton.setId(yesButtonId);
        noButton = ((Button) actionLayout.findViewById(R.id.action_button_no));
        noButton.setOnClickListener(this);
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) ((ScreenUtils.getScreenWidth() * 0.03) / getResources().getDisplayMetrics().density));
        noButton.setId(noButtonId);
    }

    /**
     * The reload is posted only when auto-loading, and before the test-mode return, so test mode
     * still rotates ads. Text ads start AdService once. Image ads start it once, plus a second
     * time with a different string value when the tracking URL is non-empty, which requires
     * getTrackingUrl to be non-null.
     */
    private void reportImpression() {
        if (autoLoad && handler != null)
            handler.postDelayed(reloadRunnable, displayDuration);
        if (adListener != null)
            adListener.onAdShow();
        // Impressions are not reported in test mode
        if (ADAD.testMode == 1)
            return;
        if (adType == AdType.TEXTBANNER) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("asadfas", true);
            bundle.putSerializable("1f5hj6vb4", AdType.TEXTBANNER);
            bundle.putString("aasdfcsqe", "a3qtg6d");
            bundle.putParcelable("213rf4jh6", textAd);
            context.startService(new Intent(context, AdService.class).putExtras(bundle));
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("asadfas", true);
            bundle.putSerializable("1f5hj6vb4", AdType.IMAGEBANNER);
            bundle.putString("aasdfcsqe", "a3qtg6d");
            bundle.putParcelable("213rf4jh6", imageAd);
            context.startService(new Intent(context, AdService.class).putExtras(bundle));
            if (!imageAd.getTrackingUrl().isEmpty()) {
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("asadfas", true);
                bundle1.putSerializable("1f5hj6vb4", AdType.IMAGEBANNER);
                bundle1.putString("aasdfcsqe", "4wh686d");
                bundle1.putParcelable("213rf4jh6", imageAd);
                context.startService(new Intent(context, AdService.class).putExtras(bundle1));
            }
        }
    }

    private void startPulse() {
        // Fades the icon in over 4 s and out over 4 s, repeating until closeBanner or the next
        // ad's pulse cancels it.
        if (alphaAnimator != null)
            alphaAnimator.cancel();
        // Animates adImageView's alpha from 0 to 1. REVERSE with INFINITE repeats makes it go back
        // down and loop.
        alphaAnimator = ObjectAnimator.ofFloat(adImageView, "alpha", 0f, 1f);
        alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnimator.setDuration(4000);
        alphaAnimator.start();
    }

    /**
     * Ignores the parent's specs and always measures 90% by 13.5% of screen width exactly; at 1080
     * px that is 972 by 145 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec((int) ((ScreenUtils.getScreenWidth() * .9)),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) ((ScreenUtils.getScreenWidth() * .135)),
                        MeasureSpec.EXACTLY));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case skipButtonId:
                closeBanner();
                break;
            case imageId:
                onImageClick();
                break;
            // A tap on the ad body opens the link directly, unless actionsVisible asks for
            // confirmation through the yes/no panel first.
            case containerId:
                if (actionsVisible)
                    actionLayout.setVisibility(VISIBLE);
                else
                    openAdLink();
                break;
            case yesButtonId:
                openAdLink();
                actionLayout.setVisibility(GONE);
                break;
            case noButtonId:
                actionLayout.setVisibility(GONE);
                break;
        }
    }

    private void onImageClick() {

    }

    /**
     * Does not remove the pending reload. While auto-loading, the next impression's attachViews
     * makes the banner visible again. alphaAnimator is set by startPulse, which runs before the
     * skip button can exist.
     */
    private void closeBanner() {
        if (adListener != null)
            adListener.onAdClosed();
        animate().setInterpolator(new AccelerateInterpolator()).alpha(0f)
                .translationY(getHeight())
                .setDuration(300)
                .start();
        setVisibility(GONE);
        alphaAnimator.cancel();
    }

    /**
     * The click URL gets the tracker's query appended, built with an empty base, type "banner" and
     * the ad's id. This is opened with ACTION_VIEW from the view's context.
     */
    private void openAdLink() {
        if (adListener != null)
            adListener.onAdClicked();
        if (adType == AdType.TEXTBANNER) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(textAd.getClickUrl() + AdTracker.getInstance(context).buildUrl("",
                    "banner", String.valueOf(textAd.getId()))));
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageAd.getClickUrl() + AdTracker.getInstance(context).buildUrl("",
                    "banner", String.valueOf(imageAd.getId()))));
            context.startActivity(intent);
        }
    }

    /**
     * Clears the children, releases the shared manager and tracker, and drops the queued reload.
     * Setting stopped also makes any late Glide callback do nothing.
     */
    public void onStop() {
        removeAllViewsInLayout();
        if (bannerManager != null)
            bannerManager.release();
        if (adUtils != null)
            adUtils.release();
        if (handler != null)
            handler.removeCallbacks(reloadRunnable);
        stopped = true;
    }

    /**
     * Sends a new request only if onStop ran before, so calling it repeatedly without a stop sends
     * nothing.
     */
    public void onResume() {
        if (stopped && context != null)
            startAd(context);
        stopped = false;
    }

    public void onPause() {
    }

    /**
     * Only stores the value; the method returns this so calls can be chained.
     */
    public BannerAdView setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public void disableBannerAds() {
        onStop();
    }

    public void enableBannerAds() {
        onResume();
    }

    /**
     * adType is assigned before renderAd because setupAdViews and displayAd branch on it.
     * onAdAvailable fires once views are built, even if an image is still loading.
     */
    @Override
    public void onResponse(AdType adType, Ad ad) {
        this.adType = adType;
        renderAd(ad);
        if (adListener != null)
            adListener.onAdAvailable();
    }

    /**
     * Forwards the code and posts no reload. Requests start again only through onResume after
     * onStop, or through loadAd when autoLoad is false.
     */
    @Override
    public void onError(int errorCode) {
        if (adListener != null)
            adListener.onAdFailedToLoad(errorCode);
    }


}
