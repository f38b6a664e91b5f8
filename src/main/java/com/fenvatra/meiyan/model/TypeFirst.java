/*
 * Holds a top-level category response: a result code and a list of entries, each a category code
 * and name. Both are plain holders; unset values read as 0 or null.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*一级分类model*/
public class TypeFirst {

    private int res_code;
    private List<TypeFirstEntity> categoryList;

    public int getRes_code() {
        return res_code;
    }

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public List<TypeFirstEntity> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<TypeFirstEntity> categoryList) {
        this.categoryList = categoryList;
    }

    public static class TypeFirstEntity {

        /**
         * The code is text, so any ordering or matching against other codes is string-based.
         */
        private String categoryCode;
        private String categoryName;

        public String getCategoryCode() {
            return categoryCode;
        }

        public void setCategoryCode(String categoryCode) {
            this.categoryCode = categoryCode;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }
    }
}
