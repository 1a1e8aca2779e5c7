/*
 * Holds the status, code, message, extend and help-path fields of a server reply and answers
 * simple questions about them: success is the exact string "true" in status, and a logout is a
 * failure whose code is "-201" or "-202". The String fields other than extend start as empty
 * strings, so isSuccess, isLogout and showToastMessage work on a fresh object; extend starts as
 * null. The HelpPhysicsPath and HelpWebSitePath accessor pairs read and write the same
 * helpWebSitePath field.
 */
package com.velnorex.makershelper.update;

import android.content.Context;

import com.velnorex.makershelper.widget.CustomToast;

public class DefaultJson {
    private String status = "";
    private String code = "";
    private String message = "";
    private String extend;
    private String helpWebSitePath = "";

    public boolean isSuccess() {
        return status.equals("true");
    }

    /**
     * Both tests must hold: a reply with status "true" is never a logout, even if code is "-201".
     */
    public boolean isLogout(){
        return !isSuccess() && (code.equals("-201") || code.equals("-202"));
    }

    public void showToastMessage(Context ctx) {
        // An empty message shows no toast, so a reply without text stays silent.
        if (message.length() > 0) {
            CustomToast.makeText(ctx, message);
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Reads helpWebSitePath, the same value returned by getHelpWebSitePath.
     */
    public String getHelpPhysicsPath() {
        return helpWebSitePath;
    }

    /**
     * Writes helpWebSitePath, so it overwrites whatever setHelpWebSitePath stored.
     */
    public void setHelpPhysicsPath(String helpPhysicsPath) {
        this.helpWebSitePath = helpPhysicsPath;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getHelpWebSitePath() {
        return helpWebSitePath;
    }

    public void setHelpWebSitePath(String helpWebSitePath) {
        this.helpWebSitePath = helpWebSitePath;
    }
}
