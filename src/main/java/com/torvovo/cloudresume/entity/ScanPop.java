/*
 * Holds a company's name, industry, nature and address as four strings. An instance is built
 * either empty and filled by setters, or in one call with all four values, and it is Serializable
 * for Java object serialization.
 */
package com.torvovo.cloudresume.entity;

import java.io.Serializable;

public class ScanPop implements Serializable{

    private String comname;
    private String comindustry;
    private String comnature;
    private String address;

    /**
     * Leaves all four fields null until setters run; the four-argument constructor takes them in
     * field order, so swapped strings still compile.
     */
    public ScanPop() {
    }

    public ScanPop(String comname, String comindustry, String comnature, String address) {
        this.comname = comname;
        this.comindustry = comindustry;
        this.comnature = comnature;
        this.address = address;
    }

    public String getComname() {
        return comname;
    }

    public void setComname(String comname) {
        this.comname = comname;
    }

    public String getComindustry() {
        return comindustry;
    }

    public void setComindustry(String comindustry) {
        this.comindustry = comindustry;
    }

    public String getComnature() {
        return comnature;
    }

    public void setComnature(String comnature) {
        this.comnature = comnature;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
