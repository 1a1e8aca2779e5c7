// Stand-in for the jnewsoft zhpay payment SDK (not served by any registry): the order data the app
// fills in and serialises with Gson. The app's own utils.TransData holds the same fields, so this joins it.
package com.jnewsoft.zhpay.data;

public class TransData extends com.velnorex.makershelper.utils.TransData {
}
