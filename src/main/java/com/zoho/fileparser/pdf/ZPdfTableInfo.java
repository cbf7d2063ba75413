/*
 * Pairs an extracted Tabula table with the one-based page number it was found on, so grouping can
 * later compute page ranges.
 */
package com.zoho.fileparser.pdf;

import technology.tabula.Table;

public class ZPdfTableInfo
{
    private final Table table;
    private final int pageNumber;

    public ZPdfTableInfo(Table table, int pageNumber)
    {
        this.table = table;
        this.pageNumber = pageNumber;
    }

    public Table getTable()
    {
        return table;
    }

    public int getPageNumber()
    {
        return pageNumber;
    }
}
