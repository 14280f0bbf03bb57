package galnofen.android.bannerad;

import galnofen.android.Callback;

/**
 * Told how one banner ad goes: loaded (with its view), failed or dismissed.
 */
public interface BannerAdCallback extends Callback {

    public void onLoadBannerAd(BannerAdEvent event, BannerAdResponse response);

    public void onFailBannerAd(BannerAdEvent event, BannerAdException exception);

    public void onDismissBannerAd(BannerAdEvent event);
}
