package com.tencent.android.tpush;

/**
 * Plain stand-in for the XG push SDK's "notification clicked" result (the stand-in shows none).
 */
public class XGPushClickedResult {
}
