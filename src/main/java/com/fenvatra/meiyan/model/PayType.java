/*
 * Holds a code and message plus a list of operator entries, each five strings with plain accessors
 * and no validation.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

public class PayType {

    /**
     * Stays 0 until set; the class assigns no meaning to any code.
     */
    private int res_code;
    private String res_msg;
    /**
     * Null until setOperator runs; getOperator returns this same list, so callers see and can
     * change the stored entries.
     */
    private List<OperatorEntity> operator;
    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }
    public void setRes_msg(String res_msg) {
        this.res_msg = res_msg;
    }
    public void setOperator(List<OperatorEntity> operator) {
        this.operator = operator;
    }
    public int getRes_code() {
        return res_code;
    }
    public String getRes_msg() {
        return res_msg;
    }
    public List<OperatorEntity> getOperator() {
        return operator;
    }

    /**
     * Static nested with only the implicit constructor, so all five fields start null; idCard and
     * mobile are kept as raw strings with no format checks.
     */
    public static class OperatorEntity {
        private String describes;
        private String cashId;
        private String idCard;
        private String mobile;
        private String name;
        public void setDescribes(String describes) {
            this.describes = describes;
        }
        public void setCashId(String cashId) {
            this.cashId = cashId;
        }
        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }
        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getDescribes() {
            return describes;
        }
        public String getCashId() {
            return cashId;
        }
        public String getIdCard() {
            return idCard;
        }
        public String getMobile() {
            return mobile;
        }
        public String getName() {
            return name;
        }
    }

}
