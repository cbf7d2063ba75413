/*
 * Does the extraction and writing for PdfFileParser, working directly on its fields. Tables are
 * found page by page with Tabula's spreadsheet extraction algorithm on a PDFBox document.
 * Consecutive tables whose first rows match are then merged into groups, which are cached on the
 * parser. One group is written as CSV, either to the configured file or to a string for preview,
 * with the repeated header of each later table dropped and row and size limits applied. Most
 * failures are logged and rethrown wrapped as PDF_PARSER_FAILED, while the close helpers only log.
 */
package com.zoho.fileparser.pdf;

import com.zoho.fileparser.FileParser;
import com.zoho.fileparser.exception.ZFileParserErrorCodes;
import com.zoho.fileparser.exception.ZFileParserException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;

import technology.tabula.ObjectExtractor;
import technology.tabula.Page;
import technology.tabula.RectangularTextContainer;
import technology.tabula.Table;
import technology.tabula.extractors.SpreadsheetExtractionAlgorithm;

import za.org.apache.commons.csv.CSVPrinter;

public class PdfFileParserUtil
{
    private static final Logger LOGGER = Logger.getLogger(PdfFileParserUtil.class.getName());

    /**
     * Loads the source file into the parser only once; later calls return at once because the
     * document field is already set.
     */
    private static void loadPdfFile(PdfFileParser pdfFileParser) throws Exception
    {
        if(pdfFileParser.pdfDocument != null)
        {
            return;
        }

        try
        {
            // With a temp directory, PDFBox keeps up to loadPdfFileSize bytes in main memory and
            // spills the rest to temporary files there; without one, the default load is used.
            if(pdfFileParser.loadPdfTempPath != null)
            {
                pdfFileParser.pdfDocument = PDDocument.load(new File(pdfFileParser.sourcePDFFilePath), MemoryUsageSetting.setupMixed(pdfFileParser.loadPdfFileSize).setTempDir(new File(pdfFileParser.loadPdfTempPath)));
            }
            else
            {
                pdfFileParser.pdfDocument = PDDocument.load(new File(pdfFileParser.sourcePDFFilePath));
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Exception in loading pdf file");

            // Rethrown unchanged here; fetchPDFTablesObject wraps it.
            throw e;
        }
    }

    /**
     * Opens the CSV output file with FileWriter, replacing any existing content and using the
     * default character set.
     */
    private static void setCSVWriter(PdfFileParser pdfFileParser) throws Exception
    {
        try
        {
            if(pdfFileParser.csvFilePath == null)
            {
                // This error is caught just below, so callers see it wrapped as PDF_PARSER_FAILED
                // with it as the cause.
                throw new ZFileParserException(ZFileParserErrorCodes.OUTPUT_CSV_NOT_SET);
            }

            pdfFileParser.outputWriter = new FileWriter(pdfFileParser.csvFilePath);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Exception in initializing pdf writer");

            throw new ZFileParserException(ZFileParserErrorCodes.PDF_PARSER_FAILED, null, e, e.getMessage());
        }
    }

    /**
     * Builds the grouping key from the first row: each cell's text followed by '|', so cells
     * 'Name' and 'Age' give 'Name|Age|'. A table with no rows gives an empty key.
     */
    private static String getHeaderKey(Table table, boolean includeEmpty)
    {
        try
        {
            List<List<RectangularTextContainer>> rows = table.getRows();

            if (rows == null || rows.isEmpty()) return "";

            // Use the first row as header
            List<RectangularTextContainer> firstRow = rows.get(0);

            // Create a key by joining all header cells
            StringBuilder key = new StringBuilder();
            for (RectangularTextContainer cell : firstRow)
            {
                String text = cell.getText();
                if (includeEmpty || ! text.isEmpty())
                {
                    key.append(text);
                }
                key.append("|"); // separator
            }

            return key.toString();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Exception in generating header key for grouping tables");

            throw new ZFileParserException(ZFileParserErrorCodes.PDF_PARSER_FAILED, null, e, e.getMessage());
        }
    }

    /**
     * Splits the extracted tables into runs of neighbours that share a header key. The result is
     * cached on the parser, so header and page settings changed after the first call have no
     * effect.
     */
    private static List<ZPdfGroupedTableInfo> groupConsecutiveTables(PdfFileParser pdfFileParser) throws Exception
    {
        try
        {
            if(pdfFileParser.groupedTables != null)
            {
                return pdfFileParser.groupedTables;
            }

            List<ZPdfTableInfo> pdfTables = fetchPDFTablesObject(pdfFileParser);

            List<ZPdfGroupedTableInfo> groupedTables = new ArrayList<>();

            if(pdfTables == null || pdfTables.isEmpty())
            {
                return groupedTables;
            }

            ZPdfGroupedTableInfo currentGroup = new ZPdfGroupedTableInfo();
            currentGroup.addTableInfo(pdfTables.get(0));

            String currentKey = getHeaderKey(pdfTables.get(0).getTable(), pdfFileParser.includeEmptyForHeader);

            for (int i = 1; i < pdfTables.size(); i++)
            {
                ZPdfTableInfo tableInfo = pdfTables.get(i);

                String key = getHeaderKey(tableInfo.getTable(), pdfFileParser.includeEmptyForHeader);
                // An empty key never joins a group, so a table without rows always starts its own.
                // Keys A, A, B, A give three groups, [A, A], [B] and [A], because only consecutive
                // matches merge.
                if (key.equals(currentKey) && !key.isEmpty())
                {
                    // Same group - add to current group
                    currentGroup.addTableInfo(tableInfo);
                }
                else
                {
                    // New group - save current and start new one
                    groupedTables.add(currentGroup);
                    currentGroup = new ZPdfGroupedTableInfo();
                    currentGroup.addTableInfo(tableInfo);
                    currentKey = key;
                }
            }

            // Add the last group
            groupedTables.add(currentGroup);

            pdfFileParser.groupedTables = groupedTables;

            return groupedTables;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Exception in loading pdf file for grouping tables");

            throw new ZFileParserException(ZFileParserErrorCodes.PDF_PARSER_FAILED, null, e, e.getMessage());
        }
    }

    /**
     * Labels each group with a one-based number and its page range, e.g. 'Table 2 (Page 3 - 5)'
     * for table name 'Table' and page name 'Page'. The number is one more than the zero-based
     * index that setTableNumber expects.
     */
    protected static List<String> getTableNames(PdfFileParser pdfFileParser, String tableNameValue, String pageNameVal) throws Exception
    {
        try
        {
            List<String> tablesList = new ArrayList<>();

            List<ZPdfGroupedTableInfo> tables = groupConsecutiveTables(pdfFileParser);

            for(int i = 0; i < tables.size(); i ++)
            {
                ZPdfGroupedTableInfo groupInfo = tables.get(i);

                tablesList.add(tableNameValue + " " + (i + 1) + " (" + groupInfo.getPageRangeString(pageNameVal) + ")");
            }

            return tablesList;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Exception in fetching pdf file table name");

            throw new ZFileParserException(ZFileParserErrorCodes.PDF_PARSER_FAILED, null, e, e.getMessage());
        }
    }

    /**
     * Walks pages from 1 up to the smaller of pagesToProcess and the page count, collecting every
     * table with its page number.
     */
    private static List<ZPdfTableInfo> fetchPDFTablesObject(PdfFileParser pdfFileParser) throws Exception
    {
        try
        {
            loadPdfFile(pdfFileParser);

            ObjectExtractor extractor = new ObjectExtractor(pdfFileParser.pdfDocument);
            List<ZPdfTableInfo> tablesList = new ArrayList<>();
            SpreadsheetExtractionAlgorithm tableExtractor = new SpreadsheetExtractionAlgorithm();

            for (int pageNum = 1; pageNum <= pdfFileParser.pagesToProcess && pageNum <= pdfFileParser.pdfDocument.getNumberOfPages(); pageNum++)
            {
                Page page = extractor.extract(pageNum);
                List<Table> pageTables = tableExtractor.extract(page);

                for (Table table : pageTables)
                {
                    tablesList.add(new ZPdfTableInfo(table, pageNum));
                }

                // Checked only after a whole page, so the list can pass the limit: at 998 tables,
                // a page with 5 tables gives 1003.
                if (tablesList.size() >= pdfFileParser.tablesToProcess)
                {
                    break;
                }
            }

            return tablesList;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Exception in fetching pdf file tables object");

            throw new ZFileParserException(ZFileParserErrorCodes.PDF_PARSER_FAILED, null, e, e.getMessage());
        }
    }

    /**
     * Writes the selected group to the CSV file; tableNumber must be a valid zero-based group
     * index, or this fails before any file is opened.
     */
    protected static void writePDFTableAsCSV(PdfFileParser pdfFileParser) throws Exception
    {
        List<ZPdfGroupedTableInfo> tables = groupConsecutiveTables(pdfFileParser);
        if (pdfFileParser.tableNumber < 0 || pdfFileParser.tableNumber >= tables.size())
        {
            LOGGER.log(Level.INFO, "Invalid table number provided");
            throw new ZFileParserException(ZFileParserErrorCodes.PDF_PARSER_FAILED);
        }

        if (!tables.isEmpty())
        {
            setCSVWriter(pdfFileParser);
            writePDFTableAsCSV(pdfFileParser, tables.get(pdfFileParser.tableNumber).getTables());
        }
    }

    /**
     * Streams the rows of a group's tables through a new CSV printer on the parser's current
     * writer.
     */
    private static void writePDFTableAsCSV(PdfFileParser pdfFileParser, List<Table> tables) throws Exception
    {
        long bytesWritten = 0;

        long rowsToWrite = pdfFileParser.rowsToProcess;
        int writtenRowCount = 0;

        try
        {
            pdfFileParser.csvPrinter = new CSVPrinter(pdfFileParser.outputWriter);
            pdfFileParser.csvPrinter.setStrategy(pdfFileParser.csvStrategy);

            boolean isFirstTableInGroup = true;

            for (Table table : tables)
            {
                boolean isHeaderRow = true;

                for (List<RectangularTextContainer> row : table.getRows())
                {
                    // Later tables in a group repeat the header, so their first row is skipped
                    // without being printed or counted.
                    if (isHeaderRow && ! isFirstTableInGroup)
                    {
                        isHeaderRow = false;
                        continue;
                    }

                    for (int i = 0; i < row.size(); i++)
                    {
                        String cellData = row.get(i).getText();

                        // Empty cells are dropped unless the matching include flag is set; a
                        // dropped cell shifts the later cells of that row one column left.
                        boolean canIncludeCellData = isHeaderRow ? pdfFileParser.includeEmptyForHeader || ! cellData.isEmpty() : pdfFileParser.includeEmptyForData || ! cellData.isEmpty();
                        if(canIncludeCellData)
                        {
                            pdfFileParser.csvPrinter.print(cellData);

                            // Only the bytes of cell text count toward the limit; separators,
                            // quotes and line breaks do not.
                            bytesWritten += cellData.getBytes(StandardCharsets.UTF_8).length;
                        }
                    }

                    pdfFileParser.csvPrinter.println();

                    // Checked after the row is printed, so the row that crosses the limit is
                    // already in the output when this fails.
                    if(bytesWritten >= pdfFileParser.maxFileSize)
                    {
                        throw new IOException("File size exceeded the limit.");
                    }

                    // Only the first table's header row is written without being counted, so with
                    // rowsToProcess 2 the output holds the header plus two data rows.
                    if(! isHeaderRow)
                    {
                        writtenRowCount ++;
                        rowsToWrite --;
                    }

                    isHeaderRow = false;

                    // This is also true right after the header, while the count is still 0, so the
                    // header is flushed at once.
                    if (writtenRowCount % pdfFileParser.rowsToFlush == 0)
                    {
                        pdfFileParser.outputWriter.flush();
                    }

                    // A value of -1 means no row limit; otherwise writing stops as soon as the
                    // budget reaches zero.
                    if(rowsToWrite <= 0 && pdfFileParser.rowsToProcess != -1)
                    {
                        pdfFileParser.outputWriter.flush();
                        break;
                    }
                }

                isFirstTableInGroup = false;

                // Carries the row-limit stop out of the table loop as well.
                if(rowsToWrite <= 0 && pdfFileParser.rowsToProcess != -1)
                {
                    break;
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Exception in writing table records in csv");

            throw new ZFileParserException(ZFileParserErrorCodes.PDF_PARSER_FAILED, null, e, e.getMessage());
        }
        finally
        {
            // Runs even on failure, so rows already printed reach the writer's target.
            pdfFileParser.outputWriter.flush();
        }
    }

    /**
     * Writes the selected group as CSV text into memory and returns it, with the same row and size
     * limits as file output. The parser's writer field is left pointing at this string buffer.
     */
    protected static String getPreviewTablesAsString(PdfFileParser pdfFileParser) throws Exception
    {
        StringWriter strResp = new StringWriter();

        List<ZPdfGroupedTableInfo> tables = groupConsecutiveTables(pdfFileParser);
        if (pdfFileParser.tableNumber < 0 || pdfFileParser.tableNumber >= tables.size())
        {
            LOGGER.log(Level.INFO, "Invalid table number provided");
            throw new ZFileParserException(ZFileParserErrorCodes.PDF_PARSER_FAILED);
        }

        if (!tables.isEmpty())
        {
            pdfFileParser.outputWriter = strResp;
            writePDFTableAsCSV(pdfFileParser, tables.get(pdfFileParser.tableNumber).getTables());
        }

        return strResp.toString();
    }

    /**
     * Closing failures are logged and not rethrown, and the field is not cleared.
     */
    protected static void closePDFDocument(PdfFileParser pdfFileParser)
    {
        try
        {
            if(pdfFileParser.pdfDocument != null)
            {
                pdfFileParser.pdfDocument.close();
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Exception in closing the pdf file");
        }
    }

    protected static void closeWriter(PdfFileParser pdfFileParser)
    {
        try
        {
            if(pdfFileParser.outputWriter != null)
            {
                pdfFileParser.outputWriter.close();
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Exception in closing the writers");
        }
    }

    /**
     * Rejects the path unless the type string that FileParser derives from it equals 'pdf',
     * ignoring case.
     */
    protected static void validateFile(String sourcePDFFilePath) throws Exception
    {
        String fileExt = FileParser.getMIMEFileTypeFromFilePath(sourcePDFFilePath);
        if(!fileExt.equalsIgnoreCase("pdf"))
        {
            throw new ZFileParserException(ZFileParserErrorCodes.INVALID_PDF_FILE);
        }
    }
}
