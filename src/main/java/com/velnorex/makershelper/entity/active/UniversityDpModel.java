/*
 * Wraps an ArrayList of OrganizerModel entries in data, read and replaced through its getter and
 * setter.
 */
package com.velnorex.makershelper.entity.active;

import java.util.ArrayList;

public class UniversityDpModel {

    private ArrayList<OrganizerModel> data;

    public ArrayList<OrganizerModel> getData() {
        return data;
    }

    public void setData(ArrayList<OrganizerModel> data) {
        this.data = data;
    }
}
