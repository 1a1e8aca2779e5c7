/*
 * Holds one list of Organizers under the field data, read and replaced through a plain getter and
 * setter.
 */
package com.velnorex.makershelper.entity.active;

import java.util.ArrayList;

public class ActiveOrganizersModel {

    private ArrayList<Organizers> data;

    public ArrayList<Organizers> getData() {
        return data;
    }

    public void setData(ArrayList<Organizers> data) {
        this.data = data;
    }
}
