/*
 * Models one privacy setting, an id with a status int and a code string, plus the nested
 * PrivateList that wraps a list of these settings.
 */
package com.velnorex.makershelper.entity;

import java.util.List;

public class PrivacySettingModel {
    private int privacyId;
    private int status;
    private String codeValue;

    public int getPrivacyId() {
        return privacyId;
    }

    public void setPrivacyId(int privacyId) {
        this.privacyId = privacyId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    /**
     * Declared static, so a PrivateList can be built without an outer PrivacySettingModel; its
     * list stays null until setData is called.
     */
    public static class PrivateList {
        private List<PrivacySettingModel> data;

        public List<PrivacySettingModel> getData() {
            return data;
        }

        public void setData(List<PrivacySettingModel> data) {
            this.data = data;
        }
    }
}
