/*
 * Pairs code, status and message strings with a list of Data records.
 */
package com.velnorex.makershelper.entity;

import java.util.ArrayList;

public class CollectPicEntity {
    public String code;
    public String status;
    public String message;
    public ArrayList<Data> data;
}
