package kd.scm.common.constant;

/**
 * 单据辅助常量
 */
public class BillAssistConstant {

    /**
     * 供应商状态：潜在（临时库）
     */
    public static final long SUPPLIER_STATUS_LATENT = 1L;//潜在供应商

    /**
     * 供应商状态：合格（正式库）
     */
    public static final long SUPPLIER_STATUS_FORMAL = 2L;//正式供应商
}
