/*
 * Holds a list of stall entries, each with an id, a name and a selection value kept as text. The
 * outer class only wraps that list. Nothing here checks or fills in values, so an unset list or
 * field reads as null.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*档口model*/
public class Stalls {

    private List<StallsEntity> userCategoryList;

    public List<StallsEntity> getUserCategoryList() {
        return userCategoryList;
    }

    public void setUserCategoryList(List<StallsEntity> userCategoryList) {
        this.userCategoryList = userCategoryList;
    }

    public static class StallsEntity {

        private String stallsId;
        private String name;
        /**
         * Selected is a String rather than a boolean, so reading it means comparing text, and null
         * is a possible third state.
         */
        private String selected;

        public String getStallsId() {
            return stallsId;
        }

        public void setStallsId(String stallsId) {
            this.stallsId = stallsId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSelected() {
            return selected;
        }

        public void setSelected(String selected) {
            this.selected = selected;
        }
    }
}
