/*
 * Stand-in for the old Jmol file-reader API (org.jmol.api.JmolAdapter): Maven Central serves only
 * later Jmol releases, whose API differs. A reader turns a structure file into a ModelSet (models
 * with their atoms), and the viewer stand-in shows that set. Bonds, groups, chains and polymers
 * are derived from the atoms here.
 */
package org.jmol.api;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class JmolAdapter {

    /** Reads one structure file: returns its ModelSet, or the error text when it can't be read. */
    public abstract Object openBufferedReader(String name, BufferedReader reader);

    /** One atom as the file gives it. */
    public static class Atom {
        public String name = "";
        public String element = "";
        public String groupName = "";
        public String chain = "";
        public int groupNumber;
        public boolean hetero;
        public float x, y, z;
    }

    /** One model (frame) of a file. */
    public static class Model {
        public String name = "";
        public int number;
        public final List<Atom> atoms = new ArrayList<>();
        public final List<int[]> bonds = new ArrayList<>();
        public int groupCount, chainCount, polymerCount;

        /** Connects atoms closer than the sum of their covalent radii (plus a tolerance) and counts groups. */
        public void finish(boolean hasGroups) {
            int n = atoms.size();
            float[] radius = new float[n];
            for (int i = 0; i < n; i++)
                radius[i] = covalentRadius(atoms.get(i).element);
            // atoms in order of x, so that the search for partners stops past the longest bond
            Integer[] order = new Integer[n];
            for (int i = 0; i < n; i++)
                order[i] = i;
            Arrays.sort(order, (i, j) -> Float.compare(atoms.get(i).x, atoms.get(j).x));
            for (int p = 0; p < n; p++) {
                int i = order[p];
                Atom a = atoms.get(i);
                for (int q = p + 1; q < n && atoms.get(order[q]).x - a.x < 2.6f; q++) {
                    int j = order[q];
                    Atom b = atoms.get(j);
                    float dx = a.x - b.x, dy = a.y - b.y, dz = a.z - b.z;
                    float max = radius[i] + radius[j] + 0.45f;
                    float d2 = dx * dx + dy * dy + dz * dz;
                    if (d2 < max * max && d2 > 0.16f)
                        bonds.add(new int[] {Math.min(i, j), Math.max(i, j)});
                }
            }
            if (!hasGroups)
                return;
            Set<String> groups = new HashSet<>();
            Set<String> chains = new HashSet<>();
            Map<String, Set<Integer>> polymerGroups = new HashMap<>();
            for (Atom a : atoms) {
                groups.add(a.chain + ":" + a.groupNumber + ":" + a.groupName);
                chains.add(a.chain);
                if (!a.hetero)
                    polymerGroups.computeIfAbsent(a.chain, c -> new HashSet<>()).add(a.groupNumber);
            }
            groupCount = groups.size();
            chainCount = chains.size();
            for (Set<Integer> g : polymerGroups.values())
                if (g.size() > 1)
                    polymerCount++;
        }
    }

    /** All models of one file. */
    public static class ModelSet {
        public String name = "";
        public boolean isPDB;
        /** a, b, c, alpha, beta, gamma of the unit cell, or null when the file has none. */
        public float[] unitCell;
        public final List<Model> models = new ArrayList<>();
    }

    public static float covalentRadius(String element) {
        switch (element.toUpperCase()) {
            case "H": return 0.31f;
            case "C": return 0.76f;
            case "N": return 0.71f;
            case "O": return 0.66f;
            case "S": return 1.05f;
            case "P": return 1.07f;
            default: return 0.9f;
        }
    }
}
