/*
 * Holds a tag's name and id and moves through a Parcel: writeToParcel writes the name and then the
 * id, and CREATOR reads them back in that same order, so the two methods must change together.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

public class Tag implements Parcelable {
    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        public Tag createFromParcel(Parcel in) {
            return new Tag(in.readString(), in.readInt());
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
    String name;
    int id;

    public Tag(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(id);
    }
}
