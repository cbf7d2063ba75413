package com.zoho.fileparser.exception;

/**
 * Thrown by the file parsers. The message starts with the error code, followed by the detail
 * where one is given, for example "PDF_PARSER_FAILED: OUTPUT_CSV_NOT_SET".
 */
public class ZFileParserException extends RuntimeException
{
    public ZFileParserException(ZFileParserErrorCodes errorCode)
    {
        super(errorCode.name());
    }

    /**
     * messageArgs is not used by the message; the parsers pass null.
     */
    public ZFileParserException(ZFileParserErrorCodes errorCode, Object[] messageArgs, Throwable cause, String message)
    {
        super(message == null ? errorCode.name() : errorCode.name() + ": " + message, cause);
    }
}
