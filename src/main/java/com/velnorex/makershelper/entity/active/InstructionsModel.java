/*
 * Wraps a single list of example strings. getData returns the stored list itself, or null if it
 * was never set.
 */
package com.velnorex.makershelper.entity.active;

import java.util.List;

/**
 * activity/getInstructions 的整个返回 (isList)
 */
public class InstructionsModel {

    private List<String> data; //费用说明的示例

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
