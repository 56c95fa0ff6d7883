/*
 * Actions tracked by risk control, each tied to the form button key that triggers it and a display
 * name used in confirm messages.
 */
package kd.imc.sim.common.constant;

public class RiskControlRecordConstant {

    public enum ExecuteActionEnum {
        SUBMIT("btn_submit", "提交"),
        CONFIRM("btn_confirm", "确认"),
        RED("btn_red", "红冲");

        private final String buttonKey;
        private final String name;

        ExecuteActionEnum(String buttonKey, String name) {
            this.buttonKey = buttonKey;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Linear scan over the three constants; an unknown or null key returns null.
         */
        public static ExecuteActionEnum getExecuteActionEnumByButtonKey(String buttonKey) {
            for (ExecuteActionEnum action : values()) {
                if (action.buttonKey.equals(buttonKey)) {
                    return action;
                }
            }
            return null;
        }
    }
}
