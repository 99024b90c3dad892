package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Stand-in for the host platform's ORM: turns data-set rows into plain data entities.
 */
public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Row row : dataSet) {
            DynamicObject plain = rows.addNew();
            row.getValueMap().forEach(plain::set);
        }
        return rows;
    }
}
