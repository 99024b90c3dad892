package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

/**
 * Stand-in for the host platform's form view: what a user would see.
 */
public interface IFormView {

    void showTipNotification(String msg);

    void showErrorNotification(String msg);

    void showMessage(String title, String msg, MessageTypes type);

    void showForm(FormShowParameter parameter);

    void updateView();

    IDataModel getModel();
}
