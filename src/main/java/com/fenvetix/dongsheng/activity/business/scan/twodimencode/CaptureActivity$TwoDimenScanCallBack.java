package com.fenvetix.dongsheng.activity.business.scan.twodimencode;

import com.google.zxing.Result;
import com.fenvetix.core.scanner.zxing.result.ResultHandler;

public interface CaptureActivity$TwoDimenScanCallBack
{

        /**
         * metadata holds the selected metadata values, one per line, and may be empty.
         */
        void onScanResult(Result result, ResultHandler resultHandler, String metadata);
}
