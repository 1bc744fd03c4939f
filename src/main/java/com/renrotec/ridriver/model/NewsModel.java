/*
 * Holds a news item as bean properties and carries it across a Parcel. The only non-text field,
 * date, goes through the parcel as milliseconds, with -1 marking a missing Date so that null
 * survives the round trip.
 */
package com.renrotec.ridriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class NewsModel implements Parcelable {
    private String id;
    private String judul;
    private String detail;
    private String publisher;
    private String id_publisher;
    private Date date;
    private String imageUrl;

    public NewsModel() {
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getId_publisher() {
        return id_publisher;
    }

    public void setId_publisher(String id_publisher) {
        this.id_publisher = id_publisher;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, with date between id_publisher
     * and imageUrl.
     */
    protected NewsModel(Parcel in) {
        id = in.readString();
        judul = in.readString();
        detail = in.readString();
        publisher = in.readString();
        id_publisher = in.readString();
        // Undoes the encoding in writeToParcel: -1 becomes null, and any other value becomes a
        // Date at that millisecond, e.g. 5000 reads back as new Date(5000).
        long dateMillis = in.readLong();
        date = dateMillis == -1 ? null : new Date(dateMillis);
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(judul);
        dest.writeString(detail);
        dest.writeString(publisher);
        dest.writeString(id_publisher);
        // A Parcel has no null long, hence the -1; e.g. a null date writes -1 and reads back as
        // null.
        dest.writeLong(date == null ? -1 : date.getTime());
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The CREATOR field Parcelable requires, routing createFromParcel to the reading constructor.
     */
    public static final Creator<NewsModel> CREATOR = new Creator<NewsModel>() {
        @Override
        public NewsModel createFromParcel(Parcel in) {
            return new NewsModel(in);
        }

        @Override
        public NewsModel[] newArray(int size) {
            return new NewsModel[size];
        }
    };
}
