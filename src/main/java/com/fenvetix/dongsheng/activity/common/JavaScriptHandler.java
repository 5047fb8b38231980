/*
 * Holds one package-visible listener field and defines no methods.
 */
package com.fenvetix.dongsheng.activity.common;

public class JavaScriptHandler {

    JavaScriptHandler$JsListener listener;

}
