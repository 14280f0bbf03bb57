package galnofen.android.messaging;

/**
 * A channel of the back end that messages can come from and go to, known by its id.
 */
public class Channel {

    /**
     * Equals is not overridden, so two channels with the same id are not equal.
     */
    private final String channelId;

    public Channel(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
