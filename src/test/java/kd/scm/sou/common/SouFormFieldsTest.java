/*
 * Covers how SouCommonUtil fills the buyer fields (operator, person, phone) on an inquiry model,
 * how PersonChangeUtil copies a contact's trade terms, and how names are read from stored form
 * metadata. seedBuyer links user USER to two operators and a purchase person, so the lookups can
 * be followed in both directions. The metadata test saves one form with a button, a bar item with
 * a dropdown, a nameless button and a plain field, then asks for operation names by key.
 */
package kd.scm.sou.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.form.PlainFormView;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.scm.common.util.PersonChangeUtil;

/**
 * Jobs 26 and 27: buyer fields on a form, names from form metadata.
 */
public class SouFormFieldsTest extends StandInTest {

    /** User 1 (phone 555) is operator 70 in disabled group 61 and operator 71 in group 60; 71 is buyer 80. */
    private DynamicObject seedBuyer() {
        DynamicObject user = bill("bos_user", USER, "enable", "1", "status", "C", "phone", "555");
        // Operator 71 sits in enabled group 60, while operator 70 sits in disabled group 61, so
        // only 71 can be chosen as the default.
        DynamicObject operator = bill("bd_operator", 71L, "operatorid", user, "invalid", "0", "opergrptype", "CGZ",
                "operatorgrpid", 60L);
        save(user, operator, bill("bd_operator", 70L, "operatorid", user, "invalid", "0", "opergrptype", "CGZ",
                "operatorgrpid", 61L), bill("bd_operatorgroup", 60L, "enable", true),
                bill("bd_operatorgroup", 61L, "enable", false), bill("pur_bizperson", 80L, "person", operator,
                "user", user));
        return operator;
    }

    /**
     * Collects the model's current values in field order so that one assertion covers several
     * fields.
     */
    private static Object values(PlainDataModel model, String... fields) {
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = model.getValue(fields[i]);
        }
        return Arrays.asList(values);
    }

    @Test
    public void job26BuyerFieldsOnForm() {
        DynamicObject operator = seedBuyer();
        PlainDataModel model = new PlainDataModel(bill("sou_inquiry", 1L, "org", 5L));
        // Fills operator 71, then purchase person 80 (whose person is 71), then the user's phone.
        SouCommonUtil.setDefaultOperator(new PlainFormView(model));
        assertEquals(Arrays.asList(71L, 80L, "555"), values(model, "operator", "person", "phone"));

        model = new PlainDataModel(bill("sou_inquiry", 2L));
        SouCommonUtil.changeOperator(operator, model);
        assertEquals(Arrays.asList(80L, "555"), values(model, "person", "phone"));
        model = new PlainDataModel(bill("sou_inquiry", 3L));
        // Only the id of person 80 is given; operator 71 is found from the stored person record.
        SouCommonUtil.changePerson(bill("pur_bizperson", 80L), model);
        assertEquals(Arrays.asList(71L, "555"), values(model, "operator", "phone"));

        DynamicObject contact = bill("pbd_contact", 90L, "bizpartner", bill("bd_bizpartner", 11L), "name", "Li",
                "settlementcyid", bill("bd_currency", 12L), "paycond", bill("bd_paycondition", 13L),
                "settlementtypeid", bill("bd_settlementtype", 14L), "taxtype", "1");
        // The contact's partner, currency, payment condition, settlement type and tax type are
        // copied, while its name "Li" is not copied into the name field.
        PersonChangeUtil.personChange(model, contact);
        assertEquals(Arrays.asList(11L, 12L, 13L, 14L, "1", null), values(model, "bizpartner", "curr", "paycond",
                "settletype", "taxtype", "name"));
    }

    @Test
    public void noOperatorOrUnknownPersonClearsFields() {
        seedBuyer();
        PlainDataModel model = new PlainDataModel(bill("sou_inquiry", 1L, "person", 80L, "phone", "555"));
        // A String "71" instead of an operator object clears person and phone even though operator
        // 71 exists.
        SouCommonUtil.changeOperator("71", model);
        assertEquals(Arrays.asList(null, null), values(model, "person", "phone"));
        model = new PlainDataModel(bill("sou_inquiry", 2L, "operator", 71L, "phone", "555"));
        // No purchase person 81 is stored, so operator and phone are cleared.
        SouCommonUtil.changePerson(bill("pur_bizperson", 81L), model);
        assertEquals(Arrays.asList(null, null), values(model, "operator", "phone"));
    }

    private static <T extends ControlAp<?>> T control(T control, String key, String name) {
        control.setKey(key);
        // A null name stays null so the lookup can meet a control without a name.
        control.setName(name == null ? null : new LocaleString(name));
        return control;
    }

    @Test
    public void job27NamesFromFormMetadata() {
        FormMetadata form = new FormMetadata(new LocaleString("Inquiry"));
        BarItemAp submit = control(new BarItemAp(), "bar_submit", "Submit");
        submit.setOperationKey("submit");
        submit.getDropdownItems().add(new DropdownItem("unsubmit", new LocaleString("Unsubmit")));
        // The plain field still has a name, but as a bare ControlAp it never supplies an operation
        // name.
        form.getItems().addAll(Arrays.asList(control(new ControlAp<>(), "field", "Field"),
                control(new ButtonAp(), "nameless", null), control(new ButtonAp(), "btnok", "OK"), submit));
        MetadataDao.save("sou_inquiry", form);

        // Names are matched by control key, by the bar item's operation key and by dropdown item
        // key; nameless, plain and unknown keys fall back to the default.
        String[] keys = {"btnok", "bar_submit", "submit", "unsubmit", "nameless", "field", "other"};
        String[] names = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            names[i] = SouCommonUtil.getOperateName("sou_inquiry", keys[i], "Default");
        }
        assertEquals(Arrays.asList("OK", "Submit", "Submit", "Unsubmit", "Default", "Default", "Default"),
                Arrays.asList(names));
        assertEquals("Default", SouCommonUtil.getOperateName("sou_other", "btnok", "Default"));
        assertEquals("Inquiry", SouCommonUtil.getBillNameByBillEntity("sou_inquiry"));
        // An unknown entity gives an empty bill name.
        assertEquals("", SouCommonUtil.getBillNameByBillEntity("sou_other"));
    }
}
