package com.mathworks.toolbox.bioinfo.genome.data;

/**
 * The strand a read is aligned to.
 */
public enum Strand {
    FORWARD, REVERSE, NONE
}
