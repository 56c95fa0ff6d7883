/** Stand-in of the kd.bos platform: a message box's answer. */
package kd.bos.form;

public enum MessageBoxResult { Yes, Cancel }
