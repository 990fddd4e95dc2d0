// Stand-in for the host platform: the events the host fires on a form plug-in.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;

public interface IFormPlugin {
    void setView(IFormView view);

    default void preOpenForm(PreOpenFormEventArgs e) { }
    default void initialize() { }
    default void registerListener(EventObject e) { }
    default void afterCreateNewData(EventObject e) { }
    default void beforeBindData(EventObject e) { }
    default void afterBindData(EventObject e) { }
    default void propertyChanged(PropertyChangedArgs e) { }
    default void afterAddRow(AfterAddRowEventArgs e) { }
    default void beforeDoOperation(BeforeDoOperationEventArgs e) { }
    default void afterDoOperation(AfterDoOperationEventArgs e) { }
    default void closedCallBack(ClosedCallBackEvent e) { }
    default void confirmCallBack(MessageBoxClosedEvent e) { }
    default void customEvent(CustomEventArgs e) { }
    default void beforeClosed(BeforeClosedEvent e) { }
    default void pageRelease(EventObject e) { }
    default void onGetControl(OnGetControlArgs e) { }
}
