package com.dorvenex.mobile.data.webservices;

import com.dorvenex.mobile.data.resources.Vetset;

import java.util.List;

/**
 * One page of a vetset search.
 */
public class Page {

    public List<Vetset> result;

    /**
     * The next page number; equal to this page's number on the last page.
     */
    public String next;
}
