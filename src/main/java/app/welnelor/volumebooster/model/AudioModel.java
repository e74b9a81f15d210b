/*
 * Parcelable track record: path, name, album and artist are written and read back in one fixed
 * order, which is what lets the Parcel constructor rebuild them.
 */
package app.welnelor.volumebooster.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track. Lists of it travel to MusicService as the "all" extra, so every field goes through
 * the parcel.
 */
public class AudioModel implements Parcelable {
    private String path;
    private String name;
    private String album;
    private String artist;

    public AudioModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side would swap fields
     * without any error.
     */
    protected AudioModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        album = in.readString();
        artist = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single instances and arrays
     * from a parcel.
     */
    public static final Creator<AudioModel> CREATOR = new Creator<AudioModel>() {
        @Override
        public AudioModel createFromParcel(Parcel in) {
            return new AudioModel(in);
        }

        @Override
        public AudioModel[] newArray(int size) {
            return new AudioModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset fields arrive as null on the other side.
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(album);
        dest.writeString(artist);
    }
}
