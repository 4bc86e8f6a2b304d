/*
 * Plain container for home page content split into sections, each pairing one HomePageBean with
 * its list of display items.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.base.arch.ArchItem;

import java.util.ArrayList;
import java.util.List;

public class HomePageData {
    public List<HomePageSection> sections = new ArrayList<>();

    public static class HomePageSection {
        public HomePageBean bean;
        public List<ArchItem> items = new ArrayList<>();
    }
}
