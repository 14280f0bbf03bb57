/*
 * GalnofenException for banner ad failures; BannerAdEvent collects these, and
 * BannerAdFeatureNotSupportedException builds on the String constructor.
 */
package galnofen.android.bannerad;

import galnofen.android.GalnofenException;

/**
 * Thrown when a banner ad fails to load.
 */
public class BannerAdException extends GalnofenException {

    private static final long serialVersionUID = 1L;

    public BannerAdException() {
        super();
    }

    public BannerAdException(String message) {
        super(message);
    }

    public BannerAdException(Throwable cause) {
        super(cause);
    }

    public BannerAdException(String message, Throwable cause) {
        super(message, cause);
    }
}
