package unnamed;

import android.media.MediaFormat;

/**
 * An audio codec: its MIME type, encoder format and decoder.
 */
public abstract class AudioCodecBase {
    public abstract String getMimeType();

    public abstract MediaFormat createMediaFormat(EncoderConfig config);

    public abstract boolean isAacLc(EncoderConfig config);

    public abstract AudioDecoder createDecoder(MediaFormat mediaFormat, String decoderName);
}
