package unnamed;

/**
 * What an audio encoder is set up with; profile may be null.
 */
public final class EncoderConfig {
    public final int sampleRate;
    public final int channelCount;
    public final int bitrate;
    public final AacProfile profile;

    public EncoderConfig(int sampleRate, int channelCount, int bitrate, AacProfile profile) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitrate = bitrate;
        this.profile = profile;
    }
}
