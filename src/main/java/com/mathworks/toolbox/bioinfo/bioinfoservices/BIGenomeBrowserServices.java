/*
 * Gives static access to the genome browser. The first call loads the registrar class by name
 * through reflection and caches it, and each open, ready or close call then asks that registrar
 * for the browser and forwards to it.
 */
package com.mathworks.toolbox.bioinfo.bioinfoservices;

/**
 * The host-side entry to the genome browser: creates the registrar once and forwards the open,
 * ready and close requests to the browser it registers.
 */
public final class BIGenomeBrowserServices {

    private static final String REGISTRAR_CLASS = "com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserRegistrar";

    private static BIGenomeBrowserRegistrar sRegistrar;

    private BIGenomeBrowserServices() {
    }

    public static synchronized BIGenomeBrowser getGenomeBrowser() {
        // The check runs under the class lock, so concurrent first calls build a single registrar;
        // a failed load leaves sRegistrar null, so the next call tries again.
        if (sRegistrar == null) {
            try {
                sRegistrar = (BIGenomeBrowserRegistrar) Class.forName(REGISTRAR_CLASS).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // Any reflective failure, such as a missing class, no no-argument constructor or a
                // throwing constructor, becomes an unchecked exception, so every forwarding method
                // below throws it as well.
                throw new IllegalStateException("The genome browser is not available.", e);
            }
        }
        return sRegistrar.getGenomeBrowser();
    }

    public static void openBrowser() {
        getGenomeBrowser().openBrowser();
    }

    public static void openBrowser(String varName) {
        getGenomeBrowser().openBrowser(varName);
    }

    public static void openBrowser(String varName, String refName) {
        getGenomeBrowser().openBrowser(varName, refName);
    }

    public static boolean isBrowserReady(String varName) {
        return getGenomeBrowser().isBrowserReady(varName);
    }

    public static void closeBrowser(String varName) {
        getGenomeBrowser().closeBrowser(varName);
    }
}
