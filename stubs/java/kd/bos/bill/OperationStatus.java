/** Stand-in of the kd.bos platform: status a bill page opens in. */
package kd.bos.bill;

public enum OperationStatus { ADDNEW, VIEW }
