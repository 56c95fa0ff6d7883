/** Stand-in of the kd.bos platform: where a form opens. */
package kd.bos.form;

public enum ShowType { Modal, MainNewTabPage }
