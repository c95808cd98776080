/*
 * Holds one shipping choice and moves it between components as a Parcel. The parcel constructor
 * reads the three strings and the selection flag in the order writeToParcel writes them, and
 * CREATOR rebuilds instances from a parcel. Selected is the only field with a setter, so it is the
 * only state that can change after the object is built.
 */
package com.caldalia.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shipping choice offered by the partner. LogisticChoiceKey names its icon; Selected is the
 * seller's pick on this device.
 */
public class LogisticChoicePojo implements Parcelable {
    private String LogisticChoice;
    private String LogisticChoiceDetail;
    private String LogisticChoiceKey;
    private boolean Selected;

    public LogisticChoicePojo() {
    }

    /**
     * Field order here must match writeToParcel exactly, or every field after a mismatch is
     * misread.
     */
    protected LogisticChoicePojo(Parcel in) {
        LogisticChoice = in.readString();
        LogisticChoiceDetail = in.readString();
        LogisticChoiceKey = in.readString();
        // Selected arrives as one byte, and any non-zero value reads back as true.
        Selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(LogisticChoice);
        dest.writeString(LogisticChoiceDetail);
        dest.writeString(LogisticChoiceKey);
        dest.writeByte((byte) (Selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LogisticChoicePojo> CREATOR = new Creator<LogisticChoicePojo>() {
        @Override
        public LogisticChoicePojo createFromParcel(Parcel in) {
            return new LogisticChoicePojo(in);
        }

        @Override
        public LogisticChoicePojo[] newArray(int size) {
            return new LogisticChoicePojo[size];
        }
    };

    public String getLogisticChoice() {
        return LogisticChoice;
    }

    public String getLogisticChoiceDetail() {
        return LogisticChoiceDetail;
    }

    public String getLogisticChoiceKey() {
        return LogisticChoiceKey;
    }

    public boolean isSelected() {
        return Selected;
    }

    /**
     * Parcelling makes a copy, so a change made after the object was parcelled does not appear in
     * the instance rebuilt from that parcel.
     */
    public void setSelected(boolean selected) {
        Selected = selected;
    }
}
