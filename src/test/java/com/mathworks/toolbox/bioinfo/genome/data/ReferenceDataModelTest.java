/*
 * Checks that a ReferenceDataModel, once given the BioMap name, reports the reference name and
 * length as two property-change events. The reference can be a FASTA path, a workspace variable or
 * empty. Class setup first puts a BioMap read from a SAM file and a ten-letter Reference into the
 * workspace. Each test then builds a fresh model through one helper, which waits for both events
 * and returns their new values keyed by property name.
 */
package com.mathworks.toolbox.bioinfo.genome.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.hostfunctions.genome.BioMap;
import com.mathworks.hostfunctions.genome.Reference;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserController;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The reference's name and length reach the browser after the model is built, from the reference
 * (a FASTA file or a workspace variable) or, with none, from the reads' sequence dictionary.
 */
public class ReferenceDataModelTest {

    @BeforeClass
    public static void putReadsInWorkspace() throws Exception {
        // These variables must exist before any model is built: every test names "bmRef", and one
        // test names "chrT" as its reference.
        Matlab.setVariable("bmRef", BioMap.read(new File("src/test/resources/genome/reads.sam")));
        Matlab.setVariable("chrT", new Reference("chrT", "ACGTACGTAC"));
    }

    /** The ReferenceName and ReferenceLength events that follow naming the BioMap. */
    private static Map<String, Object> referenceEvents(String ref) throws Exception {
        // The map is concurrent and the latch starts at two, one count per expected event, so the
        // test thread can read both values once await returns.
        final Map<String, Object> events = new ConcurrentHashMap<String, Object>();
        final CountDownLatch both = new CountDownLatch(2);
        ReferenceDataModel model = new ReferenceDataModel(new BrowserController(), ref);
        model.addPropertyChangeListener(e -> {
            events.put(e.getPropertyName(), e.getNewValue());
            both.countDown();
        });
        // The listener is attached before the BioMap name is set, so no event fired by this call
        // is missed.
        model.setBioMapName("bmRef");
        // await returns false after ten seconds if fewer than two events arrived, which fails the
        // test instead of hanging it.
        assertTrue("reference events within 10 s", both.await(10, TimeUnit.SECONDS));
        return events;
    }

    @Test
    public void nameAndLengthComeFromTheFastaFile() throws Exception {
        Map<String, Object> events = referenceEvents(new File("src/test/resources/genome/ref.fa").getAbsolutePath());
        assertEquals("seq1", events.get("ReferenceName"));
        assertEquals(400, events.get("ReferenceLength"));
    }

    @Test
    public void nameAndLengthComeFromAReferenceVariable() throws Exception {
        Map<String, Object> events = referenceEvents("chrT");
        assertEquals("chrT", events.get("ReferenceName"));
        assertEquals(10, events.get("ReferenceLength"));
    }

    @Test
    public void withoutReferenceTheReadsDictionaryGivesThem() throws Exception {
        // An empty reference string must give the same name and length as the FASTA case, taken
        // from the reads.
        Map<String, Object> events = referenceEvents("");
        assertEquals("seq1", events.get("ReferenceName"));
        assertEquals(400, events.get("ReferenceLength"));
    }
}
