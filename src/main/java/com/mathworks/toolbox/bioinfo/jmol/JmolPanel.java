/*
 * Shows a Jmol viewer inside a Swing panel and lets its current picture be saved as JPEG, PNG, PPM
 * or PDF, or sent to a printer. setJmolViewer links the viewer and gives it the panel size.
 * Painting renders through the viewer on each repaint, and does nothing while no viewer is set.
 * Image export and printing take the viewer's screen image, draw or encode it, then release it.
 * PDF export draws the panel through print(Graphics) onto an A4 page.
 */
package com.mathworks.toolbox.bioinfo.jmol;

import Acme.JPM.Encoders.PpmEncoder;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.mathworks.mwswing.MJPanel;
import com.obrador.JpegEncoder;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jmol.api.JmolViewer;
import org.openscience.jmol.app.PngEncoder;

public class JmolPanel extends MJPanel implements Printable{

	JmolViewer fViewer;
	/**
	 * Reused size and clip objects, filled in place on every paint; the print callback also
	 * overwrites fRectClip with the viewer's full screen rectangle.
	 */
	final Dimension fCurrentSize = new Dimension();
	final Rectangle fRectClip = new Rectangle();

	public JmolPanel() {
		setPreferredSize(new Dimension(490, 435));
	}

	void setJmolViewer(JmolViewer viewer) {
		this.fViewer = viewer;
		// Gives the viewer the panel's current size, which is 0x0 if the panel has not been laid
		// out yet.
		viewer.setScreenDimension(getSize(fCurrentSize));
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		getSize(fCurrentSize);
		g.getClipBounds(fRectClip);
		if (fViewer != null)
			fViewer.renderScreenImage(g, fCurrentSize, fRectClip);
	}

	/**
	 * This replaces JComponent.paint without calling super, so the usual chain that reaches
	 * paintComponent is skipped here; both methods render the same way.
	 */
	public void paint(Graphics g) {
		getSize(fCurrentSize);
		g.getClipBounds(fRectClip);
		if (fViewer != null)
			fViewer.renderScreenImage(g, fCurrentSize, fRectClip);
	}

	
	/**Export current Viewer as Image
	 * 
	 * @param file the saved file
	 * @param type the saved file format
	 */
	public void exportViewImage(File file, String type) {
		if (file == null) {
			System.out.println("File is a null");
			return;
		}
		Image currentImage = fViewer.getScreenImage(); 
		try (FileOutputStream os= new FileOutputStream(file)) {
		
			// JPEG and PNG must match exactly in case, while PPM matches in any case; any other
			// type leaves an empty file. JPEG is encoded at quality 100.
			if (type.equals("JPEG")) {
				JpegEncoder jpg = new JpegEncoder(currentImage, 100, os); 
				jpg.Compress();
			} else if (type.equals("PNG")) {

				PngEncoder png = new PngEncoder(currentImage); 
				byte[] pngbytes = png.pngEncode(); 
				os.write(pngbytes);
			} else if (type.equalsIgnoreCase("PPM")){
				PpmEncoder ppm = new PpmEncoder(currentImage,os);
				ppm.encode();
			}
			os.flush();
		} catch (IOException e) {
			System.out.println("Export view image failed");
			e.printStackTrace();
		}
		// Runs after the stream has closed, so the screen image is released even when an
		// IOException was caught.
		if (fViewer != null) {
			fViewer.releaseScreenImage();
		}
	}
	
	
	/**Export current viewer as PDF
	 * 
	 * @param file the saved file
	 */
	public void exportViewPDF(File file) {
		if (file == null) {
			System.out.println("File is a null");
			return;
		}
		Document doc = new Document(PageSize.A4);
    	// The page is A4 in points, 595 wide by 842 high.
    	try {
        	FileOutputStream dest = new FileOutputStream(file);
        	
        	PdfWriter pdfWriter = PdfWriter.getInstance(doc, dest);
        	doc.open();
        	float w = PageSize.A4.width();
        	float h = PageSize.A4.height();
        	PdfContentByte contentByte = pdfWriter.getDirectContent();
        	PdfTemplate template = contentByte.createTemplate(w, h);
        	Graphics2D g2 = template.createGraphics(w, h);
       	
        	g2.setStroke(new BasicStroke(0.1f));
        	template.setWidth(w); 
        	template.setHeight(h);
        	this.print(g2);
        	g2.dispose();
        	// The template's bottom-left corner goes at x 20 and y 720-h; with h 842 that is y
        	// -122, which puts the template's top edge 720 points above the page bottom.
        	contentByte.addTemplate(template, 20, 720-h);
    	} catch (IOException e) {
    		System.err.println(e.getMessage()); 
    	} catch (DocumentException e) {
    		System.err.println(e.getMessage());
    	}
    	// Runs after either caught exception as well, so the document is always closed.
    	doc.close();
	}
	
	
    public int print(Graphics g, PageFormat pf, int pi) {
	        Graphics2D g2d = (Graphics2D) g;
	        // Only page index 0 exists, so any later page ends the job.
	        if (pi > 0) {
	            return NO_SUCH_PAGE;
	        }
	        fRectClip.y = fRectClip.x = 0;
	        int w0 = fRectClip.width = fViewer.getScreenWidth();
	        int h0 = fRectClip.height = fViewer.getScreenHeight();
	        Image currentImage = fViewer.getScreenImage(); 
	        
	        int x = (int)pf.getImageableX();
	        int y = (int)pf.getImageableY();
	        int w1 = (int)pf.getImageableWidth();
	        int h1 = (int)pf.getImageableHeight();
	        float scale1 = (float)w1 / w0;
	        float scale2 = (float)h1 / h0;
	        // The smaller ratio is used so both width and height fit. For example, a 1000x500
	        // viewer on a 500x700 imageable area gives ratios 0.5 and 1.4, so it is drawn at
	        // 500x250.
	        float scale = scale1 < scale2 ? scale1 : scale2;
	        
	        if (scale < 1) {
	        	int w2 = (int)(w0 * scale);
	        	int h2 = (int)(h0 * scale);
	        	g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	        	g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
	        	g2d.drawImage(currentImage, x, y, w2, h2, null);
	        } else {
	        	g2d.drawImage(currentImage, x, y, null);
	        }
        
        	
        	fViewer.releaseScreenImage();
            return Printable.PAGE_EXISTS;
	 }
    
    /**Print current viewer
     * 
     */
    public void print() {
    	PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        boolean ok = job.printDialog();
        // printDialog returns false when the dialog is cancelled, and then nothing is printed.
        if (ok) {
            try {
                 job.print();
            } catch (PrinterException ex) {
                System.out.println("" + ex);
            }
         }
    }
}
