/*
 * Holds one Feature row as a fixed value: the constructor sets all six fields and each getter
 * returns one of them unchanged.
 */
package com.brirador.NC3DBbro.server.vo;

/**
 * A Feature row: declared fields are the client DataSource's fields in order (see POVOManager).
 */
public class FeatureVO {
    private long id;
    private String name;
    private String featureKey;
    private String location;
    private boolean partial5;
    private boolean partial3;

    /**
     * Parameters follow the declared field order, so a caller that passes values by field order
     * breaks if the two lists drift apart.
     */
    public FeatureVO(long id, String name, String featureKey, String location, boolean partial5, boolean partial3) {
        this.id = id;
        this.name = name;
        this.featureKey = featureKey;
        this.location = location;
        this.partial5 = partial5;
        this.partial3 = partial3;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFeatureKey() {
        return featureKey;
    }

    public String getLocation() {
        return location;
    }

    public boolean getPartial5() {
        return partial5;
    }

    public boolean getPartial3() {
        return partial3;
    }
}
