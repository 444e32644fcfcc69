/*
 * Stand-in for a printer, which the machines here lack: a javax.print service whose jobs take the
 * SERVICE_FORMATTED Printable and Pageable documents (the ones SimpleDoc and PrinterJob hand over)
 * and render each page into a PNG file in the folder named by the system property
 * bioinfo.print.dir (default: the temp folder), saying on standard output where each page went.
 * The page is the document's own page format (Letter for a Printable), with the media size,
 * orientation and printable area of the print request where it names them.
 * The Launcher registers it for every tool, as the host machine would have its printers.
 */
package com.mathworks.host;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.AttributeSetUtilities;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrinterInfo;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class PngPrintService implements PrintService {

    private static final String NAME = "PNG file printer";
    /** Pixels per point of the page files (144 dpi). */
    private static final int SCALE = 2;
    private static final DocFlavor[] FLAVORS = {
        DocFlavor.SERVICE_FORMATTED.PRINTABLE, DocFlavor.SERVICE_FORMATTED.PAGEABLE };
    /** The job attributes the printer takes, by category; the first value is the default. */
    private static final Map<Class<?>, Attribute[]> VALUES = new LinkedHashMap<>();
    static {
        VALUES.put(Media.class, new Media[] { MediaSizeName.NA_LETTER, MediaSizeName.ISO_A4 });
        VALUES.put(OrientationRequested.class, new OrientationRequested[] {
            OrientationRequested.PORTRAIT, OrientationRequested.LANDSCAPE });
    }

    private final PrintServiceAttributeSet fAttributes = new HashPrintServiceAttributeSet();

    public PngPrintService() {
        fAttributes.add(new PrinterName(NAME, null));
        fAttributes.add(new PrinterInfo("pages as PNG files in " + folder(), null));
        fAttributes.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
    }

    private static File folder() {
        return new File(System.getProperty("bioinfo.print.dir", System.getProperty("java.io.tmpdir")));
    }

    public String getName() {
        return NAME;
    }

    public String toString() {
        return NAME;
    }

    public DocPrintJob createPrintJob() {
        return new Job();
    }

    public PrintServiceAttributeSet getAttributes() {
        return AttributeSetUtilities.unmodifiableView(fAttributes);
    }

    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        return category.cast(fAttributes.get(category));
    }

    public DocFlavor[] getSupportedDocFlavors() {
        return FLAVORS.clone();
    }

    public boolean isDocFlavorSupported(DocFlavor flavor) {
        return Arrays.asList(FLAVORS).contains(flavor);
    }

    public Class<?>[] getSupportedAttributeCategories() {
        return VALUES.keySet().toArray(new Class<?>[0]);
    }

    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return VALUES.containsKey(category);
    }

    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        Attribute[] values = VALUES.get(category);
        return values == null ? null : values[0];
    }

    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
            AttributeSet attributes) {
        Attribute[] values = VALUES.get(category);
        return values == null ? null : values.clone();
    }

    public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
        Attribute[] values = VALUES.get(attribute.getCategory());
        return values != null && Arrays.asList(values).contains(attribute);
    }

    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        AttributeSet unsupported = new HashAttributeSet();
        for (Attribute a : attributes == null ? new Attribute[0] : attributes.toArray())
            if (VALUES.containsKey(a.getCategory()) && !isAttributeValueSupported(a, flavor, attributes))
                unsupported.add(a);
        return unsupported.isEmpty() ? null : unsupported;
    }

    public ServiceUIFactory getServiceUIFactory() {
        return null;
    }

    /** The printer's own attributes never change, so there is nothing to tell a listener. */
    public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    /** The document's page format, with the request's media size, orientation and printable area. */
    private static PageFormat pageFormat(PageFormat docFormat, PrintRequestAttributeSet request) {
        PageFormat format = (PageFormat) docFormat.clone();
        Paper paper = format.getPaper();
        Attribute media = request.get(Media.class);
        MediaSize size = media instanceof MediaSizeName ? MediaSize.getMediaSizeForName((MediaSizeName) media) : null;
        if (size != null) {
            double w = size.getX(MediaSize.INCH) * 72, h = size.getY(MediaSize.INCH) * 72;
            paper.setSize(w, h);
            paper.setImageableArea(72, 72, w - 144, h - 144);
        }
        MediaPrintableArea area = (MediaPrintableArea) request.get(MediaPrintableArea.class);
        if (area != null) {
            float[] a = area.getPrintableArea(MediaPrintableArea.INCH);
            paper.setImageableArea(a[0] * 72, a[1] * 72, a[2] * 72, a[3] * 72);
        }
        format.setPaper(paper);
        Attribute orientation = request.get(OrientationRequested.class);
        if (orientation != null)
            format.setOrientation(orientation == OrientationRequested.LANDSCAPE ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        return format;
    }

    /** One print job: each page of the document, rendered in turn into its own PNG file. */
    private class Job implements DocPrintJob {

        public PrintService getPrintService() {
            return PngPrintService.this;
        }

        public PrintJobAttributeSet getAttributes() {
            return AttributeSetUtilities.unmodifiableView(new HashPrintJobAttributeSet());
        }

        /** Neither the tools nor the JDK's printer job listen to the job: it is done when print returns. */
        public void addPrintJobListener(PrintJobListener listener) {
        }

        public void removePrintJobListener(PrintJobListener listener) {
        }

        /** The job keeps no attributes that change, so there is nothing to tell a listener. */
        public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
        }

        public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
        }

        public void print(Doc doc, PrintRequestAttributeSet request) throws PrintException {
            if (!isDocFlavorSupported(doc.getDocFlavor()))
                throw new PrintException("not a flavor this printer takes: " + doc.getDocFlavor());
            if (request == null)
                request = new HashPrintRequestAttributeSet();
            try {
                Object data = doc.getPrintData();
                Pageable pageable = doc.getDocFlavor().equals(DocFlavor.SERVICE_FORMATTED.PAGEABLE) ? (Pageable) data : null;
                String job = "print-" + DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS").format(LocalDateTime.now());
                File dir = folder();
                dir.mkdirs();
                for (int i = 0; pageable == null || pageable.getNumberOfPages() == Pageable.UNKNOWN_NUMBER_OF_PAGES
                        || i < pageable.getNumberOfPages(); i++) {
                    PageFormat format = pageFormat(pageable == null ? new PageFormat() : pageable.getPageFormat(i), request);
                    Printable painter = pageable == null ? (Printable) data : pageable.getPrintable(i);
                    BufferedImage page = new BufferedImage((int) Math.ceil(format.getWidth() * SCALE),
                        (int) Math.ceil(format.getHeight() * SCALE), BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = page.createGraphics();
                    g.setColor(Color.WHITE);
                    g.fillRect(0, 0, page.getWidth(), page.getHeight());
                    g.scale(SCALE, SCALE);
                    g.clipRect((int) format.getImageableX(), (int) format.getImageableY(),
                        (int) format.getImageableWidth(), (int) format.getImageableHeight());
                    g.setColor(Color.BLACK);
                    int status = painter.print(g, format, i);
                    g.dispose();
                    if (status == Printable.NO_SUCH_PAGE)
                        break;
                    File file = new File(dir, job + "-page" + (i + 1) + ".png");
                    ImageIO.write(page, "png", file);
                    System.out.println("Printed page " + (i + 1) + " to " + file.getAbsolutePath());
                }
            } catch (Exception e) {
                throw new PrintException(e);
            }
        }
    }
}
