/*
 * Maps a keyword that holds only a generated id; DaoTest shares one keyword between two molecules
 * and expects it to outlive the deletion of either.
 */
package com.brirador.npnc2.pojo;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A keyword of a molecule, linked through Molecule.molKeywords.
 */
@Entity
public class MolKeyword {

    private long id;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
