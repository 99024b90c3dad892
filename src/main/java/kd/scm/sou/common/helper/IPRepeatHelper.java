/*
 * Flags rows where one IP value is shared by more than one supplier. updateIPCellStyle groups row
 * positions by IP and then by supplier, and getCellStyles turns every group with two or more
 * suppliers into red foreground styles on the IP field for the grid. hasRepeatIP answers the same
 * question as a boolean and stops at the first repeat.
 */
package kd.scm.sou.common.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.EntryGrid;

public class IPRepeatHelper {

	/**
	 * 将不同供应商使用相同IP地址的行的IP字段标红
	 * @param ipDynamicObjectCollection
	 *            分录行集合
	 */
	public static void updateIPCellStyle(DynamicObjectCollection ipDynamicObjectCollection, EntryGrid grid,
										 String supplierFieldName, String ipFieldName){
		if (ipDynamicObjectCollection == null || ipDynamicObjectCollection.isEmpty()){
			return;
		}
		// Maps IP to supplier id to row positions; the position in the collection is used as the
		// grid row index.
		Map<String, Map<Long, List<Integer>>> ipAddressMap = new HashMap<>();
		int i = 0;
		for (DynamicObject dynamicObject : ipDynamicObjectCollection) {
			String ipAddress = dynamicObject.getString(ipFieldName);
			Long supplierId = dynamicObject.getLong(supplierFieldName);
			Map<Long, List<Integer>> suppToIndexMap
					= ipAddressMap.computeIfAbsent(ipAddress, k -> new HashMap<>());
			List<Integer> indexes = suppToIndexMap.computeIfAbsent(supplierId, k->new ArrayList<>());
			indexes.add(i);
			i++;
		}

		List<CellStyle> csList = getCellStyles(ipFieldName, ipAddressMap);
		// With a null grid the styles are computed but not applied.
		if (!csList.isEmpty() && grid != null){
			grid.setCellStyle(csList);
		}
	}

	/**
	 * Returns true once any IP has two distinct supplier ids, e.g. rows (ip1,5),(ip1,5),(ip1,7)
	 * return true at the third row; one supplier repeating an IP does not count.
	 */
	public static boolean hasRepeatIP(List<DynamicObject> ipDynamicObjectCollection,
										 String supplierFieldName, String ipFieldName){
		if (ipDynamicObjectCollection == null || ipDynamicObjectCollection.isEmpty()){
			return false;
		}
		Map<String, Set<Long>> ipAddressMap = new HashMap<>();
		for (DynamicObject dynamicObject : ipDynamicObjectCollection) {
			String ipAddress = dynamicObject.getString(ipFieldName);
			Long supplier = dynamicObject.getLong(supplierFieldName);
			Set<Long> supplierIdSet = ipAddressMap.computeIfAbsent(ipAddress, k -> new HashSet<>());
			supplierIdSet.add(supplier);
			if (supplierIdSet.size() > 1){
				return true;
			}
		}
		return false;
	}

	/**
	 * Only IPs with more than one supplier produce styles, and then every row of that IP is
	 * marked, including repeated rows of the same supplier.
	 */
	private static List<CellStyle> getCellStyles(String ipFieldName, Map<String, Map<Long, List<Integer>>> ipAddressMap) {
		List<CellStyle> csList = new ArrayList<>();
		for (Map.Entry<String, Map<Long, List<Integer>>> mapEntry : ipAddressMap.entrySet()) {
			Map<Long, List<Integer>> values = mapEntry.getValue();
			if (values.size() > 1){
				for (Map.Entry<Long, List<Integer>> longListEntry : values.entrySet()) {
					List<Integer> value = longListEntry.getValue();
					if(!value.isEmpty()){
						for (Integer integer : value) {
							CellStyle cs = new CellStyle();
							cs.setForeColor("red");
							cs.setFieldKey(ipFieldName);
							cs.setRow(integer);
							csList.add(cs);
						}
					}
				}
			}

		}
		return csList;
	}
}
