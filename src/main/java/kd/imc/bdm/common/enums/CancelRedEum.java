/*
 * Kind of red reversal; BotpHelper puts its constant name into the request JSON.
 */
package kd.imc.bdm.common.enums;

public enum CancelRedEum {
    ISSUE_RED_CONFIRM
}
