/*
 * A list of company entries, each a flat record of id, name, province, city and address, all kept
 * as strings. Unlike several sibling models, it carries no result code or message, only the list.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*公司/酒店列表model*/
public class Company {

    /**
     * Null until setCompanyList is called; the getter returns the held list itself, not a copy.
     */
    private List<CompanyListEntity> companyList;

    public List<CompanyListEntity> getCompanyList() {
        return companyList;
    }

    public void setCompanyList(List<CompanyListEntity> companyList) {
        this.companyList = companyList;
    }

    /**
     * Every field defaults to null, and nothing is validated or trimmed on set.
     */
    public static class CompanyListEntity {

        private String id;
        private String name;
        private String province;
        private String city;
        private String address;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
