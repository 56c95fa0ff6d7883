/** Stand-in of the kd.bos platform: raised after an operation's transaction. */
package kd.bos.entity.plugin.args;

public class AfterOperationArgs {
}
