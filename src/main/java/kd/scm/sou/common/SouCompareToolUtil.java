/*
 * Deprecated helpers for reading data used by compare-bill conversion. getInquiryNoByQuoInfo
 * builds parameterized SQL over audited quotes from an optional filter map and returns the
 * distinct inquiry numbers, newest first. getQuoteByInquiry loads quote lines for an entity, adds
 * settlement-currency amounts, and returns both per-supplier totals and the sorted lines.
 * getInquiryData loads the listed fields of an entity into a plain collection. Each query result
 * set is closed before returning.
 */
package kd.scm.sou.common;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.orm.ORM;
import kd.scm.common.ORMUtil;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.OrgUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
* 比价单转换使用工具类
*注意：该类已经废弃
 */
@SdkDeprecated
public class SouCompareToolUtil {
    
    /**
     * 根据报价单条件返回询价单号
     */
    @SuppressWarnings("unchecked")
    public static List<String> getInquiryNoByQuoInfo(final Map<String, Object> param) {
        // Every "?" appended to this SQL must be matched, in the same order, by one entry in
        // sqlParamList. The parameters are bound by position, and the names given in the
        // SqlParameter constructors do not reorder them.
        final StringBuilder sql = new StringBuilder("select a.finquiryno from t_pur_quote a ");
        
        final List<SqlParameter> sqlParamList = new ArrayList<>();
        
        sql.append(" where  a.fbillstatus=?");
        final SqlParameter billStatusSqlParam = new SqlParameter(":a.fbillstatus", Types.VARCHAR, BillStatusEnum.AUDIT.getVal());
        sqlParamList.add(billStatusSqlParam);
        
        //询价截止日期
        final Object endDate = param.get("enddate");
        if (null != endDate) {
            // enddate and fromdate both filter FendDate, giving an inclusive range; either bound
            // may be left out.
            sql.append(" and a.FendDate<=?");
            final SqlParameter endDateSqlParam = new SqlParameter(":a.FendDate", Types.DATE, endDate);
            sqlParamList.add(endDateSqlParam);
        }
        
        final Object fromDate = param.get("fromdate");
        if (null != fromDate) {
            sql.append(" and a.FendDate>=?");
            final SqlParameter dateToSqlParam = new SqlParameter(":a.FendDate", Types.DATE, fromDate);
            sqlParamList.add(dateToSqlParam);
        }
        //询价单号
        final Object inquiryno = param.get("inquiryno");
        if (null != inquiryno) {
            // The value is bound as given with LIKE, so the caller supplies any wildcards; without
            // them it matches exactly.
            sql.append(" and a.finquiryno like ?");
            final SqlParameter sqlParam = new SqlParameter(":a.finquiryno", Types.VARCHAR, inquiryno);
            sqlParamList.add(sqlParam);
        }
        //询价单组织
        final Object org = param.get("org");
        if (null != org) {
            sql.append(" and a.FORGID = ?");
            final SqlParameter sqlParam = new SqlParameter(":a.FORGID", Types.BIGINT, org);
            sqlParamList.add(sqlParam);
        } else {
            // Without an explicit org, only orgs the user may view for both quotes and inquiries
            // are allowed. retainAll cuts the quote list down to that intersection in place.
            final List<Long> quotePermissionOrgs = OrgUtil.getAllPurViewPermissionOrgs("sou_quote");
            final List<Long> inquiryPermissionOrgs = OrgUtil.getAllPurViewPermissionOrgs("sou_inquiry");
            //取交集
            quotePermissionOrgs.retainAll(inquiryPermissionOrgs);
            final List<Long> permissionOrgs = quotePermissionOrgs;
            
            // An empty intersection yields "in (0)" with no parameter added, so the placeholder
            // count stays in step. For example, three permitted orgs give "in (?,?,?)" plus three
            // BIGINT parameters.
            if (permissionOrgs.size() == 0) {
                sql.append(" and a.FORGID in (0)");
            } else {
                sql.append(" and a.FORGID in (?");
                for (int i = 1; i < permissionOrgs.size(); i++) {
                    sql.append(",?");
                }
                sql.append(')');
                for (final Long orgId : permissionOrgs) {
                    final SqlParameter sqlParam = new SqlParameter(":a.FORGID", Types.BIGINT, orgId);
                    sqlParamList.add(sqlParam);
                }
            }
        }
        
        //业务状态
        final Object bizStatus = param.get("bizstatus");
        if (null != bizStatus) {
            sql.append(" and a.Fbizstatus = ?");
            final SqlParameter sqlParam = new SqlParameter(":a.Fbizstatus", Types.VARCHAR, bizStatus);
            sqlParamList.add(sqlParam);
        }
        //报价单数量
        final Object quoteCount = param.get("quotenum");
        if (null != quoteCount) {
            // Grouping by inquiry number makes each number appear once. HAVING keeps only
            // inquiries with at least quotenum audited quotes; when quotenum is absent the
            // threshold is one, which keeps every group.
            sql.append(" group by a.finquiryno having count(*)>=?");
            final SqlParameter quoteCountSqlParam = new SqlParameter(":quotenum", Types.INTEGER, quoteCount);
            sqlParamList.add(quoteCountSqlParam);
        } else {
            sql.append(" group by a.finquiryno having count(*)>=").append(1);
        }
        
        sql.append(" order by a.finquiryno desc");
        
        final ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
            @Override
            public List<String> handle(final ResultSet resultSet) throws Exception {
                // getRow only sizes the list's initial capacity; the loop reads every row's
                // finquiryno in query order.
                final List<String> list = new ArrayList<>(resultSet.getRow());
                while (resultSet.next()) {
                    final String no = resultSet.getString("finquiryno");
                    list.add(no);
                }
                return list;
            }
        };
        return DB.query(DBRoute.of("pur"), sql.toString(), sqlParamList.toArray(new SqlParameter[] {}), action);
    }
    
    /**
     * 根据询价单号，获取对比信息
     * @param entityName
     * @param params
     * @param orderBys
     */
    public static Map<String, Object> getQuoteByInquiry(final String entityName, final Map<String, Map<String, Object>> params, final String orderBys) {
        // These computed columns convert line amounts into settlement currency by multiplying by
        // the line exchange rate. For example, taxprice 10 at exrate 7 gives settletaxprice 70.
        final String settleFields = ",materialentry.taxamount*materialentry.exrate settletaxamount,materialentry.taxprice*materialentry.exrate settletaxprice,materialentry.price*materialentry.exrate settleprice";
        final ORM orm = ORM.create();

      //查询字段
        StringBuilder selectFieldsSB = new StringBuilder();
        selectFieldsSB.append("id billid,exchrate exchrate,billno,inquiryno,turns,turnscount,supplier.name supplierName,supplier.simplename simplename,supplier.id supplier,curr.id curr,billdate,sumtax,sumtaxamount,sumamount,sumcost,totalamount,")
        .append("materialentry.id entryid,materialentry.material material,materialentry.unit unit,materialentry.qty qty,materialentry.price price,materialentry.basicqty basicqty,materialentry.basicunit basicunit,materialentry.minorderqty minorderqty,materialentry.purleadday purleadday,")
        .append("materialentry.prbillid prbillid,materialentry.srcbillid srcbillid,materialentry.srcentryid srcentryid,materialentry.prentryid prentryid,materialentry.materialdesc materialdesc,materialentry.entryrcvorg entryrcvorg, materialentry.entryreqorg entryreqorg,")
        .append("materialentry.taxprice taxprice,materialentry.taxrateid taxrateid,materialentry.taxrate taxrate,materialentry.taxamount taxamount,loccurr.amtprecision amtprecision,loccurr.priceprecision priceprecision,auditdate,")
        .append("materialentry.quotecurr quotecurr,materialentry.quotecurr.amtprecision quoteamtprecision,materialentry.quotecurr.priceprecision quotepriceprecision,materialentry.exrate exrate,curr.amtprecision settleamtprecision,curr.priceprecision settlepriceprecision,materialentry.seq");
        selectFieldsSB.append(settleFields);

        final Map<String, Object> dataMap = new HashMap<String, Object>(2);
        // The query result is copied twice, so the supplier totals and the line listing each work
        // on their own DataSet; try-with-resources closes all three.
        try (DataSet dataSet = ORMUtil.queryDataSet(entityName, selectFieldsSB.toString(), params, orderBys);
                DataSet dataSetForSup = dataSet.copy();
                DataSet dataSetForQuoteSet = dataSet.copy();) {
            // Groups lines per supplier and sums settletaxamount; suppliers are then ordered by
            // that total.
            final GroupbyDataSet groupDataSet = dataSetForSup.groupBy(new String[] {"supplier", "supplierName", "simplename"});
            groupDataSet.sum("settletaxamount");
            final DynamicObjectCollection supplierCols = orm.toPlainDynamicObjectCollection(groupDataSet.finish().orderBy(new String[] {"settletaxamount"}));
            // Lines are ordered by entry sequence, then settletaxprice, settletaxamount and
            // settleprice, so the lines of one material sit together with the cheapest first.
            final DynamicObjectCollection cols = orm.toPlainDynamicObjectCollection(dataSetForQuoteSet.orderBy(new String[] {"materialentry.seq asc", "settletaxprice asc", "settletaxamount asc", "settleprice asc"}));
            dataMap.put("supplier", supplierCols);
            dataMap.put("quote", cols);
        }
        
        return dataMap;
        
    }
    
    /**
     * 查询询价单数据
     * @param entityName
     * @param params
     * @param orderBys
     */
    public static DynamicObjectCollection getInquiryData(final String entityName, final Map<String, Map<String, Object>> params, final String orderBys) {
        final ORM orm = ORM.create();

        // The id column is placed in front of the fields DynamicObjectUtil lists for the entity.
        final String selectFields = "id," + DynamicObjectUtil.getSelectfields(entityName, true);
        // The collection is built before the try block closes the DataSet.
        try (DataSet dataSet = ORMUtil.queryDataSet(entityName, selectFields, params, orderBys);) {
            return orm.toPlainDynamicObjectCollection(dataSet);
        }

    }
}
