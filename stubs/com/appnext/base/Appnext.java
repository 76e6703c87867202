// Stand-in for com.appnext.base.Appnext, the Appnext ad network SDK's base class (the SDK is not
// available here). Hint's signature names it; nothing calls it, and callers may pass null.
package com.appnext.base;

public class Appnext {
}
