/*
 * Classifies a raw ZXing Result with ResultParser.parseResult, which picks the content type, and
 * wraps the parsed and raw results together.
 */
package com.fenvetix.core.scanner.zxing.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

/**
 * 按扫描内容的类型（网址、文字等）生成 ResultHandler
 */
public final class ResultHandlerFactory {
    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        return new ResultHandler(ResultParser.parseResult(rawResult), rawResult);
    }
}
