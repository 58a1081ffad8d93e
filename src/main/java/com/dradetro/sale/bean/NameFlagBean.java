/*
 * Pairs a name string, sname, with a Boolean flag, aBoolean, reachable both as public fields and
 * through getters and setters; the flag may be null.
 */
package com.dradetro.sale.bean;

public class NameFlagBean {
    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public Boolean getaBoolean() {
        return aBoolean;
    }

    public void setaBoolean(Boolean aBoolean) {
        this.aBoolean = aBoolean;
    }
    public String sname;
    public Boolean aBoolean;

}
