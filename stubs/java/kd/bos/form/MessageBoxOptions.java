/** Stand-in of the kd.bos platform: a message box's buttons. */
package kd.bos.form;

public enum MessageBoxOptions { OKCancel }
