/*
 * Builds AAC formats for the platform MediaCodec API and picks a decoder for a given format.
 * createMediaFormat copies the sample rate, channel count, bitrate and profile from an
 * EncoderConfig into a MediaFormat. createDecoder does one of two things. When a decoder name is
 * given, it wraps that name in a CodecDecoder. Otherwise it accepts only AAC-LC streams, which get
 * an AacAudioDecoder.
 */
package unnamed;

import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

public final class AacCodec extends AudioCodecBase {
    @Override
    public final String getMimeType() {
        return MediaFormat.MIMETYPE_AUDIO_AAC;
    }

    @Override
    public final MediaFormat createMediaFormat(EncoderConfig config) {
        MediaFormat format = new MediaFormat();
        // These raw keys are the string values of MediaFormat's KEY_MIME, KEY_SAMPLE_RATE,
        // KEY_CHANNEL_COUNT, KEY_BIT_RATE and KEY_AAC_PROFILE.
        format.setString("mime", MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger("sample-rate", config.sampleRate);
        format.setInteger("channel-count", config.channelCount);
        format.setInteger("bitrate", config.bitrate);
        AacProfile profile = config.profile;
        // A profile other than these three, including null, leaves "aac-profile" unset.
        if (profile == AacProfile.AacLc){
            format.setInteger("aac-profile", CodecProfileLevel.AACObjectLC);
        }else if (profile == AacProfile.AacEld){
            format.setInteger("aac-profile", CodecProfileLevel.AACObjectELD);
        }else if (profile == AacProfile.AacHe){
            format.setInteger("aac-profile", CodecProfileLevel.AACObjectHE);
        }
        return format;
    }

    @Override
    public final boolean isAacLc(EncoderConfig config) {
        return config.profile == AacProfile.AacLc;
    }

    @Override
    public final AudioDecoder createDecoder(MediaFormat mediaFormat, String decoderName) {
        // Without a decoder name, only AAC-LC is accepted; other or missing profiles
        // log and return null.
        if (decoderName == null) {
            // A format without the key yields 0, which matches no AAC object type and so is
            // rejected below.
            int profile = mediaFormat.containsKey("aac-profile") ? mediaFormat.getInteger("aac-profile") : 0;
            if (profile != CodecProfileLevel.AACObjectLC) {
                Log.error("Stream is not supported.");
                return null;
            } else {
                return new AacAudioDecoder(mediaFormat.getInteger("sample-rate"), mediaFormat.getInteger("channel-count"), profile);
            }
        } else {
            return new CodecDecoder(decoderName, true, 0);
        }
    }
}
