/*
 * Stand-in for the repackaged CSV library, which no registry serves. The writing is handed on to
 * org.apache.commons.csv, which quotes a value that holds the delimiter, the quote or a line break.
 */
package za.org.apache.commons.csv;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.csv.CSVFormat;

public class CSVPrinter
{
    private final Writer out;
    private org.apache.commons.csv.CSVPrinter printer;

    public CSVPrinter(Writer out) throws IOException
    {
        this.out = out;
        setStrategy(CSVStrategy.DEFAULT_STRATEGY);
    }

    /**
     * Takes effect for the values printed after it.
     */
    public void setStrategy(CSVStrategy strategy) throws IOException
    {
        CSVFormat format = CSVFormat.DEFAULT.builder()
                .setDelimiter(strategy.getDelimiter())
                .setQuote(strategy.getEncapsulator())
                .get();
        printer = new org.apache.commons.csv.CSVPrinter(out, format);
    }

    /**
     * Prints one value of the current line, after a delimiter unless it is the line's first.
     */
    public void print(String value) throws IOException
    {
        printer.print(value);
    }

    /**
     * Ends the current line.
     */
    public void println() throws IOException
    {
        printer.println();
    }
}
