/*
 * Holds one order as nine strings, filled from Realtime Database through the no-arg constructor
 * and setters, as OrdersFragment does. It also implements Parcelable: writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. OrdersFragment shows Name and Total, formats Tamp as a time, and picks an icon
 * from Type.
 */
package dz.walidabel.ego;

import android.os.Parcel;
import android.os.Parcelable;

public class Order implements Parcelable {

    private String Type, AccountType;
    private String Name;
    /**
     * Kept as text; OrdersFragment shows it as "+" followed by the value and " DA".
     */
    private String Total;
    private String Uri;
    /**
     * Epoch milliseconds as a decimal string; OrdersFragment parses it with Long.parseLong.
     */
    private String Tamp;
    private String Uid;
    private String Adress;
    private String Password;

    public Order() {
    }



    public Order(String type, String accountType, String name, String total, String uri, String tamp, String uid, String adress, String password) {
        Type = type;
        AccountType = accountType;
        Name = name;
        Total = total;
        Uri = uri;
        Tamp = tamp;
        Uid = uid;
        Adress = adress;
        Password = password;
    }

    /**
     * The reads must mirror writeToParcel exactly, from Type through Password. All fields are
     * strings, so swapping two lines would not fail; it would put values into the wrong fields.
     */
    protected Order(Parcel in) {
        Type = in.readString();
        AccountType = in.readString();
        Name = in.readString();
        Total = in.readString();
        Uri = in.readString();
        Tamp = in.readString();
        Uid = in.readString();
        Adress = in.readString();
        Password = in.readString();
    }

    /**
     * The Parcelable mechanism finds this static field by name to rebuild Order objects and arrays
     * of them from a Parcel.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getAccountType() {
        return AccountType;
    }

    public void setAccountType(String accountType) {
        AccountType = accountType;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public String getUri() {
        return Uri;
    }

    public void setUri(String uri) {
        Uri = uri;
    }

    public String getTamp() {
        return Tamp;
    }

    public void setTamp(String tamp) {
        Tamp = tamp;
    }

    public String getUid() {
        return Uid;
    }

    public void setUid(String uid) {
        Uid = uid;
    }

    public String getAdress() {
        return Adress;
    }

    public void setAdress(String adress) {
        Adress = adress;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString carry null values, so unset fields survive a round trip as
        // null.
        dest.writeString(Type);
        dest.writeString(AccountType);
        dest.writeString(Name);
        dest.writeString(Total);
        dest.writeString(Uri);
        dest.writeString(Tamp);
        dest.writeString(Uid);
        dest.writeString(Adress);
        dest.writeString(Password);
    }
}
