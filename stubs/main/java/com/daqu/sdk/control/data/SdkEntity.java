// Stand-in for the publisher's billing SDK (com.daqu.sdk): a channel's entry, handed to its plug-in.
package com.daqu.sdk.control.data;

public class SdkEntity {
}
