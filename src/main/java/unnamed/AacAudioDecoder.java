package unnamed;

/**
 * The built-in AAC-LC decoder, set up for one stream.
 */
public final class AacAudioDecoder implements AudioDecoder {
    public final int sampleRate;
    public final int channelCount;
    public final int profile;

    public AacAudioDecoder(int sampleRate, int channelCount, int profile) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.profile = profile;
    }
}
