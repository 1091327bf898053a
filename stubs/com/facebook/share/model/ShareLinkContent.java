/*
 * Stand-in for the Facebook Android SDK's ShareLinkContent (Facebook share, not rebuilt): the
 * project only names the type, to ask MessageDialog whether a link can be shared.
 */
package com.facebook.share.model;

/** Share content made of a link. */
public final class ShareLinkContent {
    private ShareLinkContent() {
    }
}
