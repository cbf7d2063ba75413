package com.zoho.fileparser.exception;

/**
 * The reasons a file parser fails, carried by ZFileParserException.
 */
public enum ZFileParserErrorCodes
{
    OUTPUT_CSV_NOT_SET,
    PDF_PARSER_FAILED,
    INVALID_PDF_FILE
}
