/*
 * Stand-in for the repackaged CSV library, which no registry serves. It holds only what
 * CSVPrinter needs: the delimiter and the quote character.
 */
package za.org.apache.commons.csv;

public class CSVStrategy
{
    /**
     * Comma as delimiter, double quote as quote character.
     */
    public static final CSVStrategy DEFAULT_STRATEGY = new CSVStrategy(',', '"');

    private final char delimiter;
    private final char encapsulator;

    public CSVStrategy(char delimiter, char encapsulator)
    {
        this.delimiter = delimiter;
        this.encapsulator = encapsulator;
    }

    public char getDelimiter()
    {
        return delimiter;
    }

    public char getEncapsulator()
    {
        return encapsulator;
    }
}
