/*
 * Carries one seller declaration between components as a Parcel. The parcel constructor reads the
 * four fields in the same order that writeToParcel writes them, and Android uses CREATOR to
 * rebuild instances from a parcel.
 */
package com.caldalia.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A declaration the seller makes about the device (DeclarationValue is the answer).
 */
public class DeclarationTest implements Parcelable {
    private int DeclarationID;
    private String DeclarationTest;
    private String DeclarationTestDetail;
    private boolean DeclarationValue;

    public DeclarationTest() {
    }

    /**
     * Reads must match writeToParcel field by field, so adding or reordering a field on one side
     * alone shifts every later read onto the wrong bytes.
     */
    protected DeclarationTest(Parcel in) {
        DeclarationID = in.readInt();
        DeclarationTest = in.readString();
        DeclarationTestDetail = in.readString();
        // The boolean travels as one byte: writeToParcel writes 1 or 0, and any non-zero byte
        // reads back as true.
        DeclarationValue = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(DeclarationID);
        dest.writeString(DeclarationTest);
        dest.writeString(DeclarationTestDetail);
        dest.writeByte((byte) (DeclarationValue ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeclarationTest> CREATOR = new Creator<DeclarationTest>() {
        @Override
        public DeclarationTest createFromParcel(Parcel in) {
            return new DeclarationTest(in);
        }

        @Override
        public DeclarationTest[] newArray(int size) {
            return new DeclarationTest[size];
        }
    };

    public int getDeclarationID() {
        return DeclarationID;
    }

    public String getDeclarationTest() {
        return DeclarationTest;
    }

    public String getDeclarationTestDetail() {
        return DeclarationTestDetail;
    }

    public boolean isDeclarationValue() {
        return DeclarationValue;
    }
}
