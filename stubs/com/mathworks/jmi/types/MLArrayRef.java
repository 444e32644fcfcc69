/*
 * Stand-in for the host's reference to an engine value (a struct or a plain array) as it is handed
 * to Java. A 1x1 struct is held as its field names and one value per field; getData() gives the
 * layout the host uses for a struct: {dimensions, {field values of element 1}}.
 */
package com.mathworks.jmi.types;

public class MLArrayRef {
    private final String[] fFieldNames;
    private final Object fData;

    /**
     * A 1x1 struct with the given fields; values[i] is the value of fieldNames[i].
     */
    public MLArrayRef(String[] fieldNames, Object[] values) {
        if (fieldNames.length != values.length) {
            throw new IllegalArgumentException("Each struct field needs one value.");
        }
        fFieldNames = fieldNames.clone();
        fData = new Object[] {new double[] {1, 1}, new Object[] {values.clone()}};
    }

    /**
     * A plain (non-struct) array value.
     */
    public MLArrayRef(Object data) {
        fFieldNames = new String[0];
        fData = data;
    }

    public Object getData() {
        return fData;
    }

    public String[] fieldNames() {
        return fFieldNames.clone();
    }
}
