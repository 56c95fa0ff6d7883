/** Stand-in of the kd.bos platform: string helpers, handed on to commons-lang3. */
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
