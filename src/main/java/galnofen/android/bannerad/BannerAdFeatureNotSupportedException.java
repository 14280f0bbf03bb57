package galnofen.android.bannerad;

/**
 * The plugin does not serve the requested banner feature; the message names the feature.
 */
public class BannerAdFeatureNotSupportedException extends BannerAdException {

    private static final long serialVersionUID = 1L;

    /**
     * A message-only constructor is all ExceptionManager.newException needs.
     */
    public BannerAdFeatureNotSupportedException(String message) {
        super(message);
    }
}
