/*
 * A message target for a Channel that is also marked as sendable. Its channel is fixed, while
 * install id and app can be changed through setters that return this object for chaining.
 */
package galnofen.android.messaging;

import galnofen.android.App;

/**
 * Represent Channel target for {@linkplain Message} object.
 */
public class ChannelTarget implements TargetAddress, SendableAddress {

    private final Channel channel;
    private String installId;
    private App app;

    public ChannelTarget(Channel channel) {
        // Without them both start null.
        this(channel, null, null);
    }

    public ChannelTarget(Channel channel, String installId, App app) {
        this.channel = channel;
        this.installId = installId;
        this.app = app;
    }

    public Channel getChannel() {
        return channel;
    }

    @Override
    public String getInstallId() {
        return installId;
    }

    @Override
    public App getApp() {
        return app;
    }

    @Override
    public ChannelTarget setInstallId(String installId) {
        // Mutates this object, so every holder of the target sees the new install id.
        this.installId = installId;
        return this;
    }

    /**
     * The covariant return type keeps chained calls typed as a ChannelTarget.
     */
    @Override
    public ChannelTarget setApp(App app) {
        this.app = app;
        return this;
    }
}
