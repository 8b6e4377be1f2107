package com.brirador.npnc2.pojo;

/**
 * @description The grade of primer
 * @Class PrimerGrade.java
 */
public enum PrimerGrade {

    /**
     * Persisted by ordinal in Primer, so new grades belong at the end and existing ones keep their
     * order.
     */
    PAGE,
    Desalted,
    RPcartridge,
    HPLC,
    others
}
