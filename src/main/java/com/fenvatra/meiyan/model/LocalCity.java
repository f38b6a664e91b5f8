/*
 * Holds a list of region entries, each with NAME, NAME_EN and ID strings, exposed through getters
 * and setters with no parsing or checks.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

public class LocalCity {

    private List<RegionInfoEntity> region_info;

    public void setRegion_info(List<RegionInfoEntity> region_info) {
        this.region_info = region_info;
    }

    public List<RegionInfoEntity> getRegion_info() {
        return region_info;
    }

    /**
     * Field and accessor names keep their upper-case spelling, so getNAME, getNAME_EN and getID
     * are the property names to use.
     */
    public static class RegionInfoEntity {
        private String NAME;
        private String NAME_EN;
        private String ID;

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }

        public void setNAME_EN(String NAME_EN) {
            this.NAME_EN = NAME_EN;
        }

        public String getID() {
            return ID;
        }

        public String getNAME() {
            return NAME;
        }

        public String getNAME_EN() {
            return NAME_EN;
        }
    }
}
