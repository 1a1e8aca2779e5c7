// Stand-in for the Qupai live SDK (not served by any registry): live streaming service stand-in.
// Only the members this app calls, as no-ops.
package com.duanqu.qupai.httpfinal;

public class QupaiHttpFinal {

    private static final QupaiHttpFinal INSTANCE = new QupaiHttpFinal();

    public static QupaiHttpFinal getInstance() {
        return INSTANCE;
    }

    public void initOkHttpFinal() {
    }
}
