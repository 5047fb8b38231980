/*
 * Three constants that carry no data; adding a flow means adding a constant and handling it
 * wherever the type is switched on.
 */
package com.fenvetix.platform.activity.login;

/**
 * Which flow a login module screen runs.
 */
public enum LoginModuleBaseActivity$Type {
    Register, ForgetPassword, DeviceAuth
}
