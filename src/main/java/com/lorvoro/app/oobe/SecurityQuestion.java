/*
 * Holds a security question's numeric ID and text, built directly, from the account protobuf
 * message or from a Parcel, so it can be passed between Android components.
 */
package com.lorvoro.app.oobe;

import android.os.Parcel;
import android.os.Parcelable;

import com.bn.gpb.account.GpbAccount;

public class SecurityQuestion implements Parcelable {

    public int id;

    public String question;

    public SecurityQuestion(int i, String question) {
        id = i;
        this.question = question;
    }

    public SecurityQuestion(GpbAccount.SecurityQuestionV1 sq) {
        this.id = sq.getId();
        this.question = sq.getQuestion();
    }

    public SecurityQuestion(Parcel in) {
        this.readFromParcel(in);
    }

    @Override
    public String toString() {
        // Returns the text, so adapters showing these objects display the question.
        return question;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match readFromParcel: the int ID first, then the string.
        dest.writeInt(id);
        dest.writeString(question);
    }

    private void readFromParcel(Parcel in)
    {
        id = in.readInt();
        question = in.readString();
    }

    /**
     * Used by Android to rebuild single instances and arrays from parcels.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public SecurityQuestion createFromParcel(Parcel in) {
            return new SecurityQuestion(in);
        }

        @Override
        public SecurityQuestion[] newArray(int size) {
            return new SecurityQuestion[size];
        }
    };
}
