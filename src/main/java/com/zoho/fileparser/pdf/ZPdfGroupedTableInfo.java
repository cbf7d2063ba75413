/*
 * Collects consecutive tables that share a header and tracks the lowest and highest page they came
 * from, for labels such as 'Page 2 - 4'. Both pages start at -1 and are set by the first table
 * added.
 */
package com.zoho.fileparser.pdf;

import java.util.ArrayList;
import java.util.List;

import technology.tabula.Table;

public class ZPdfGroupedTableInfo
{
    private final List<Table> tables;
    private int startPage;
    private int endPage;

    public ZPdfGroupedTableInfo()
    {
        this.tables = new ArrayList<>();
        this.startPage = -1;
        this.endPage = -1;
    }

    public void addTableInfo(ZPdfTableInfo tableInfo)
    {
        tables.add(tableInfo.getTable());
        int pageNum = tableInfo.getPageNumber();

        // Update start page
        if (startPage == -1 || pageNum < startPage)
        {
            startPage = pageNum;
        }

        // Update end page
        if (endPage == -1 || pageNum > endPage)
        {
            endPage = pageNum;
        }
    }

    /**
     * Returns the live list in insertion order, not a copy.
     */
    public List<Table> getTables()
    {
        return tables;
    }

    public int getStartPage()
    {
        return startPage;
    }

    public int getEndPage()
    {
        return endPage;
    }

    /**
     * Gives 'Page 3' when the start and end pages match and 'Page 3 - 5' otherwise, with
     * pageNameVal in place of 'Page'.
     */
    public String getPageRangeString(String pageNameVal)
    {
        if (startPage == endPage)
        {
            return pageNameVal + " " + startPage;
        }
        else
        {
            return pageNameVal + " " + startPage + " - " + endPage;
        }
    }
}
