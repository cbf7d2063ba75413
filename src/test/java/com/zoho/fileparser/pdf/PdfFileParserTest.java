/*
 * Tests PdfFileParser against a three-page PDF that TablePdf draws into a JUnit temporary folder
 * before each test; the parser's writer and document are closed after each test. The tests expect
 * consecutive pages whose tables share a first row to form one numbered table, and that table to
 * be written as CSV with its header once. The parser must be given a table number, and for file
 * output a CSV path, before converting. Other setters cap pages, tables or rows, keep empty cells,
 * or change the separator.
 */
package com.zoho.fileparser.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zoho.fileparser.exception.ZFileParserErrorCodes;
import com.zoho.fileparser.exception.ZFileParserException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import za.org.apache.commons.csv.CSVStrategy;

public class PdfFileParserTest
{
    /**
     * Page 2's repeated header is dropped, lines end in CRLF, and "Paris, FR" is quoted because it
     * holds the comma delimiter.
     */
    private static final String FIRST_GROUP_CSV = "Name,City\r\nAnn,\"Paris, FR\"\r\nBob,Rome\r\nCid,Oslo\r\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String pdfPath;
    private PdfFileParser parser;

    /**
     * Pages 1 and 2 hold tables with the same first row, page 3 a table with another.
     */
    @Before
    public void drawPdf() throws Exception
    {
        // Pages 1 and 2 share the first row {"Name", "City"}, so they are expected to form one
        // group; page 3 starts another.
        pdfPath = TablePdf.write(folder.newFile("tables.pdf"),
                new String[][] {{"Name", "City"}, {"Ann", "Paris, FR"}},
                new String[][] {{"Name", "City"}, {"Bob", "Rome"}, {"Cid", "Oslo"}},
                new String[][] {{"Item", "Qty"}, {"Pen", "2"}}).getPath();
        parser = new PdfFileParser(pdfPath);
    }

    @After
    public void close()
    {
        // Parsers built inside a test close their own documents; this closes only the shared one.
        parser.closeWriter();
        parser.closePDFDocument();
    }

    private static void assertFails(ZFileParserErrorCodes code, ThrowingRunnable call)
    {
        ZFileParserException e = assertThrows(ZFileParserException.class, call);
        // A prefix match is enough because ZFileParserException messages begin with the code name,
        // with any detail after a colon.
        assertTrue(e.getMessage(), e.getMessage().startsWith(code.name()));
    }

