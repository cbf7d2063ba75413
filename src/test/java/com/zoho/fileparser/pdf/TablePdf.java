/*
 * Builds the test PDFs: each String[][] becomes one new page with a ruled grid and Helvetica 10
 * text in its cells, and the document is saved to the given file, which is returned.
 */
package com.zoho.fileparser.pdf;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Draws a PDF with one ruled table on each page, the cells given row by row.
 */
class TablePdf
{
    /**
     * Sizes and positions are in PDF points; the grid's top-left corner is at (50, 700) and the
     * grid grows right and downward.
     */
    private static final float CELL_WIDTH = 120;
    private static final float CELL_HEIGHT = 20;
    private static final float LEFT = 50;
    private static final float TOP = 700;

    static File write(File file, String[][]... pageTables) throws IOException
    {
        try (PDDocument document = new PDDocument())
        {
            for (String[][] rows : pageTables)
            {
                PDPage page = new PDPage();
                document.addPage(page);

                try (PDPageContentStream content = new PDPageContentStream(document, page))
                {
                    // The column count comes from the first row, so every later row needs at least
                    // that many cells.
                    int columns = rows[0].length;
                    // Two rows give a bottom edge of 660; three columns give a right edge of 410.
                    float bottom = TOP - rows.length * CELL_HEIGHT;
                    float right = LEFT + columns * CELL_WIDTH;

                    // N rows need N + 1 horizontal lines, hence the inclusive bound.
                    for (int r = 0; r <= rows.length; r++)
                    {
                        content.moveTo(LEFT, TOP - r * CELL_HEIGHT);
                        content.lineTo(right, TOP - r * CELL_HEIGHT);
                    }
                    for (int c = 0; c <= columns; c++)
                    {
                        content.moveTo(LEFT + c * CELL_WIDTH, TOP);
                        content.lineTo(LEFT + c * CELL_WIDTH, bottom);
                    }
                    // A single stroke draws every line built up above.
                    content.stroke();

                    content.setFont(PDType1Font.HELVETICA, 10);
                    for (int r = 0; r < rows.length; r++)
                    {
                        for (int c = 0; c < columns; c++)
                        {
                            content.beginText();
                            // Text sits 5 points in from the cell's left edge and 6 above its
                            // lower line; row 0's baseline is at 686.
                            content.newLineAtOffset(LEFT + c * CELL_WIDTH + 5, TOP - (r + 1) * CELL_HEIGHT + 6);
                            content.showText(rows[r][c]);
                            content.endText();
                        }
                    }
                }
            }
            document.save(file);
        }
        return file;
    }
}
