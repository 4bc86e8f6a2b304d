// Stand-in for the DangDang EPUB engine's BaseJniWarp (native code): opens an EPUB zip (container, OPF spine,
// NCX table of contents), keeps each spine file's text as paragraphs, lays chapters out in pages of
// fixed character cells by the IConfig handed to WrapClass, and draws, measures and hit-tests them.
package com.dangdang.reader.dread.jni;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dangdang.reader.dread.config.IConfig;
import com.dangdang.reader.dread.data.ParagraphText;
import com.dangdang.reader.dread.format.DangChapter;
import com.dangdang.reader.dread.format.DangNavPoint;
import com.dangdang.reader.dread.format.DangPageInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BaseJniWarp {
    public static class EPageIndex {
        public String filePath;
        public int bookType;
        public int pageIndexInChapter;
        public int startByte;

        @Override
        public String toString() {
            return "EPageIndex{" + filePath + ", type=" + bookType + ", page=" + pageIndexInChapter + "}";
        }
    }

    public static class ERect {
        public float left;
        public float top;
        public float right;
        public float bottom;
    }

    public static class EPoint {
        public float x;
        public float y;
    }

    /** Text of each spine file of the open book (paragraphs, each ending in '\n'). */
    private final Map<String, String> texts = new HashMap<>();

    /** Opens the book: fills its spine files and table of contents; 0 on success, -1 when it can't be read. */
    public synchronized int openFile(String path, int bookType, BookStructHandler handler) {
        texts.clear();
        try (ZipFile zip = new ZipFile(path)) {
            String opf = attr(read(zip, "META-INF/container.xml"), "full-path");
            String base = opf.contains("/") ? opf.substring(0, opf.lastIndexOf('/') + 1) : "";
            Document doc = xml(read(zip, opf));
            Map<String, String> hrefs = new HashMap<>();
            String ncx = null;
            for (Element item : elements(doc.getDocumentElement(), "item")) {
                hrefs.put(item.getAttribute("id"), base + item.getAttribute("href"));
                if (item.getAttribute("media-type").contains("ncx")) ncx = base + item.getAttribute("href");
            }
            for (Element ref : elements(doc.getDocumentElement(), "itemref")) {
                String file = hrefs.get(ref.getAttribute("idref"));
                texts.put(file, paragraphs(read(zip, file)));
                handler.getDangChapterList().add(new DangChapter(file, handler.getDangChapterList().size()));
            }
            if (ncx != null) {
                Element map = elements(xml(read(zip, ncx)).getDocumentElement(), "navMap").get(0);
                addNavPoints(map, null, ncx.substring(0, ncx.lastIndexOf('/') + 1), handler.getNavPointList());
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private static void addNavPoints(Element parent, DangNavPoint up, String base, List<DangNavPoint> out) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!"navPoint".equals(n.getNodeName())) continue;
            Element e = (Element) n;
            DangNavPoint point = new DangNavPoint();
            point.labelText = elements(e, "text").get(0).getTextContent().trim();
            String src = base + elements(e, "content").get(0).getAttribute("src");
            point.fullSrc = src.contains("#") ? src.substring(0, src.indexOf('#')) : src;
            point.anchor = src.contains("#") ? src.substring(src.indexOf('#') + 1) : "";
            point.parent = up;
            point.subPoints = new ArrayList<>();
            addNavPoints(e, point, base, point.subPoints);
            out.add(point);
        }
    }

    /** Lays the chapter out and fills its pages; 0 on success, -1 for a chapter the open book lacks. */
    public int getChapterInfo(EPageIndex index, ChaterInfoHandler handler) {
        List<int[]> pages = pages(index);
        if (pages == null) return -1;
        for (int[] page : pages) {
            handler.getDangPageInfos().add(new DangPageInfo(page[0], page[1]));
        }
        return 0;
    }

    public int getPageCount(EPageIndex index) {
        List<int[]> pages = pages(index);
        return pages == null ? -1 : pages.size();
    }

    /** The text from charIndex to the end of its paragraph (forward) or from the paragraph's start to charIndex. */
    public void getParagraphText(EPageIndex index, int charIndex, boolean forward, ParagraphTextHandler handler) {
        String text = texts.get(index.filePath);
        if (text == null || charIndex < 0 || charIndex >= text.length()) return;
        int start = text.lastIndexOf('\n', charIndex - 1) + 1;
        int end = text.indexOf('\n', charIndex);
        if (forward) start = charIndex;
        else end = charIndex;
        handler.setParagraphText(new ParagraphText(text.substring(start, end + 1), start, end));
    }

    /** The text of chars start..end (both included). */
    public String getRangeText(EPageIndex index, int start, int end) {
        String text = texts.get(index.filePath);
        if (text == null || start < 0 || start > end) return "";
        return text.substring(start, Math.min(end + 1, text.length()));
    }

    /** Draws the page that holds index.startByte; 0 when drawn. */
    public int drawPage(EPageIndex index, Bitmap bitmap) {
        Layout l = layout(index);
        int[] page = l == null ? null : l.pageAt(index.startByte);
        if (page == null) return -1;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(l.cell);
        paint.setColor(l.config.getFontColor());
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < l.text.length(); i++) {
            float[] cell = l.cells.get(i);
            if (i >= page[0] && i <= page[1] && cell != null) {
                canvas.drawText(l.text, i, i + 1, cell[0], cell[1] + l.cell, paint);
            }
        }
        return 0;
    }

    /** The cells of chars start..end on the page of index.startByte. */
    public ERect[] getSelectionRects(EPageIndex index, int start, int end) {
        Layout l = layout(index);
        int[] page = l == null ? null : l.pageAt(index.startByte);
        List<ERect> rects = new ArrayList<>();
        for (int i = Math.max(start, page == null ? end + 1 : page[0]); page != null && i <= Math.min(end, page[1]); i++) {
            float[] cell = l.cells.get(i);
            if (cell == null) continue;
            ERect r = new ERect();
            r.left = cell[0];
            r.top = cell[1];
            r.right = cell[0] + l.cell;
            r.bottom = cell[1] + l.cell;
            rects.add(r);
        }
        return rects.toArray(new ERect[0]);
    }

    /** The char drawn at the point on the page of index.startByte, or -1. */
    public int charAt(EPageIndex index, EPoint point) {
        Layout l = layout(index);
        int[] page = l == null ? null : l.pageAt(index.startByte);
        for (int i = page == null ? 0 : page[0]; page != null && i <= page[1]; i++) {
            float[] cell = l.cells.get(i);
            if (cell != null && point.x >= cell[0] && point.x < cell[0] + l.cell && point.y >= cell[1] && point.y < cell[1] + l.line) {
                return i;
            }
        }
        return -1;
    }

    private List<int[]> pages(EPageIndex index) {
        Layout l = layout(index);
        return l == null ? null : l.pages;
    }

    private Layout layout(EPageIndex index) {
        String text = texts.get(index.filePath);
        IConfig config = WrapClass.getInstance(null).getConfig();
        return text == null || config == null ? null : new Layout(text, config);
    }

    /** Each char in a square cell of the font size; a paragraph starts on a new line, indented two cells. */
    private static class Layout {
        final String text;
        final IConfig config;
        final float cell;
        final float line;
        final Map<Integer, float[]> cells = new HashMap<>();
        final List<int[]> pages = new ArrayList<>();

        Layout(String text, IConfig config) {
            this.text = text;
            this.config = config;
            int columns = Math.max(1, config.getLineWordNum());
            cell = (config.getScreenWidth() - 2 * config.getMarginLeft()) / columns;
            line = cell * (1 + config.getPageFactor() / 2);
            int rows = Math.max(1, (int) ((config.getScreenHeight() - config.getMarginTop() - config.getMarginBottom()) / line));
            int row = 0;
            int column = 2;
            int pageStart = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    row++;
                    column = 2;
                } else {
                    if (column == columns) {
                        row++;
                        column = 0;
                    }
                    if (row == rows) {
                        pages.add(new int[]{pageStart, i - 1});
                        pageStart = i;
                        row = 0;
                    }
                    cells.put(i, new float[]{config.getMarginLeft() + column * cell, config.getMarginTop() + row * line});
                    column++;
                }
            }
            pages.add(new int[]{pageStart, Math.max(pageStart, text.length() - 1)});
        }

        int[] pageAt(int charIndex) {
            for (int[] page : pages) {
                if (charIndex >= page[0] && charIndex <= page[1]) return page;
            }
            return null;
        }
    }

    private static final Pattern BLOCK_END = Pattern.compile("(?i)<br[^>]*>|</(p|div|h[1-6]|li|tr|blockquote)>");

    /** The body's text, one paragraph per block element, each ending in '\n'. */
    private static String paragraphs(String xhtml) {
        Matcher body = Pattern.compile("(?is)<body[^>]*>(.*)</body>").matcher(xhtml);
        String text = BLOCK_END.matcher((body.find() ? body.group(1) : xhtml).replaceAll("\\s+", " ")).replaceAll("\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
        StringBuilder out = new StringBuilder();
        for (String p : text.split("\n")) {
            if (!p.trim().isEmpty()) out.append(p.trim()).append('\n');
        }
        return out.toString();
    }

    private static String attr(String xml, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static Document xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(text.replaceAll("(?s)<!DOCTYPE[^>]*>", "").getBytes(StandardCharsets.UTF_8)));
    }

    private static List<Element> elements(Element root, String name) {
        List<Element> out = new ArrayList<>();
        org.w3c.dom.NodeList list = root.getElementsByTagName("*");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if (name.equals(e.getLocalName() != null ? e.getLocalName() : e.getTagName().replaceFirst(".*:", ""))) out.add(e);
        }
        return out;
    }

    private static String read(ZipFile zip, String name) throws Exception {
        try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
