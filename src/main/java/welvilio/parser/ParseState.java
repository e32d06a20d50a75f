package welvilio.parser;

/**
 * Where a StreamParser stands in the current HTTP message. The states from HEADER_INCOMPLETE_0
 * on are those of a message known to be HTTP and not yet complete.
 */
public enum ParseState
{
  /** Nothing of this message read yet. */
  START,
  COMPLETE,
  NOT_HTTP,
  /** The first bytes read could still start an HTTP message. */
  HEADER_INCOMPLETE_WAITH,
  /** Reading the header of an HTTP message. */
  HEADER_INCOMPLETE_0,
  BODY_LENGTH,
  BODY_CHUNKED,
  /** A response body that ends with the connection. */
  BODY_TO_CLOSE
}
