/*
 * Holds one listing as bean properties and can travel inside a Bundle or Intent through
 * Parcelable. writeToParcel and the Parcel constructor are a matched pair: they write and read the
 * same seventeen fields in the same order, and CREATOR is the hook Android uses to call that
 * constructor. The empty constructor and accessors give it the shape Firestore's object mapping
 * fills.
 */
package com.renrotec.ridriver.model;

import android.os.Parcel;
import android.os.Parcelable;


public class IklanModel implements Parcelable {
    private String id;
    private String judul;
    private String alamat;
    /**
     * A String, so the price stays as text and is not parsed here.
     */
    private String harga;
    private String kondisi;
    private String imageurl;
    private String nomor;
    private String waktu;
    private String penjual;
    private String email;
    private String deskripsi;
    /**
     * lat and lng are doubles and travel with writeDouble and readDouble, between deskripsi and
     * id_penjual in the parcel.
     */
    private double lat;
    private double lng;
    private String id_penjual;
    private long timestamp;
    private String search;
    /**
     * Also a String; nothing here computes it from lat and lng.
     */
    private String distance;

    public IklanModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJudul() {
        return judul;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getHarga() {
        return harga;
    }

    public void setHarga(String harga) {
        this.harga = harga;
    }

    public String getKondisi() {
        return kondisi;
    }

    public void setKondisi(String kondisi) {
        this.kondisi = kondisi;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getNomor() {
        return nomor;
    }

    public void setNomor(String nomor) {
        this.nomor = nomor;
    }

    public String getWaktu() {
        return waktu;
    }

    public void setWaktu(String waktu) {
        this.waktu = waktu;
    }

    public String getPenjual() {
        return penjual;
    }

    public void setPenjual(String penjual) {
        this.penjual = penjual;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDeskripsi() {
        return deskripsi;
    }

    public void setDeskripsi(String deskripsi) {
        this.deskripsi = deskripsi;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getId_penjual() {
        return id_penjual;
    }

    public void setId_penjual(String id_penjual) {
        this.id_penjual = id_penjual;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; values carry no names, so a field added
     * to one method but not the other, or at a different place, shifts every value after it, and
     * lat, for example, would then read bytes written for another field.
     */
    protected IklanModel(Parcel in) {
        id = in.readString();
        judul = in.readString();
        alamat = in.readString();
        harga = in.readString();
        kondisi = in.readString();
        imageurl = in.readString();
        nomor = in.readString();
        waktu = in.readString();
        penjual = in.readString();
        email = in.readString();
        deskripsi = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        id_penjual = in.readString();
        timestamp = in.readLong();
        search = in.readString();
        distance = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readString gives back null for a null written here, so missing text survives the trip.
        dest.writeString(id);
        dest.writeString(judul);
        dest.writeString(alamat);
        dest.writeString(harga);
        dest.writeString(kondisi);
        dest.writeString(imageurl);
        dest.writeString(nomor);
        dest.writeString(waktu);
        dest.writeString(penjual);
        dest.writeString(email);
        dest.writeString(deskripsi);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(id_penjual);
        dest.writeLong(timestamp);
        dest.writeString(search);
        dest.writeString(distance);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable needs a public static field named CREATOR; createFromParcel runs the reading
     * constructor and newArray builds an empty array of the given size for arrays of this type.
     */
    public static final Creator<IklanModel> CREATOR = new Creator<IklanModel>() {
        @Override
        public IklanModel createFromParcel(Parcel in) {
            return new IklanModel(in);
        }

        @Override
        public IklanModel[] newArray(int size) {
            return new IklanModel[size];
        }
    };
}
