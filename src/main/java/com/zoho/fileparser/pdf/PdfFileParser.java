/*
 * Holds the settings and shared state for turning one group of PDF tables into CSV, and hands its
 * work to PdfFileParserUtil, which reads and writes these protected fields directly. The
 * constructor only checks the path. The document is loaded lazily on the first call that needs
 * tables, and the grouped tables are cached after that, so setters that shape extraction must be
 * called before then. Callers pick a zero-based group with setTableNumber, then call convertToCSV
 * (after setCsvFilePath) or getPreviewTablesAsString, and finally closeWriter and
 * closePDFDocument.
 */
package com.zoho.fileparser.pdf;

import com.zoho.fileparser.FileParser;

import java.io.Writer;
import java.util.List;
import java.util.logging.Logger;

import org.apache.pdfbox.pdmodel.PDDocument;

import za.org.apache.commons.csv.CSVPrinter;
import za.org.apache.commons.csv.CSVStrategy;

public class PdfFileParser implements FileParser
{
	private static final Logger LOGGER = Logger.getLogger(PdfFileParser.class.getName());

	/**
	 * Stays null until first use, then is loaded once and reused.
	 */
	protected PDDocument pdfDocument = null;

	/**
	 * Main-memory budget in bytes for PDFBox's mixed memory mode, used only when loadPdfTempPath
	 * is set; data beyond it goes to temporary files.
	 */
	protected long loadPdfFileSize = 10485760L; //10mb
	protected String loadPdfTempPath = null;

	protected final String sourcePDFFilePath;
	protected String csvFilePath;
	/**
	 * The writer is flushed whenever the count of written data rows is a multiple of this.
	 */
	protected final int rowsToFlush = 50;
	/**
	 * Maximum number of data rows to write; -1 means no limit, and the header row is not counted.
	 */
	protected long rowsToProcess = -1;

	protected Writer outputWriter;
	protected CSVPrinter csvPrinter;

	protected CSVStrategy csvStrategy = CSVStrategy.DEFAULT_STRATEGY;

	/**
	 * Cap on the UTF-8 bytes of cell text written, 100 MB by default.
	 */
	protected long maxFileSize = 100 * 1024 * 1024L;

	protected int pagesToProcess = 10000;
	protected int tablesToProcess = 1000;
	/**
	 * Zero-based index into the grouped tables; the default of -1 makes conversion and preview
	 * fail until it is set.
	 */
	protected int tableNumber = -1;

	protected boolean includeEmptyForHeader = false;
	protected boolean includeEmptyForData = false;

	protected List<ZPdfGroupedTableInfo> groupedTables = null;

	public PdfFileParser(String sourcePDFFilePath) throws Exception
	{
		PdfFileParserUtil.validateFile(sourcePDFFilePath);

		this.sourcePDFFilePath = sourcePDFFilePath;
	}

	public void setLoadPdfTempPath(String loadPdfTempPath) {
		this.loadPdfTempPath = loadPdfTempPath;
	}

	public void setLoadPdfFileSize(long loadPdfFileSize) {
		this.loadPdfFileSize = loadPdfFileSize;
	}

	public void setCsvFilePath(String csvFilePath){
		this.csvFilePath = csvFilePath;
	}

	public void setTableNumber(int tableNumber) {
		this.tableNumber = tableNumber;
	}

	public void setIncludeEmptyForHeader(boolean includeEmptyForHeader) {
		this.includeEmptyForHeader = includeEmptyForHeader;
	}

	public void setIncludeEmptyForData(boolean includeEmptyForData) {
		this.includeEmptyForData = includeEmptyForData;
	}

	public void setRowsToProcess(long rowsToProcess) {
		this.rowsToProcess = rowsToProcess;
	}

	public void setCsvStrategy(CSVStrategy csvStrategy){
		this.csvStrategy = csvStrategy;
	}

	public void setMaxFileSize(long maxFileSize){
		this.maxFileSize = maxFileSize;
	}

	public void setPagesToProcess(int pagesToProcess){
		this.pagesToProcess = pagesToProcess;
	}

	public void setTablesToProcess(int tablesToProcess){
		this.tablesToProcess = tablesToProcess;
	}

	@Override
	public void convertToCSV() throws Exception
	{
		PdfFileParserUtil.writePDFTableAsCSV(this);
	}

	@Override
	public void convertToJSON()
	{

	}

	public List<String> getTableNames(String tableNameVal, String pageNameVal) throws Exception
	{
		return PdfFileParserUtil.getTableNames(this, tableNameVal, pageNameVal);
	}

	public String getPreviewTablesAsString() throws Exception
	{
		return PdfFileParserUtil.getPreviewTablesAsString(this);
	}

	public void closePDFDocument()
	{
		PdfFileParserUtil.closePDFDocument(this);
	}

	public void closeWriter()
	{
		PdfFileParserUtil.closeWriter(this);
	}
}
