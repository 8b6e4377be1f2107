package com.brirador.npnc2.pojo;

/**
 * @description The molecule chain type
 * @Class MoleculeType.java
 */
public enum MoleculeType {

    /**
     * The three kinds of chain a molecule can have.
     */
    DNA,
    RNA,
    PROTEIN;

    /**
     * Default Constructor
     */
    private MoleculeType() {
    }
}
