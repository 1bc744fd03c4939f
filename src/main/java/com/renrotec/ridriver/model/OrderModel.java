/*
 * Holds one ride order as bean properties with an empty constructor, the shape Firestore's object
 * mapping fills. jemput and tujuan are text places, each with its own coordinates: jemputLat and
 * jemputLng for the first, antarLat and antarLng for the second.
 */
package com.renrotec.ridriver.model;

public class OrderModel {
    /**
     * The getter getId_user keeps the underscore, so the mapped property name is id_user.
     */
    private String id_user;
    private String jemput;
    private String tujuan;
    /**
     * Unset coordinates read as 0.0, since these are primitive doubles.
     */
    private double jemputLat;
    private double jemputLng;
    private double antarLat;
    private double antarLng;
    private String nomorUser;
    /**
     * price and distance are Strings, so any arithmetic on them needs parsing by the caller.
     */
    private String price;
    private String distance;
    /**
     * Free text here; this class checks no values.
     */
    private String status;

    public OrderModel() {
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public String getJemput() {
        return jemput;
    }

    public void setJemput(String jemput) {
        this.jemput = jemput;
    }

    public String getTujuan() {
        return tujuan;
    }

    public void setTujuan(String tujuan) {
        this.tujuan = tujuan;
    }

    public double getJemputLat() {
        return jemputLat;
    }

    public void setJemputLat(double jemputLat) {
        this.jemputLat = jemputLat;
    }

    public double getJemputLng() {
        return jemputLng;
    }

    public void setJemputLng(double jemputLng) {
        this.jemputLng = jemputLng;
    }

    public double getAntarLat() {
        return antarLat;
    }

    public void setAntarLat(double antarLat) {
        this.antarLat = antarLat;
    }

    public double getAntarLng() {
        return antarLng;
    }

    public void setAntarLng(double antarLng) {
        this.antarLng = antarLng;
    }

    public String getNomorUser() {
        return nomorUser;
    }

    public void setNomorUser(String nomorUser) {
        this.nomorUser = nomorUser;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
