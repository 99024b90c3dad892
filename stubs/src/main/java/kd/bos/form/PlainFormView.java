package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;

/**
 * Stand-in for the host platform's form view: records what was shown, so a run can read what a
 * user would see.
 */
public class PlainFormView implements IFormView {

    private final IDataModel model;
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String[]> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public PlainFormView() {
        this(null);
    }

    public PlainFormView(IDataModel model) {
        this.model = model;
    }

    @Override
    public void showTipNotification(String msg) {
        tips.add(msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        errors.add(msg);
    }

    /**
     * The message type is dropped here, and only the title and text are recorded.
     */
    @Override
    public void showMessage(String title, String msg, MessageTypes type) {
        messages.add(new String[] {title, msg});
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    /**
     * This is empty here, while the platform's view sends pending changes to the client.
     */
    @Override
    public void updateView() {
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getErrors() {
        return errors;
    }

    /** Each message as {title, msg}. */
    public List<String[]> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}
