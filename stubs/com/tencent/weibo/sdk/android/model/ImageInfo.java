// Stand-in for the Tencent Weibo SDK's picture entry (callers only keep a list of them).
package com.tencent.weibo.sdk.android.model;

public class ImageInfo {
}
