// Stand-in for the jnewsoft zhpay payment SDK (not served by any registry): the customer data the
// app fills in. The app's own utils.CustomerInfo holds the same fields, so this joins it.
package com.jnewsoft.zhpay.data;

public class CustomerInfo extends com.velnorex.makershelper.utils.CustomerInfo {
}
