package com.mathworks.toolbox.bioinfo.sequence.util;

import java.awt.Point;
import java.awt.Shape;
import java.lang.reflect.Method;

/**
 * A feature drawn in a view (an ORF or a CDS): the area it was drawn in and the feature object,
 * so that a mouse position can be matched to the feature under it.
 */
public class SVToolTipHolder {

    private final Shape fShape;
    private final Object fObject;

    public SVToolTipHolder(Shape shape, Object object) {
        fShape = shape;
        fObject = object;
    }

    public boolean contains(Point point) {
        return fShape != null && point != null && fShape.contains(point);
    }

    public Shape getShape() {
        return fShape;
    }

    public Object getObject() {
        return fObject;
    }

    /**
     * The positions the feature covers: the object itself when it is a Range, otherwise the
     * Range its getRange() or getCDSRange() method gives; null when it has neither.
     */
    public Range getRange() {
        if (fObject instanceof Range) {
            return (Range) fObject;
        }
        if (fObject == null) {
            return null;
        }
        for (String name : new String[] {"getRange", "getCDSRange"}) {
            try {
                Method method = fObject.getClass().getMethod(name);
                if (Range.class.isAssignableFrom(method.getReturnType())) {
                    return (Range) method.invoke(fObject);
                }
            } catch (ReflectiveOperationException e) {
                // try the next accessor
            }
        }
        return null;
    }

    public String getToolTipText() {
        return fObject == null ? null : fObject.toString();
    }
}
