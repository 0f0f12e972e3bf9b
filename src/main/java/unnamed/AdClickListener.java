package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sdk.ads.network.MyNativeExpressAdView;

/**
 * Opens the store page of the shown ad's package.
 */
public class AdClickListener implements View.OnClickListener {
    private final MyNativeExpressAdView adView;

    public AdClickListener(MyNativeExpressAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View view) {
        // Read on each click, so the ad shown now is the one that opens.
        String packageName = MyNativeExpressAdView.getAdItem(adView).getPackageName();
        MyNativeExpressAdView.getContext(adView).startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
