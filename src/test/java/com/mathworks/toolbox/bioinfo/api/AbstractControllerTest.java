package com.mathworks.toolbox.bioinfo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The controller's rules: model events reach every view; setModelProperty calls the setter named
 * after the property whose parameter is the value's class, on each model that has one.
 */
public class AbstractControllerTest {

    public static class ZoomModel extends AbstractModel {
        Integer fZoom;
        Double fOrigin;

        public void setZoom(Integer zoom) {
            Integer old = fZoom;
            fZoom = zoom;
            firePropertyChange("Zoom", old, zoom);
        }

        public void setOrigin(Double origin) {
            fOrigin = origin;
        }
    }

    public static class NameModel extends AbstractModel {
        String fName;

        public void setName(String name) {
            fName = name;
            firePropertyChange("Name", null, name);
        }
    }

    private static class Controller extends AbstractController {
        void change(String name, Object value) {
            setModelProperty(name, value);
        }
    }

    private static class RecordingView implements IView {
        final List<String> fEvents = new ArrayList<String>();

        public void modelPropertyChange(PropertyChangeEvent evt) {
            fEvents.add(evt.getPropertyName() + "=" + evt.getNewValue());
        }
    }

    @Test
    public void forwardsEveryModelEventToEveryView() {
        Controller controller = new Controller();
        ZoomModel zoom = new ZoomModel();
        NameModel name = new NameModel();
        controller.addModel(zoom);
        controller.addModel(name);
        RecordingView v1 = new RecordingView();
        RecordingView v2 = new RecordingView();
        controller.addView(v1);
        controller.addView(v2);

        controller.change("Zoom", 3);
        controller.change("Name", "chr1");
        // an equal value fires nothing (old and new equal)
        controller.change("Zoom", 3);

        assertEquals("[Zoom=3, Name=chr1]", v1.fEvents.toString());
        assertEquals(v1.fEvents, v2.fEvents);

        controller.clear();
        name.setName("chr2");
        assertEquals(2, v1.fEvents.size());
    }

    @Test
    public void setsOnlyTheSetterWhoseParameterIsTheValuesClass() {
        Controller controller = new Controller();
        ZoomModel zoom = new ZoomModel();
        NameModel name = new NameModel();
        controller.addModel(zoom);
        controller.addModel(name);

        // a Double does not reach setZoom(Integer); a model without the setter is skipped
        controller.change("Zoom", 2.0);
        assertNull(zoom.fZoom);
        controller.change("Origin", 12.5);
        assertEquals(Double.valueOf(12.5), zoom.fOrigin);
        assertNull(name.fName);
        // no model has it: nothing happens
        controller.change("Unknown", "x");
    }
}
