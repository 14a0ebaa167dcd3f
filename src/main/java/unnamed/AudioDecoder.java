package unnamed;

/**
 * A decoder that AudioCodecBase.createDecoder picks.
 */
public interface AudioDecoder {
}
