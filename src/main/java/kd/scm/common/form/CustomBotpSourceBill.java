/*
 * Holds one custom push setting. PbdBotpSwitchFun matches targetBill against the push target and
 * instantiates invokeClass by reflection.
 */
package kd.scm.common.form;

/**
 * 自定义下推配置：源单、目标单和执行下推的类
 */
public class CustomBotpSourceBill {

    private String sourceBill;

    private String targetBill;

    // CustomBotpExcutor 子类的全限定名
    private String invokeClass;

    public void setSourceBill(String sourceBill) {
        this.sourceBill = sourceBill;
    }

    public String getTargetBill() {
        return targetBill;
    }

    public void setTargetBill(String targetBill) {
        this.targetBill = targetBill;
    }

    public String getInvokeClass() {
        return invokeClass;
    }

    public void setInvokeClass(String invokeClass) {
        this.invokeClass = invokeClass;
    }
}
