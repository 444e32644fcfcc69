/*
 * Stand-in for the old Jmol status-listener interface (org.jmol.api.JmolStatusListener): what the
 * viewer stand-in tells its host component (loads, frames, scripts, sizes, picks, the popup).
 */
package org.jmol.api;

/**
 * Most methods are one-way notices that return nothing; eval and functionXY are the only two that
 * hand a value back to the caller.
 */
public interface JmolStatusListener {
    void setStatusMessage(String statusMessage);

    void notifyMeasurementsChanged();

    String eval(String strEval);

    void createImage(String fileName, Object image, int quality);

    void setCallbackFunction(String callbackType, String callbackFunction);

    void notifyResized(int width, int height);

    void notifyFileLoaded(String fullPathName, String fileName, String modelName, Object clientFile, String errorMessage);

    void notifyFrameChanged(int frameNo, int fileNo, int modelNo, int firstNo, int lastNo);

    void notifyScriptStart(String statusMessage, String additionalInfo);

    void sendConsoleEcho(String strEcho);

    void sendConsoleMessage(String strStatus);

    void notifyScriptTermination(String statusMessage, int msWalltime);

    void handlePopupMenu(int x, int y);

    void notifyNewPickingModeMeasurement(int iatom, String strMeasure);

    void notifyAtomPicked(int atomIndex, String strInfo);

    void notifyAtomHovered(int atomIndex, String strInfo);

    void sendSyncScript(String script, String appletName);

    void showUrl(String urlString);

    void showConsole(boolean showConsole);

    void notifyNewDefaultModeMeasurement(int count, String strInfo);

    float[][] functionXY(String functionName, int nx, int ny);
}
