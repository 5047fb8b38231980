/*
 * Empty interface with no methods; JavaScriptHandler holds one as its listener.
 */
package com.fenvetix.dongsheng.activity.common;

public interface JavaScriptHandler$JsListener {
}
