/*
 * Holds a second-level category response. Top-level fields describe the parent index by code, name
 * and image, beside a list of child entries with the same three kinds of values. A second nested
 * type with identical fields is declared next to it. Nothing links child entries back to the index
 * fields, and unset values read as 0 or null.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*二级分类model*/
public class TypeSecond {

    private int res_code;
    /**
     * Index code, name and image sit at the top level, not inside an entry, so they describe the
     * whole list, not any single child.
     */
    private String indexCode;
    private String indexName;
    private String indexImage;
    /**
     * Null until set; each entry carries its own code, name and image.
     */
    private List<TypeSecondEntity> resultList;

    public int getRes_code() {
        return res_code;
    }

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public String getIndexCode() {
        return indexCode;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getIndexImage() {
        return indexImage;
    }

    public void setIndexImage(String indexImage) {
        this.indexImage = indexImage;
    }

    public List<TypeSecondEntity> getResultList() {
        return resultList;
    }

    public void setResultList(List<TypeSecondEntity> resultList) {
        this.resultList = resultList;
    }

    public static class TypeSecondEntity {

        private String categoryCode;
        private String categoryName;
        /**
         * An image reference kept as text; nothing here checks that it is present or usable.
         */
        private String categoryImage;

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

        public String getCategoryImage() {
            return categoryImage;
        }

        public void setCategoryImage(String categoryImage) {
            this.categoryImage = categoryImage;
        }
    }

    /**
     * Has the same three fields as TypeSecondEntity but is a separate type, so a list of one
     * cannot be assigned where a list of the other is expected.
     */
    public static class TypeThirdEntity {

        private String categoryCode;
        private String categoryName;
        private String categoryImage;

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

        public String getCategoryImage() {
            return categoryImage;
        }

        public void setCategoryImage(String categoryImage) {
            this.categoryImage = categoryImage;
        }
    }
}
