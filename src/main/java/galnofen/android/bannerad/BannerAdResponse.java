package galnofen.android.bannerad;

import android.view.View;

/**
 * A loaded banner: the view the game places.
 */
public class BannerAdResponse {

    /**
     * Null until setBannerAdView is called.
     */
    private View bannerAdView;

    public View getBannerAdView() {
        return bannerAdView;
    }

    public void setBannerAdView(View bannerAdView) {
        this.bannerAdView = bannerAdView;
    }
}
