/*
 * Holds res_code and res_msg from a wallet security code check, with plain getters and setters and
 * no checks or defaults beyond Java's 0 and null.
 */
package com.fenvatra.meiyan.model;

/*钱包安全码校验model*/
public class WalletPassWord {

    private int res_code;
    private String res_msg;

    public int getRes_code() {
        return res_code;
    }

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public String getRes_msg() {
        return res_msg;
    }

    public void setRes_msg(String res_msg) {
        this.res_msg = res_msg;
    }
}
