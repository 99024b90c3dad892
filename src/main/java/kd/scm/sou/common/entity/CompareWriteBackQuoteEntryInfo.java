/*
 * Confirmed quantity, prices, note and tax rate for one quote entry, taken from a compare entry,
 * together with a result code. The one-argument constructor fills every field in one pass and
 * chooses result "1" or "2" by whether a compare entry was given. The no-argument constructor
 * leaves the result null with zero amounts. After construction, the setters can overwrite any
 * field.
 */
package kd.scm.sou.common.entity;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class CompareWriteBackQuoteEntryInfo {
    private String result;
    //确认数量
    private BigDecimal cfmqty;

    //确认价格（不含税）
    private BigDecimal  cfmprice;

    //确认含税价
    private BigDecimal  cfmtaxprice;

    //确认备注
    private String  cfmnote;

    //确认税率
     private DynamicObject  cfmtaxrateid;

    //确认税率
    private BigDecimal  cfmtaxrate;

    /**
     * A non-null entry copies its qty, price, taxprice and note fields. A null entry stands for no
     * matching compare row, and the constructor fills in zero amounts instead.
     */
    public CompareWriteBackQuoteEntryInfo(DynamicObject compareEntry){

      if(compareEntry != null){
          // Code "1" marks an entry that was backed by compare data.
          result = "1";
          this.cfmqty = compareEntry.getBigDecimal("qty");
          this.cfmprice = compareEntry.getBigDecimal("price");
          this.cfmtaxprice = compareEntry.getBigDecimal("taxprice");
          this.cfmnote = compareEntry.getString("note");
          DynamicObject taxrateDO = (DynamicObject)compareEntry.get("taxrateid");
          this.cfmtaxrateid = taxrateDO;
          // The rate is read from the linked taxrateid object when one is set, and from the
          // entry's own taxrate field otherwise. For example, a null taxrateid with taxrate 13
          // gives cfmtaxrate 13.
          this.cfmtaxrate = taxrateDO == null?compareEntry.getBigDecimal("taxrate"):taxrateDO.getBigDecimal("taxrate");
      } else {
          // Code "2" marks a quote entry with no compare entry: the amounts are zero rather than
          // null, so callers can do arithmetic on them without null checks.
          result = "2";
          this.cfmqty = BigDecimal.ZERO;
          this.cfmprice = BigDecimal.ZERO;
          this.cfmtaxprice = BigDecimal.ZERO;
          this.cfmnote = null;
          this.cfmtaxrateid = null;
          this.cfmtaxrate = null;
      }
    }

    /**
     * Unlike the null-entry case, the result stays null here, so a caller can tell apart an object
     * that is not decided yet.
     */
    public CompareWriteBackQuoteEntryInfo(){

        result = null;
        this.cfmqty = BigDecimal.ZERO;
        this.cfmprice = BigDecimal.ZERO;
        this.cfmtaxprice = BigDecimal.ZERO;
        this.cfmnote = null;
        this.cfmtaxrateid = null;
        this.cfmtaxrate = null;

    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public BigDecimal getCfmqty() {
        return cfmqty;
    }

    public void setCfmqty(BigDecimal cfmqty) {
        this.cfmqty = cfmqty;
    }

    public BigDecimal getCfmprice() {
        return cfmprice;
    }

    public void setCfmprice(BigDecimal cfmprice) {
        this.cfmprice = cfmprice;
    }

    public BigDecimal getCfmtaxprice() {
        return cfmtaxprice;
    }

    public void setCfmtaxprice(BigDecimal cfmtaxprice) {
        this.cfmtaxprice = cfmtaxprice;
    }

    public String getCfmnote() {
        return cfmnote;
    }

    public void setCfmnote(String cfmnote) {
        this.cfmnote = cfmnote;
    }

    public DynamicObject getCfmtaxrateid() {
        return cfmtaxrateid;
    }

    public void setCfmtaxrateid(DynamicObject cfmtaxrateid) {
        this.cfmtaxrateid = cfmtaxrateid;
    }

    public BigDecimal getCfmtaxrate() {
        return cfmtaxrate;
    }

    public void setCfmtaxrate(BigDecimal cfmtaxrate) {
        this.cfmtaxrate = cfmtaxrate;
    }
}
