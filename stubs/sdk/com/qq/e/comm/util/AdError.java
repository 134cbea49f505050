// Stand-in for com.qq.e.comm.util.AdError of the GDT (Tencent Ads) SDK, which is not served.
// The app reads nothing from it: it only tells the listener that no ad came.
package com.qq.e.comm.util;

public class AdError {
}
