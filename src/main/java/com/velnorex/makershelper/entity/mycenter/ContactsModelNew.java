/*
 * Is a mutable request object that callers fill through setters before posting. relation and
 * relationType are two separate int codes, set independently, and name and mobile are plain
 * strings.
 */
package com.velnorex.makershelper.entity.mycenter;

/**
 * One emergency contact as posted to security/addContacts (Gson-serialised: field names are the
 * wire format).
 */
public class ContactsModelNew {
    private int relationType;
    private int relation;
    private int uid;
    private String name;
    private String mobile;

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    /**
     * This value is write-only here, because no getter exists, so it leaves the object only
     * through serialisation.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
