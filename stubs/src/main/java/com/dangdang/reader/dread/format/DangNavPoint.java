// Stand-in for the DangDang EPUB engine's DangNavPoint: one entry of a book's table of contents.
package com.dangdang.reader.dread.format;

import java.util.List;

public class DangNavPoint {
    public String fullSrc;
    public String labelText;
    public String anchor;
    public DangNavPoint parent;
    public List<DangNavPoint> subPoints;
}
