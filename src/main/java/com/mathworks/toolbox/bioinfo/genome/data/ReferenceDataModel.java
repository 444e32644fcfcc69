package com.mathworks.toolbox.bioinfo.genome.data;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.bioinfo.api.AbstractModel;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserController;
import com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserAPI;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;

/**
 * The reference of a browser: its name and length. Once the BioMap's name is set, the host is
 * asked for them (browserFunc 'getReferenceInfo'); the answer comes later on the event thread
 * and fires ReferenceName and ReferenceLength.
 */
public class ReferenceDataModel extends AbstractModel {

    private final String fRefSeqVarName;
    private String fReferenceName = "";
    private int fReferenceLength;

    public ReferenceDataModel(BrowserController controller, String refSeqVarName) {
        fRefSeqVarName = refSeqVarName == null ? "" : refSeqVarName;
        controller.addModel(this);
    }

    /** Sets the BioMap behind the browser and asks the host for the reference's name and length. */
    public void setBioMapName(String bioMapName) {
        GenomeUtils.doFeval("bioinfoservices.browserFunc",
                new Object[] {"getReferenceInfo", fRefSeqVarName, bioMapName}, 3,
                new CompletionObserver() {
                    public void completed(int status, Object result) {
                        referenceInfoArrived(result);
                    }
                });
    }

    private void referenceInfoArrived(Object result) {
        if (!(result instanceof Object[])) {
            return;
        }
        Object[] info = (Object[]) result;
        String err = (String) info[2];
        if (err != null && !err.equals("")) {
            MJOptionPane.showMessageDialog(GenomeBrowserAPI.getInstance().getContainingFrame(),
                    SVMessageUtil.getFinalErrorMessage(err),
                    GenomeUtils.getResourceString("Read.RefSeq.Error"), MJOptionPane.ERROR_MESSAGE);
            return;
        }
        setReferenceName((String) info[0]);
        setReferenceLength((int) ((double[]) info[1])[0]);
    }

    public void setReferenceName(String name) {
        String old = fReferenceName;
        fReferenceName = name;
        firePropertyChange("ReferenceName", old, name);
    }

    public void setReferenceLength(Integer length) {
        int old = fReferenceLength;
        fReferenceLength = length;
        firePropertyChange("ReferenceLength", old, length);
    }
}
