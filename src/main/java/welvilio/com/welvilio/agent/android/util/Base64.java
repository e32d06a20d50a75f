/*
 * Sizes the output buffers for Base64Decoder and Base64Encoder and runs each over the whole input
 * in a single final pass.
 */
package welvilio.com.welvilio.agent.android.util;

public class Base64 {
  private Base64() {
  }

  public static byte[] decode(byte[] input, int flags) {
    // input.length*3/4 is an upper bound, so 8 input bytes give room for 6. Padding makes the real
    // output shorter, which is why it may be trimmed below.
    Base64Decoder decoder = new Base64Decoder(0, new byte[input.length * 3 / 4]);
    if (!decoder.process(input, 0, input.length, true)) {
      throw new IllegalArgumentException("bad base-64");
    } else if (decoder.outputLength == decoder.output.length) {
      return decoder.output;
    } else {
      byte[] temp = new byte[decoder.outputLength];
      System.arraycopy(decoder.output, 0, temp, 0, decoder.outputLength);
      return temp;
    }
  }

  public static byte[] encode(byte[] input, int flags) {
    Base64Encoder encoder = new Base64Encoder(0, (byte[]) null);
    // Four characters per full 3-byte group. A remainder adds 4 with padding, or 2 or 3 without,
    // so 5 bytes give 8 padded or 7 unpadded.
    int output_len = input.length / 3 * 4;
    if (encoder.doPadding) {
      if (input.length % 3 > 0) {
        output_len += 4;
      }
    } else {
      switch (input.length % 3) {
        case 1:
          output_len += 2;
          break;
        case 2:
          output_len += 3;
        default:
          break;
      }
    }

    if (encoder.doNewline && input.length > 0) {
      // One line end per 57 input bytes, each 1 byte or 2 with CR, so 100 bytes make 2 lines.
      int lines = (input.length - 1) / 57 + 1;
      int output_lineEnd = !encoder.doCr ? 1 : 2;
      output_len += lines * output_lineEnd;
    }

    encoder.output = new byte[output_len];
    encoder.process(input, 0, input.length, true);
    assert encoder.outputLength == output_len;
    return encoder.output;
  }
}
