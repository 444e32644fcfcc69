/*
 * Stand-in for the old Jmol file reader (org.jmol.adapter.smarter.SmarterJmolAdapter): reads PDB
 * (ATOM, HETATM, MODEL/ENDMDL, CRYST1, HEADER) and XYZ files into the models that
 * the viewer stand-in shows. A file in neither format, or without atoms, gives an error text.
 */
package org.jmol.adapter.smarter;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jmol.api.JmolAdapter;

public class SmarterJmolAdapter extends JmolAdapter {

    public Object openBufferedReader(String name, BufferedReader reader) {
        List<String> lines = new ArrayList<>();
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                lines.add(line);
        } catch (IOException e) {
            return "error reading " + name + ": " + e.getMessage();
        }
        String first = "";
        for (String line : lines) {
            if (!line.trim().isEmpty()) {
                first = line.trim();
                break;
            }
        }
        try {
            // Chooses XYZ only when the first non-blank line is a whole number and reads every
            // other file as PDB; it gives the format error only when no HEADER, CRYST1, MODEL,
            // ATOM or HETATM record appears. Jmol's own reader detects and reads many more
            // formats, such as CIF and MOL.
            ModelSet set = first.matches("\\d+") ? readXyz(lines) : readPdb(lines);
            if (set == null)
                return "unrecognized file format: " + name;
            if (set.models.isEmpty())
                return "no atoms found in " + name;
            if (set.name.isEmpty())
                set.name = name.replaceFirst("\\.[^.]*$", "");
            for (Model m : set.models) {
                if (m.name.isEmpty())
                    m.name = set.models.size() == 1 ? set.name : "Model " + m.number;
                m.finish(set.isPDB);
            }
            return set;
        } catch (RuntimeException e) {
            return "error reading " + name + ": " + e;
        }
    }

    private static ModelSet readXyz(List<String> lines) {
        ModelSet set = new ModelSet();
        int i = 0;
        while (i < lines.size() && lines.get(i).trim().matches("\\d+")) {
            int count = Integer.parseInt(lines.get(i).trim());
            if (i + 1 + count >= lines.size())
                throw new IllegalArgumentException("the XYZ file ends inside a frame");
            Model m = new Model();
            m.number = set.models.size() + 1;
            m.name = lines.get(i + 1).trim();
            for (int k = 0; k < count; k++) {
                String[] f = lines.get(i + 2 + k).trim().split("\\s+");
                Atom a = new Atom();
                a.element = f[0].replaceAll("[^A-Za-z]", "");
                a.name = a.element + (k + 1);
                a.x = Float.parseFloat(f[1]);
                a.y = Float.parseFloat(f[2]);
                a.z = Float.parseFloat(f[3]);
                m.atoms.add(a);
            }
            if (!m.atoms.isEmpty())
                set.models.add(m);
            i += count + 2;
            while (i < lines.size() && lines.get(i).trim().isEmpty())
                i++;
        }
        return set;
    }

    private static ModelSet readPdb(List<String> lines) {
        ModelSet set = new ModelSet();
        set.isPDB = true;
        boolean pdbRecords = false;
        Model model = null;
        for (String line : lines) {
            String record = col(line, 0, 6);
            switch (record) {
                case "HEADER":
                    set.name = col(line, 62, 66);
                    pdbRecords = true;
                    break;
                case "CRYST1":
                    float[] cell = new float[6];
                    for (int k = 0; k < 6; k++)
                        cell[k] = Float.parseFloat(col(line, k < 3 ? 6 + 9 * k : 33 + 7 * (k - 3), k < 3 ? 15 + 9 * k : 40 + 7 * (k - 3)));
                    if (!(cell[0] == 1 && cell[1] == 1 && cell[2] == 1))
                        set.unitCell = cell;
                    pdbRecords = true;
                    break;
                case "MODEL":
                    model = new Model();
                    String number = col(line, 6, 14);
                    model.number = number.isEmpty() ? set.models.size() + 1 : Integer.parseInt(number);
                    set.models.add(model);
                    pdbRecords = true;
                    break;
                case "ENDMDL":
                    model = null;
                    break;
                case "ATOM":
                case "HETATM":
                    if (model == null) {
                        model = new Model();
                        model.number = set.models.size() + 1;
                        set.models.add(model);
                    }
                    Atom a = new Atom();
                    a.hetero = record.equals("HETATM");
                    a.name = col(line, 12, 16);
                    a.groupName = col(line, 17, 20);
                    a.chain = col(line, 21, 22);
                    a.groupNumber = Integer.parseInt(col(line, 22, 26));
                    a.x = Float.parseFloat(col(line, 30, 38));
                    a.y = Float.parseFloat(col(line, 38, 46));
                    a.z = Float.parseFloat(col(line, 46, 54));
                    a.element = col(line, 76, 78);
                    if (a.element.isEmpty())
                        a.element = a.name.replaceAll("[^A-Za-z]", "").substring(0, 1);
                    model.atoms.add(a);
                    pdbRecords = true;
                    break;
                default:
                    break;
            }
        }
        if (!pdbRecords)
            return null;
        set.models.removeIf(m -> m.atoms.isEmpty());
        return set;
    }

    /** Columns [from, to) of a fixed-column line, trimmed; empty where the line is shorter. */
    private static String col(String line, int from, int to) {
        if (from >= line.length())
            return "";
        return line.substring(from, Math.min(to, line.length())).trim();
    }
}
