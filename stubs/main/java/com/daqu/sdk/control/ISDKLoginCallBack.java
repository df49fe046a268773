// Stand-in for the publisher's billing SDK (com.daqu.sdk): the login callback type.
package com.daqu.sdk.control;

public interface ISDKLoginCallBack {
}
