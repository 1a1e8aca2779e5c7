/*
 * Holds a list of ImgsModel items under data, typed as List rather than ArrayList.
 */
package com.velnorex.makershelper.entity.active;

import java.util.List;

public class TempletModel {

    private List<ImgsModel> data;

    public List<ImgsModel> getData() {
        return data;
    }

    public void setData(List<ImgsModel> data) {
        this.data = data;
    }
}
