package galnofen.android.membership;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.plugins.MembershipPlugin;

/**
 * Entry to the members of the game.
 */
public class Members {

    /**
     * The current member, or null when there is none or membership is not loaded.
     */
    public static Member getCurrent() {
        GalnofenInternal galnofen = GalnofenInternal.getInstance();
        // The plugin is found by the name "membership"; no instance or no such plugin both give
        // null rather than an exception.
        MembershipPlugin plugin = galnofen != null ? (MembershipPlugin) galnofen.getGalnofenServices().getPlugin("membership") : null;
        return plugin != null ? plugin.getCurrentMember() : null;
    }
}
