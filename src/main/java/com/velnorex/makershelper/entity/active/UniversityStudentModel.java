/*
 * Wraps an ArrayList of OrganizerStudentModel entries under data; the setter stores the caller's
 * list reference itself.
 */
package com.velnorex.makershelper.entity.active;

import java.util.ArrayList;

public class UniversityStudentModel {

    private ArrayList<OrganizerStudentModel> data;

    public ArrayList<OrganizerStudentModel> getData() {
        return data;
    }

    public void setData(ArrayList<OrganizerStudentModel> data) {
        this.data = data;
    }
}
