/*
 * Launch sources of the scan screen, NONE or ZXING_LINK.
 */
package com.fenvetix.core.scanner.zxing;

/**
 * 扫描页的启动来源
 */
public enum IntentSource {
    NONE, ZXING_LINK
}