    private String convertToFile() throws Exception
    {
        File csv = new File(folder.getRoot(), "out.csv");
        parser.setCsvFilePath(csv.getPath());
        parser.convertToCSV();
        // The file is read back as UTF-8 only after the writer is closed.
        parser.closeWriter();
        return new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void opensOnlyPdfPaths() throws Exception
    {
        // The extension is matched regardless of case, and no file is needed at this path for
        // construction to succeed.
        new PdfFileParser(new File(folder.getRoot(), "SCAN.PDF").getPath());
        assertFails(ZFileParserErrorCodes.INVALID_PDF_FILE, () -> new PdfFileParser("notes.txt"));
        // The extension comes from the last path element, "notes", which has none, so the ".pdf"
        // folder name does not count.
        assertFails(ZFileParserErrorCodes.INVALID_PDF_FILE, () -> new PdfFileParser("dir.pdf/notes"));
    }

    @Test
    public void namesTablesGroupedOverConsecutivePages() throws Exception
    {
        assertEquals(Arrays.asList("Table 1 (Page 1 - 2)", "Table 2 (Page 3)"), parser.getTableNames("Table", "Page"));
    }

    @Test
    public void convertsGroupToCsvFileWithHeaderOnce() throws Exception
    {
        parser.setTableNumber(0);
        assertEquals(FIRST_GROUP_CSV, convertToFile());
    }

    @Test
    public void previewGivesSameCsvText() throws Exception
    {
        parser.setTableNumber(0);
        assertEquals(FIRST_GROUP_CSV, parser.getPreviewTablesAsString());
    }

    @Test
    public void loadsThroughTempFolder() throws Exception
    {
        parser.setLoadPdfTempPath(folder.newFolder("pdfbox").getPath());
        // The listed names must be the same as with the default load.
        parser.setLoadPdfFileSize(1024);
        assertEquals(Arrays.asList("Table 1 (Page 1 - 2)", "Table 2 (Page 3)"), parser.getTableNames("Table", "Page"));
    }

    @Test
    public void rowsToProcessCountsDataRowsAcrossGroup() throws Exception
    {
        parser.setTableNumber(0);
        // Only data rows are counted: 0 leaves the header alone, and 2 takes Ann from page 1 and
        // Bob from page 2, leaving out Cid.
        parser.setRowsToProcess(0);
        assertEquals("Name,City\r\n", parser.getPreviewTablesAsString());
        parser.setRowsToProcess(2);
        assertEquals("Name,City\r\nAnn,\"Paris, FR\"\r\nBob,Rome\r\n", parser.getPreviewTablesAsString());
    }

    @Test
    public void emptyCellsAreDroppedUnlessIncluded() throws Exception
    {
        // The middle column is empty in both rows; each include flag keeps the empty cell only in
        // its own kind of row.
        String path = TablePdf.write(folder.newFile("empty.pdf"), new String[][] {{"Key", "", "Val"}, {"a", "", "c"}}).getPath();

        PdfFileParser dropBoth = new PdfFileParser(path);
        dropBoth.setTableNumber(0);
        assertEquals("Key,Val\r\na,c\r\n", dropBoth.getPreviewTablesAsString());
        dropBoth.closePDFDocument();

        PdfFileParser keepData = new PdfFileParser(path);
        keepData.setTableNumber(0);
        keepData.setIncludeEmptyForData(true);
        assertEquals("Key,Val\r\na,,c\r\n", keepData.getPreviewTablesAsString());
        keepData.closePDFDocument();

        PdfFileParser keepHeader = new PdfFileParser(path);
        keepHeader.setTableNumber(0);
        keepHeader.setIncludeEmptyForHeader(true);
        assertEquals("Key,,Val\r\na,c\r\n", keepHeader.getPreviewTablesAsString());
        keepHeader.closePDFDocument();
    }

    @Test
    public void outputPastMaxFileSizeFails()
    {
        parser.setTableNumber(0);
        // The header line "Name,City\r\n" alone is 11 bytes, already over a limit of 10.
        parser.setMaxFileSize(10);
        assertFails(ZFileParserErrorCodes.PDF_PARSER_FAILED, parser::getPreviewTablesAsString);
    }

    @Test
    public void badTableNumberOrMissingCsvPathFails()
    {
        File csv = new File(folder.getRoot(), "out.csv");
        parser.setCsvFilePath(csv.getPath());
        // No table number has been set yet, so both calls fail.
        assertFails(ZFileParserErrorCodes.PDF_PARSER_FAILED, parser::convertToCSV);
        assertFails(ZFileParserErrorCodes.PDF_PARSER_FAILED, parser::getPreviewTablesAsString);
        // Only tables 0 and 1 exist, and the failed call must not create the CSV file.
        parser.setTableNumber(2);
        assertFails(ZFileParserErrorCodes.PDF_PARSER_FAILED, parser::convertToCSV);
        assertFalse(csv.exists());

        parser.setTableNumber(0);
        parser.setCsvFilePath(null);
        assertFails(ZFileParserErrorCodes.PDF_PARSER_FAILED, parser::convertToCSV);
    }

    @Test
    public void pageAndTableLimitsCapListedTables() throws Exception
    {
        parser.setPagesToProcess(1);
        assertEquals(Arrays.asList("Table 1 (Page 1)"), parser.getTableNames("Table", "Page"));

        PdfFileParser twoTables = new PdfFileParser(pdfPath);
        // Pages 1 and 2 hold two tables that make up the first group, so a cap of 2 stops before
        // page 3's table.
        twoTables.setTablesToProcess(2);
        assertEquals(Arrays.asList("Table 1 (Page 1 - 2)"), twoTables.getTableNames("Table", "Page"));
        twoTables.closePDFDocument();
    }

    @Test
    public void csvStrategySetsSeparator() throws Exception
    {
        parser.setTableNumber(1);
        // The separator becomes a semicolon, while quoting still uses the double quote.
        parser.setCsvStrategy(new CSVStrategy(';', '"'));
        assertEquals("Item;Qty\r\nPen;2\r\n", parser.getPreviewTablesAsString());
    }
}
