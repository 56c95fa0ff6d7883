/** Stand-in of the kd.bos platform: a message box was answered. */
package kd.bos.form.events;

import kd.bos.form.MessageBoxResult;

public record MessageBoxClosedEvent(String getCallBackId, MessageBoxResult getResult) {
}
