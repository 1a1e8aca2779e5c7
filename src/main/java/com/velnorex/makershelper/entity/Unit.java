/*
 * Holds status, code and message with a list of the nested Data, which inside Unit shadows the
 * package's Data class.
 */
package com.velnorex.makershelper.entity;

import java.io.Serializable;
import java.util.List;

public class Unit implements Serializable {
    private static final long serialVersionUID = 1L;
    public String status;
    public String code;
    public String message;
    public List<Data> datas;

    public class Data implements Serializable {
        public String departmentID;
        public String departmentName;
    }
}
