/*
 * Holds a statistics result with plain getters and setters: an int errno, a message, the three
 * string figures Zregister, ZactiveUser and Zresurrection, and a list of DataBean rows. Each row
 * carries a jobName with its factNum, targetNum and percent, all kept as strings, so any
 * arithmetic on them needs parsing by the caller.
 */
package com.dradetro.sale.bean;

import java.util.List;

/**
 * 一键统计bean
 */

public class CensusBean {

    private int errno;
    private String message;
    private String Zregister;
    private String ZactiveUser;

    private String Zresurrection;


    public String getZresurrection() {
        return Zresurrection;
    }

    public void setZresurrection(String zresurrection) {
        Zresurrection = zresurrection;
    }

    /**
     * Stays null until setData is called; getData hands back this same list reference, so changes
     * made through it show up here.
     */
    private List<DataBean> data;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getZregister() {
        return Zregister;
    }

    public void setZregister(String Zregister) {
        this.Zregister = Zregister;
    }

    public String getZactiveUser() {
        return ZactiveUser;
    }

    public void setZactiveUser(String ZactiveUser) {
        this.ZactiveUser = ZactiveUser;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static, so rows can be built on their own without an enclosing CensusBean instance.
     */
    public static class DataBean {

        private String jobName;
        private String factNum;
        private String targetNum;
        private String percent;

        public String getJobName() {
            return jobName;
        }

        public void setJobName(String jobName) {
            this.jobName = jobName;
        }

        public String getFactNum() {
            return factNum;
        }

        public void setFactNum(String factNum) {
            this.factNum = factNum;
        }

        public String getTargetNum() {
            return targetNum;
        }

        public void setTargetNum(String targetNum) {
            this.targetNum = targetNum;
        }

        public String getPercent() {
            return percent;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }
    }
}
