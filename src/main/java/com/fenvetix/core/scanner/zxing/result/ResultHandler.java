/*
 * Holds one ZXing scan twice: as the typed ParsedResult, public for type checks, and as the raw
 * Result, which getContents reads for the scanned text.
 */
package com.fenvetix.core.scanner.zxing.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * 一次扫描的结果：解析后的类型和内容
 */
public class ResultHandler {
    public final ParsedResult parsedResult;
    private final Result rawResult;

    public ResultHandler(ParsedResult parsedResult, Result rawResult) {
        this.parsedResult = parsedResult;
        this.rawResult = rawResult;
    }

    /** 扫描到的原始文字 */
    public String getContents() {
        return rawResult.getText();
    }
}
