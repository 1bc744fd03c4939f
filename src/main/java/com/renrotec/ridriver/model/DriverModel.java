/*
 * Holds a driver's profile, vehicle and position as plain bean properties, with an empty
 * constructor and a getter and setter per field, the shape Firestore's object mapping reads and
 * fills. TemanAdapter shows nama and noHp in each row and uses email both as a document id and as
 * the chat partner id passed to MessageActivity. Apart from latitude, longitude and date, every
 * field is a String.
 */
package com.renrotec.ridriver.model;

import java.util.Date;

public class DriverModel {
    /**
     * Shown as the row title by TemanAdapter and stored as nama in the friend record it writes.
     */
    private String nama;
    private String gender;
    private String nik;
    private String alamat;
    /**
     * TemanAdapter uses it as a document id under teman and as the userid extra, so a driver shown
     * there needs one.
     */
    private String email;
    /**
     * Shown in the row and passed to MessageActivity as the nomor extra.
     */
    private String noHp;
    /**
     * A String, separate from the Date held in date.
     */
    private String tanggal;
    private String kendaraan;
    private String merk;
    private String tipe;
    private String armada;
    private String kelas;
    private String jurusan;
    private String karesori;
    private String noPolisi;
    private String urlStnk;
    private String urlKtp;
    private String imageurl;
    /**
     * LocationUpdateJobService writes keys named latitude and longitude into driver documents, the
     * same names these two properties map from.
     */
    private double latitude;
    private double longitude;
    private String status;
    /**
     * A java.util.Date; Firestore maps a stored timestamp to this type when reading.
     */
    private Date date;

    /**
     * Kept for object mapping, which creates the instance before setting its fields.
     */
    public DriverModel() {
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNik() {
        return nik;
    }

    public void setNik(String nik) {
        this.nik = nik;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNoHp() {
        return noHp;
    }

    public void setNoHp(String noHp) {
        this.noHp = noHp;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public String getKendaraan() {
        return kendaraan;
    }

    public void setKendaraan(String kendaraan) {
        this.kendaraan = kendaraan;
    }

    public String getMerk() {
        return merk;
    }

    public void setMerk(String merk) {
        this.merk = merk;
    }

    public String getTipe() {
        return tipe;
    }

    public void setTipe(String tipe) {
        this.tipe = tipe;
    }

    public String getArmada() {
        return armada;
    }

    public void setArmada(String armada) {
        this.armada = armada;
    }

    public String getKelas() {
        return kelas;
    }

    public void setKelas(String kelas) {
        this.kelas = kelas;
    }

    public String getJurusan() {
        return jurusan;
    }

    public void setJurusan(String jurusan) {
        this.jurusan = jurusan;
    }

    public String getKaresori() {
        return karesori;
    }

    public void setKaresori(String karesori) {
        this.karesori = karesori;
    }

    public String getNoPolisi() {
        return noPolisi;
    }

    public void setNoPolisi(String noPolisi) {
        this.noPolisi = noPolisi;
    }

    public String getUrlStnk() {
        return urlStnk;
    }

    public void setUrlStnk(String urlStnk) {
        this.urlStnk = urlStnk;
    }

    public String getUrlKtp() {
        return urlKtp;
    }

    public void setUrlKtp(String urlKtp) {
        this.urlKtp = urlKtp;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
