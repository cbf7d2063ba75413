package com.zoho.fileparser;

import java.io.File;

/**
 * A parser that converts one source file. The file's type is derived from its path.
 */
public interface FileParser
{
    void convertToCSV() throws Exception;

    void convertToJSON();

    /**
     * The type of the file at filePath, taken from the extension of its name: "pdf" for
     * "report.pdf", "PDF" for "SCAN.PDF", and "" when the name has no extension.
     */
    static String getMIMEFileTypeFromFilePath(String filePath)
    {
        String fileName = new File(filePath).getName();
        int extIndex = fileName.lastIndexOf('.');

        return extIndex == -1 ? "" : fileName.substring(extIndex + 1);
    }
}
