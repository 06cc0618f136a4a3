/*
 * Builds a fixed banner from one BannerData: a white ConstraintLayout holding a single TextView
 * with the ad's text, which nothing changes afterwards.
 */
package ir.talriza.adadsdkv6.core.banner.text;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.widget.TextView;

import ir.talriza.adadsdkv6.content.banner.BannerData;

/**
 * A text banner: the ad's text, dark on white, centred. BannerAdView sizes and places it.
 */
public class TextBannerView extends ConstraintLayout {

    public TextBannerView(Context context, BannerData bannerData) {
        super(context);
        setBackgroundColor(Color.WHITE);
        TextView textView = new TextView(context);
        textView.setText(bannerData.getText());
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pinning a wrap-content view to all four parent edges centres it on both axes;
        // Gravity.CENTER only centres the lines inside the TextView when the text wraps.
        params.leftToLeft = LayoutParams.PARENT_ID;
        params.rightToRight = LayoutParams.PARENT_ID;
        params.topToTop = LayoutParams.PARENT_ID;
        params.bottomToBottom = LayoutParams.PARENT_ID;
        addView(textView, params);
    }
}
