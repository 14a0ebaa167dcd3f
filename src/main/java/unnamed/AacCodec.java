package unnamed;

import android.media.MediaFormat;

/**
 * AAC codec: builds encoder formats and picks a decoder by name or profile.
 */
public final class AacCodec extends AudioCodecBase {
    @Override
    public final String getMimeType() {
        return MediaFormat.MIMETYPE_AUDIO_AAC;
    }

    @Override
    public final MediaFormat createMediaFormat(EncoderConfig config) {
        // Unrecognised profiles, including null, leave aac-profile unset.
        MediaFormat mimeType = new MediaFormat();
        mimeType.setString("mime", MediaFormat.MIMETYPE_AUDIO_AAC);
        mimeType.setInteger("sample-rate", config.sampleRate);
        mimeType.setInteger("channel-count", config.channelCount);
        mimeType.setInteger("bitrate", config.bitrate);
        AacProfile value = config.profile;
        // 2, 39 and 5 are the MediaCodecInfo.CodecProfileLevel object types for AAC-LC, AAC-ELD
        // and HE-AAC.
        if (value == AacProfile.AacLc){
            mimeType.setInteger("aac-profile", 2);
        }else if (value == AacProfile.AacEld){
            mimeType.setInteger("aac-profile", 39);
        }else if (value == AacProfile.AacHe){
            mimeType.setInteger("aac-profile", 5);
        }
        return mimeType;
    }

    @Override
    public final boolean isAacLc(EncoderConfig config) {
        return config.profile == AacProfile.AacLc;
    }

    @Override
    public final AudioDecoder createDecoder(MediaFormat mediaFormat, String string) {
        // Without a decoder name, only AAC-LC (profile 2) is accepted; other or missing profiles
        // log and return null.
        if (string == null) {
            int profile = mediaFormat.containsKey("aac-profile") ? mediaFormat.getInteger("aac-profile") : 0;
            if (profile != 2) {
                Log.error("Stream is not supported.");
                return null;
            } else {
                return new AacAudioDecoder(mediaFormat.getInteger("sample-rate"), mediaFormat.getInteger("channel-count"), profile);
            }
        } else {
            // A named decoder takes any profile.
            return new CodecDecoder(string, true, 0);
        }
    }
}
