/*
 * A two-level filter list. Filter holds a result code and a list of FilterEntity groups, and each
 * group has a name, a type and its own list of FilterGVEntity options. Each option carries ids, a
 * name and a selected flag stored as a string. The outer class and the group class both call their
 * list field list, so getList on each returns a different element type.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*筛选model*/
public class Filter {

    private int res_code;
    private List<FilterEntity> list;

    public int getRes_code() {
        return res_code;
    }

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public List<FilterEntity> getList() {
        return list;
    }

    public void setList(List<FilterEntity> list) {
        this.list = list;
    }

    public static class FilterEntity {

        private String name;
        private String type;
        /**
         * The options of this group; null until set, and returned by reference.
         */
        private List<FilterGVEntity> list;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<FilterGVEntity> getList() {
            return list;
        }

        public void setList(List<FilterGVEntity> list) {
            this.list = list;
        }
    }

    public static class FilterGVEntity {

        private String id;
        private String dailyId;
        private String shortNameId;
        private String name;
        /**
         * A string rather than a boolean, so the selection state is whatever text is stored; this
         * class gives no value a meaning.
         */
        private String selected;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDailyId() {
            return dailyId;
        }

        public void setDailyId(String dailyId) {
            this.dailyId = dailyId;
        }

        public String getShortNameId() {
            return shortNameId;
        }

        public void setShortNameId(String shortNameId) {
            this.shortNameId = shortNameId;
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
