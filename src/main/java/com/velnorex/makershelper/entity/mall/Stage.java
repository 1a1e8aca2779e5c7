/*
 * Holds an installment option with an id, a name and a list of MonthPay entries. It is Parcelable
 * so it can be passed between Android components.
 */
package com.velnorex.makershelper.entity.mall;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Stage implements Parcelable {
    private int stageId;
    private String stageName;
    private List<MonthPay> monthPayList;

    public Stage() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: int, then string, then typed
     * list. Changing one side without the other puts each value into the wrong field.
     */
    protected Stage(Parcel in) {
        stageId = in.readInt();
        stageName = in.readString();
        monthPayList = in.createTypedArrayList(MonthPay.CREATOR);
    }

    public static final Creator<Stage> CREATOR = new Creator<Stage>() {
        @Override
        public Stage createFromParcel(Parcel in) {
            return new Stage(in);
        }

        @Override
        public Stage[] newArray(int size) {
            return new Stage[size];
        }
    };

    public int getStageId() {
        return stageId;
    }

    public String getStageName() {
        return stageName;
    }

    public List<MonthPay> getMonthPayList() {
        return monthPayList;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(stageId);
        parcel.writeString(stageName);
        parcel.writeTypedList(monthPayList);
    }
}
