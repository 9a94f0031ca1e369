package com.telsator.sharing;

/** Simple POD - this is like a struct */
final class ShareProviderInfo {
    /**
     * Package and class name together identify one activity for Intent.setClassName.
     */
    String packageName;
    String className;
}
