/*
 * An abstract message source pointing at a Channel, with an install id and an App that can be set
 * later. The channel is fixed at construction, while the fluent setters change the other two
 * fields and return this same instance.
 */
package galnofen.android.messaging;

import galnofen.android.App;

/**
 * Represent Channel source for {@linkplain Message} object; made by the channel address factory.
 */
public abstract class ChannelSource implements SourceAddress {

    private final Channel channel;
    private String installId;
    private App app;

    protected ChannelSource(Channel channel) {
        // Install id and app start null until they are set.
        this(channel, null, null);
    }

    protected ChannelSource(Channel channel, String installId, App app) {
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
    public ChannelSource setInstallId(String installId) {
        // Mutates this object rather than making a copy, so every holder of the source sees the
        // change.
        this.installId = installId;
        return this;
    }

    /**
     * The covariant return type keeps chained calls typed as a ChannelSource.
     */
    @Override
    public ChannelSource setApp(App app) {
        this.app = app;
        return this;
    }
}
