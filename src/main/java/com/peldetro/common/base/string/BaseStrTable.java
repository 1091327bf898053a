package com.peldetro.common.base.string;

/**
 * Names the base library and its SDKs share.
 */
public class BaseStrTable {
    public static final String Base_Param_NAME_UTF8 = "UTF-8";
    public static final String Base_Map_Param_Key_error_msg = "error_msg";
}
