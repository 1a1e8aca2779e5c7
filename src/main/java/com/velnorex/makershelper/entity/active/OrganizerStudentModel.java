/*
 * Holds five private student fields and declares no accessors.
 */
package com.velnorex.makershelper.entity.active;

public class OrganizerStudentModel {

    private int id;
    private int uid;
    private String photo;
    private String name;
    private int clazzId;


}
