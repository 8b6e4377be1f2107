/*
 * Holds one Molecule row as a fixed value: the constructor sets all eight fields and each getter
 * returns one of them as given.
 */
package com.brirador.NC3DBbro.server.vo;

import com.brirador.npnc2.pojo.MoleculeType;

import java.util.Date;

/**
 * A Molecule row: declared fields are the client DataSource's fields in order (see POVOManager).
 */
public class MoleculeVO {
    private long id;
    private String name;
    private MoleculeType molType;
    private String accession;
    private String description;
    private boolean isFragment;
    /**
     * The two Date fields keep the objects passed to the constructor and the getters return those
     * same objects, so a caller changing one changes this record.
     */
    private Date create_date;
    private Date update_date;

    /**
     * Parameters follow the declared field order, so adding or reordering fields means changing
     * this signature the same way.
     */
    public MoleculeVO(long id, String name, MoleculeType molType, String accession, String description,
            boolean isFragment, Date create_date, Date update_date) {
        this.id = id;
        this.name = name;
        this.molType = molType;
        this.accession = accession;
        this.description = description;
        this.isFragment = isFragment;
        this.create_date = create_date;
        this.update_date = update_date;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public MoleculeType getMolType() {
        return molType;
    }

    public String getAccession() {
        return accession;
    }

    public String getDescription() {
        return description;
    }

    public boolean getIsFragment() {
        return isFragment;
    }

    public Date getCreate_date() {
        return create_date;
    }

    public Date getUpdate_date() {
        return update_date;
    }
}
