/*
 * Holds one user's profile as five strings that can be written to a Parcel and rebuilt from one,
 * with read-only getters for each.
 */
package dz.walidabel.ego;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Firestore document Users/{uid}, Parcelable so that it can travel to UserDetail in an Intent.
 * The Parcel constructor reads the fields in the order writeToParcel writes them.
 */
public class Usert implements Parcelable {

    private String Uid, Name, Email, Phone, NbrT;

    public Usert(String uid, String name, String email, String phone, String nbrT) {
        Uid = uid;
        Name = name;
        Email = email;
        Phone = phone;
        NbrT = nbrT;
    }

    protected Usert(Parcel in) {
        Uid = in.readString();
        Name = in.readString();
        Email = in.readString();
        Phone = in.readString();
        NbrT = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild Usert objects, and arrays of them,
     * from a Parcel; without it the object cannot be read back out of an Intent.
     */
    public static final Creator<Usert> CREATOR = new Creator<Usert>() {
        @Override
        public Usert createFromParcel(Parcel in) {
            return new Usert(in);
        }

        @Override
        public Usert[] newArray(int size) {
            return new Usert[size];
        }
    };

    public String getUid() {
        return Uid;
    }

    public String getName() {
        return Name;
    }

    public String getEmail() {
        return Email;
    }

    public String getPhone() {
        return Phone;
    }

    public String getNbrT() {
        return NbrT;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Uid);
        dest.writeString(Name);
        dest.writeString(Email);
        dest.writeString(Phone);
        dest.writeString(NbrT);
    }
}
