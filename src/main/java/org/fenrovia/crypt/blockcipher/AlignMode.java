package org.fenrovia.crypt.blockcipher;

/**
 * NONE: the data must already be a whole number of blocks.
 */
public enum AlignMode {
    NONE
}
