/*
 * Parcelable bean for one news item: id, image address, author, issue time and title. It writes
 * and reads them in that order. Every field has a setter, and no field is derived.
 */
package com.velnorex.makershelper.entity.informate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条资讯
 */
public class MTNewsModel implements Parcelable {

    private int newsId;
    private String image;
    private String author;
    private String issueTime;
    private String title;

    public MTNewsModel() {
    }

    /**
     * Reads five values back by position. Four of them are strings, so reordering author,
     * issueTime and title would not fail; it would instead put, for example, the author into the
     * title slot.
     */
    protected MTNewsModel(Parcel in) {
        newsId = in.readInt();
        image = in.readString();
        author = in.readString();
        issueTime = in.readString();
        title = in.readString();
    }

    public static final Creator<MTNewsModel> CREATOR = new Creator<MTNewsModel>() {
        @Override
        public MTNewsModel createFromParcel(Parcel in) {
            return new MTNewsModel(in);
        }

        @Override
        public MTNewsModel[] newArray(int size) {
            // Array of the requested size with null slots.
            return new MTNewsModel[size];
        }
    };

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors in the flattened data.
        return 0;
    }

    /**
     * Same order as the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(newsId);
        dest.writeString(image);
        dest.writeString(author);
        dest.writeString(issueTime);
        dest.writeString(title);
    }
}
