/*
 * String constants for the inquiry assistant detail screens and the supplier invitation and pick
 * helpers: field keys, entity or form names, an app key and two single-letter codes. No methods
 * sit here; code elsewhere compares or passes these values instead of repeating literals. All
 * members are public static final Strings, so they are compile-time constants and get inlined into
 * the classes that use them. Changing a value therefore needs those classes rebuilt as well.
 */
package kd.scm.sou.common.constant;

/**
* @description  询价单小助手定制的详情单独使用
**/
public class SouBillAssistConstant {

    public final static  String  INQUIRYNO="inquiryno";//询价单号

    public final static  String  INQUIRY_QTY="inquiryqty";//询价数量

    public final static  String  ENTRY_DELIDATE="entrydelidate";//交货日期

    public final static  String  MIN_PRICE="minprice";//最低价格

    public final static  String  AVG_PRICE="avgprice";//平均价格

    public final static  String  MAX_PRICE="maxprice";//最高价格

    public final static  String  NEW_PRICE="newprice";//最新询报价

    public final static  String  SUM_COMPAREQTY="sumcompareqty";//累计中标

    public final static  String  HISMINPRICE="hisminprice";//历史最低价

    public final static  String  LASTCOMPAREPRICE="lastcompareprice";//最近中标价

    public final static  String  LASTCOMPAREID="lastcompareid";//最近中标供应商
    public final static  String  LASTWINBILLID="lastwinbillid";//最近中标单据
    public final static  String  VALIDNUM="validnum";//有效询报价供应商家数

    public final static  String  SOU_COMPAREDETAIL="sou_comparedetail";//询价比价明细




    /**
     * The value is the single letter "A", not a field key; code that chooses between group and
     * organization comparison must test against this constant.
     */
    public final static  String  GROUP_COMPARE="A";//查看分组比价单


    /**
     * The value "B" is the other choice beside GROUP_COMPARE; the two letters only need to stay
     * different from each other.
     */
    public final static  String  ORGANIZATION_COMPARE="B";//查看组织比价单


    public final static  String  COMPARE_RANGE= "comparerange";

    public final static  String  ORDERBY="orderby";

    public final static  String  SELECT_IDS="select_ids";

    public final static  String  MUSTINPUT="mustinput";


    public final static  String INVITESUPPLIER="invitesupplier";

    public final static  String PDS_INVITEHELPER="pds_invitehelper";

    public final static  String  BOS_LISTF7="bos_listf7";


    public final static  String   APPID="appid";

    public final static  String   COMPKEY="compkey";

    public final static  String   EXPERTCOUNT="expertcount";

    public final static  String   ISAUTOREFRESH="isautorefresh";


    public final static  String   CATEGORY="category";


    public final static  String   PICKSCHEME="pickscheme";

    /**
     * The value is PICKSCHEME with "_id" appended, so renaming one key means renaming the other
     * with it.
     */
    public final static  String   PICKSCHEME_ID="pickscheme_id";

    public final static  String   MANAGETYPE="managetype";

    public final static  String  SUP_QUOENTRY="supquoentry";

    public final static  String  SRC_SUPPLIERPICK="src_supplierpick";


    public final static  String  INVITE_BY_PLAN="invitebyplan";

    public final static  String  INVITE_BY_CONDITION="invitebycondition";


    /**
     * The value is SRC_SUPPLIERPICK with "_layout" appended.
     */
    public final static  String  SRC_SUPPLIERPICK_LAYOUT="src_supplierpick_layout";

    /**
     * The value is PDS_INVITEHELPER followed by "_" and the SOU value, so all three strings have
     * to stay in step.
     */
    public final  static  String PDS_INVITEHELPER_SOU="pds_invitehelper_sou";

    public final  static  String SOU="sou";


    public final static String INQUIRY_ENTRY = "inquiry_entry";

    /**
     * The value is "quote_entry", even though the constant's name ends in ENTRYTITY.
     */
    public final static String QUOTE_ENTRYTITY = "quote_entry";

}
